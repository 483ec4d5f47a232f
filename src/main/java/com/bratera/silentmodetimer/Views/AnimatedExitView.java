/*
 * Shows an exit icon whose look follows an animation level between 0 and 1. At 0 the view is
 * hidden; below 1 it shows the light icon with an alpha that rises with the level; at 1 it shows
 * the dark icon fully opaque. The constructor reads the icons, an optional tint and the starting
 * level from XML attributes, falling back to bundled drawables, then inflates the child layout and
 * applies the level.
 */
package com.bratera.silentmodetimer.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.bratera.silentmodetimer.R;

import app.resources.StyleableIds;

public class AnimatedExitView extends FrameLayout {
    private Drawable lightDrawable;
    private Drawable darkDrawable;
    private ImageView exitImage;
    private float animationLevel;

    public AnimatedExitView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.ANIMATED_EXIT_VIEW, 0, 0);
        try {
            lightDrawable = attributes.getDrawable(R.styleable.AnimatedExitView_aevLightIcon);
            if (lightDrawable == null) {
                lightDrawable = ContextCompat.getDrawable(context, R.drawable.ic_stop_activity_exit_light_32);
            }

            darkDrawable = attributes.getDrawable(R.styleable.AnimatedExitView_aevDarkIcon);
            if (darkDrawable == null) {
                darkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_stop_activity_exit_dark_32);
            }

            // A color of 0 means no tint, so fully transparent black cannot be requested as a
            // tint.
            final int color = attributes.getColor(R.styleable.AnimatedExitView_aevTintColor, 0);

            if (color != 0) {
                lightDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
                darkDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
            }

            // The level is read as an integer, so the only XML values that survive validation are
            // 0 and 1.
            animationLevel = attributes.getInteger(R.styleable.AnimatedExitView_aevAnimationLevel, 0);

        } finally {
            attributes.recycle();
        }

        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.animated_exit_view, this);

        // exitImage must be found before setAnimationLevel runs, because that method sets its
        // drawable.
        exitImage = findViewById(R.id.exitViewImage);

        // init layout with the level read from the attributes (0, hidden, when none is set)
        setAnimationLevel(animationLevel);
    }


    private void setLayerToSW(View v) {
        if (!v.isInEditMode()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Sets the current level
     *
     * @param level
     *            grade of graphics details of animation
     */
    public void setAnimationLevel(float level) {
        // level validation
        if (level<0 || level>1.0f) {
            // Out-of-range levels such as -0.2 or 1.5 are treated as 0, which hides the view.
            animationLevel = 0.0f;
        } else {
            animationLevel = level;
        }

        if(animationLevel==0.0f) {
            setVisibility(View.GONE);
        }
        else {
            if(animationLevel<1.0) {
                exitImage.setImageDrawable(lightDrawable);
                // Alpha is 1.5 times the level, capped at 1. A level of 0.5 gives 0.75, and any
                // level from about 0.67 up is fully opaque.
                setAlpha((animationLevel*1.5f>1.0f) ? 1.0f : animationLevel*1.5f );
            }
            else {
                exitImage.setImageDrawable(darkDrawable);
                setAlpha(1.0f);
            }

            setVisibility(View.VISIBLE);
        }

        invalidate();
    }
}
