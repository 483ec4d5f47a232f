package app.resources;

import com.bratera.silentmodetimer.R;

/**
 * Attribute sets that the custom views read, in the index order of their code.
 */
public final class StyleableIds {

    /**
     * Each field refers to the same array as its source, not a copy, so writing into one changes
     * both.
     */
    public static final int[] ANIMATED_EXIT_VIEW = R.styleable.AnimatedExitView;
    public static final int[] COLORIZED_RELATIVE_LAYOUT = R.styleable.ColorizedRelativeLayout;
    public static final int[] COLORIZED_THEME_FAB = R.styleable.ColorizedThemeFAB;
    public static final int[] CUSTOM_BUTTON = R.styleable.CustomButton;
    public static final int[] SWITCH_BUTTON = R.styleable.SwitchButton;
    public static final int[] TIME_CUSTOM_VIEW = R.styleable.TimeCustomView;
    public static final int[] TIMER_HMS_CUSTOM_VIEW = R.styleable.TimerHmsCustomView;
}
