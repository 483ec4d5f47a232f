// Stand-in for the Mobile Ads service's AdView (not served from a package registry): a plain
// placeholder banner that shows once loadAd runs. It loads and shows no real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This is a TextView here, while the library's AdView is a ViewGroup.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    public void pause() {
        // The placeholder has nothing running to pause.
    }

    public void resume() {
        // The placeholder has nothing running to resume.
    }

    public void destroy() {
        // The placeholder holds nothing to release.
    }
}
