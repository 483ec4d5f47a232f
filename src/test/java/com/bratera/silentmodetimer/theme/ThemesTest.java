/*
 * Robolectric tests for ThemesActivity, which is opened from MainActivity's toolbar for a result.
 * They check that choosing a theme stores its number, restarts the themes screen, finishes the
 * main screen and recreates it in the new theme, and that pro themes stay locked without the
 * licence. The colour checks read colorPrimary from each activity's theme.
 */
package com.bratera.silentmodetimer.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.bratera.silentmodetimer.MainActivity;
import com.bratera.silentmodetimer.R;
import com.bratera.silentmodetimer.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import licence.PurchaseStore;
import prefs.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test launches the main screen, which binds TimerService, so the service is
        // registered first.
        TestHost.bindableTimerService();
    }

    private static int primaryColor(android.app.Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        // If the attribute is missing from the theme, this returns 0.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Returns both the intent and the request code, because the result later has to be sent back
     * under that code.
     */
    private ShadowActivity.IntentForResult openThemes(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_themes, 0);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static GridView grid(ThemesActivity themes) {
        return themes.findViewById(R.id.gridview);
    }

    @Test
    public void choosingAThemeStoresItAndTheMainScreenRestartsInIt() {
        PrefsStore.getInstance(app).setLicenceType(1);
        MainActivity main = TestHost.launchMain().get();
        ShadowActivity.IntentForResult started = openThemes(main);
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, new Intent(started.intent)).setup().get();
        // The grid has 12 themes.
        assertEquals(12, grid(themes).getAdapter().getCount());

        // Position 4 is theme 5, Steel-Amber.
        grid(themes).performItemClick(null, 4, 5);
        // The purchase state now holds the chosen theme's number, 5.
        assertEquals(5, PurchaseStore.getInstance(app).getPurchaseState());
        assertTrue(themes.isFinishing());
        Intent restart = shadowOf(themes).getNextStartedActivity();
        assertEquals(Color.parseColor("#607D8B"),
                primaryColor(Robolectric.buildActivity(ThemesActivity.class, restart).setup().get()));

        // Back on the main screen (by request code: the restart reused the themes intent).
        shadowOf(main).callOnActivityResult(started.requestCode, android.app.Activity.RESULT_CANCELED, null);
        // Any result under that request code finishes the main screen, and it then restarts itself
        // in the new theme.
        assertTrue(main.isFinishing());
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Color.parseColor("#607D8B"), primaryColor(recreated));
    }

    @Test
    public void proThemesAreLockedWithoutPro() {
        // No licence type is set here, so the screen runs without pro.
        MainActivity main = TestHost.launchMain().get();
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, openThemes(main).intent).setup().get();
        GridView grid = grid(themes);
        View pinkRow = grid.getAdapter().getView(2, null, grid);
        // The cart icon marks the row at position 2 as a pro theme.
        assertEquals(View.VISIBLE, pinkRow.findViewById(R.id.imageCart).getVisibility());

        // Tapping the locked theme only shows a toast: the stored state stays 0 and the screen
        // stays open.
        grid.performItemClick(null, 2, 3);
        assertEquals(app.getString(R.string.pref_proVersion_ProVersionOnlyMessage_theme), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PurchaseStore.getInstance(app).getPurchaseState());
        assertTrue(!themes.isFinishing());
    }
}
