package licence;

import com.bratera.silentmodetimer.R;

/**
 * What each theme id needs: whether only pro may use it, whether it is dark or light, and its
 * styles.
 */
public class LicenceUtils {

    /**
     * Per theme id: the main screen's style (no action bar) and the other screens' style.
     */
    private static final int[][] STYLES = {
            {R.style.Theme0_NoActionBar, R.style.Theme0},
            {R.style.Theme1_NoActionBar, R.style.Theme1},
            {R.style.Theme2_NoActionBar, R.style.Theme2},
            {R.style.Theme3_NoActionBar, R.style.Theme3},
            {R.style.Theme4_NoActionBar, R.style.Theme4},
            {R.style.Theme5_NoActionBar, R.style.Theme5},
            {R.style.Theme6_NoActionBar, R.style.Theme6},
            {R.style.Theme7_NoActionBar, R.style.Theme7},
            {R.style.Theme8_NoActionBar, R.style.Theme8},
            {R.style.Theme9_NoActionBar, R.style.Theme9},
            {R.style.Theme10_NoActionBar, R.style.Theme10},
            {R.style.Theme11_NoActionBar, R.style.Theme11}
    };

    /**
     * Themes 0 (Default) and 1 (Indigo-Pink) are free; every other theme is pro only, so a free
     * licence that still holds one must restart in the default theme.
     */
    public static boolean isRestartNeeded(int themeId) {
        // Ids 2 and above are the pro themes; adding a free theme means moving this bound.
        return themeId > 1;
    }

    /**
     * 0 for the dark themes (CyanogenMod and Dark Default), 1 for the light ones.
     */
    public static int getThemeType(int themeId) {
        // Only ids 10 and up count as dark, so a new dark theme needs an id in that range.
        return themeId >= 10 ? 0 : 1;
    }

    /**
     * Variant 0 is the main screen's style, which has its own toolbar; 1 is the other screens'.
     */
    public static int getStyleResId(int themeId, int variant) {
        // themeId must be 0 to 11 and variant 0 or 1, otherwise ArrayIndexOutOfBoundsException is
        // thrown.
        return STYLES[themeId][variant];
    }
}
