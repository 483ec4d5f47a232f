/*
 * A switch preference that can be locked behind a pro flag: while locked, its whole row is drawn
 * disabled and a click shows an optional toast instead of toggling. The flag starts false, so the
 * preference stays locked until setProEnabled(true) is called.
 */
package com.bratera.silentmodetimer.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

public class DisabledAppearanceCheckboxPreference extends SwitchPreferenceCompat {

    private boolean proEnabled = false;
    private String disabledMessage = "";

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Recursing over the row makes every child view, including the switch, match the combined
        // state.
        setEnabledRecursive(holder.itemView, this.isEnabled() && this.proEnabled);
    }

    void setProEnabled(boolean proEnabled) {
        this.proEnabled = proEnabled;
        // notifyChanged makes the preference rebind, so onBindViewHolder reapplies the locked or
        // unlocked look.
        notifyChanged();
    }

    void setDisabledMessage(String disabledMessage) {
        this.disabledMessage = disabledMessage;
    }

    public DisabledAppearanceCheckboxPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DisabledAppearanceCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);

        if(v instanceof ViewGroup) {
            ViewGroup grp = (ViewGroup)v;
            for (int i = 0 ; i < grp.getChildCount() ; i++) {
                setEnabledRecursive(grp.getChildAt(i),enabled);
            }
        }
    }

    @Override
    protected void onClick() {
        if (proEnabled)
            super.onClick();
        else {
            // A null or empty message means a locked click has no visible effect.
            if (disabledMessage != null && disabledMessage.length() > 0)
                Toast.makeText(this.getContext(), disabledMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
