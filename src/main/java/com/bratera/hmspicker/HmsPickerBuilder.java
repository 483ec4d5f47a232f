/*
 * Collects a target fragment, a fragment manager and a dialog style, and then show() creates an
 * HmsPicker with the style in its arguments and shows it under the tag "hms_picker". The setters
 * return the builder so calls chain, and show() needs the manager and the target set first.
 */
package com.bratera.hmspicker;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows an HmsPicker for a target fragment.
 */
public class HmsPickerBuilder {
    private Fragment target;
    private FragmentManager fragmentManager;
    private int styleResId;

    public HmsPickerBuilder setTarget(Fragment target) {
        this.target = target;
        return this;
    }

    public HmsPickerBuilder setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public HmsPickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public void show() {
        HmsPicker picker = new HmsPicker();
        Bundle args = new Bundle();
        args.putInt("style", styleResId);
        picker.setArguments(args);
        // Request code 0 becomes the reference passed to onDialogHmsSet.
        picker.setTargetFragment(target, 0);
        picker.show(fragmentManager, "hms_picker");
    }
}
