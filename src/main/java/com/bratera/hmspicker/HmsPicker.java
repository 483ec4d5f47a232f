/*
 * Dialog with two NumberPickers, hours 0 to 23 and minutes 0 to 59, whose OK button hands both
 * values to the target fragment. The dialog style comes from the "style" argument that
 * HmsPickerBuilder sets, and dismissing the dialog without OK sends nothing.
 */
package com.bratera.hmspicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog that picks an interval in hours and minutes and answers its target fragment.
 */
public class HmsPicker extends DialogFragment {

    public interface HmsPickerListener {
        void onDialogHmsSet(int reference, int hours, int minutes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker hours = new NumberPicker(requireContext());
        hours.setMaxValue(23);
        final NumberPicker minutes = new NumberPicker(requireContext());
        minutes.setMaxValue(59);

        LinearLayout pickers = new LinearLayout(requireContext());
        pickers.addView(hours);
        pickers.addView(minutes);

        // Needs arguments that hold "style", which HmsPickerBuilder puts in before show().
        return new AlertDialog.Builder(requireContext(), getArguments().getInt("style"))
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The target fragment must implement HmsPickerListener or the cast throws; the
                    // reference it gets is the request code from setTargetFragment, which is 0
                    // from the builder.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((HmsPickerListener) getTargetFragment()).onDialogHmsSet(
                                getTargetRequestCode(), hours.getValue(), minutes.getValue());
                    }
                }).create();
    }
}
