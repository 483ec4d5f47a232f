/*
 * Lets the user pick an app theme from a grid. onCreate works out pro status from the stored
 * licence type, then adds ThemeSelectionFragment. The fragment fills a GridView through
 * ThemeAdapter and asks the host, via ThemesInterface, whether pro themes are allowed. A permitted
 * click stores the theme id through PurchaseStore and restarts the activity, so it is created
 * again with the new setting.
 */
package com.bratera.silentmodetimer.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bratera.silentmodetimer.R;

import prefs.PrefsStore;
import theming.ActivityThemer;
import licence.PurchaseStore;
import helpers.ThemesInterface;

public class ThemesActivity extends AppCompatActivity implements ThemesInterface {

    private boolean proVersion;

    /**
     * Finishing and then starting the same intent recreates the screen, so onCreate runs its theme
     * step again.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public boolean isProVersion() {
        return proVersion;
    }

    public static class ThemeSelectionFragment extends Fragment {

        ThemesInterface themesInterface;

        private void applyTheme(int themeId) {
            // The theme id is stored before the restart so the new instance can read it.
            PurchaseStore.getInstance(getActivity().getApplicationContext()).setThemeId(themeId);
            ((ThemesActivity)getActivity()).restartActivity();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            try {
                // The host must implement ThemesInterface; the cast is checked here so that
                // onCreateView can use it.
                themesInterface = (ThemesInterface)context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement ThemesActivityInterface");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_themes, container, false);

            GridView gridview = rootView.findViewById(R.id.gridview);
            gridview.setAdapter(new ThemeAdapter(getActivity(), ActivityThemer.getThemeId(getActivity()), themesInterface.isProVersion()));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Item ids from ThemeAdapter are theme ids, so this is the id to store, not
                    // the grid position.
                    int themeId = (int) parent.getAdapter().getItemId(position);
                    ThemeAdapter.ThemeItem selectedTheme = (ThemeAdapter.ThemeItem) parent.getAdapter().getItem(position);

                    // A locked pro theme only shows a toast, and the stored theme stays unchanged.
                    if(selectedTheme.isPro() && !themesInterface.isProVersion())
                        Toast.makeText(getActivity(), getActivity().getString(R.string.pref_proVersion_ProVersionOnlyMessage_theme), Toast.LENGTH_SHORT).show();
                    else {
                        ((ThemeAdapter)parent.getAdapter()).setSelectedThemeId(themeId);
                        applyTheme(themeId);
                    }
                }
            });

            return rootView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityThemer.applyTheme(this, 1);
        super.onCreate(savedInstanceState);

        // proVersion is settled before the fragment is added, so its isProVersion calls see the
        // final value.
        PrefsStore prefsStore = PrefsStore.getInstance(getApplicationContext());
        // Only licence type 1 (pro) unlocks pro themes.
        if(prefsStore.getLicenceType() == 1)
            proVersion = true;

        setContentView(R.layout.activity_themes);
        // On recreation after a configuration change the fragment manager restores the fragment,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ThemeSelectionFragment()).commit();
        }
    }
}
