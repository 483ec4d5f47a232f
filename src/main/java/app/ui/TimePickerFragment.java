/*
 * Shows a time picker dialog whose chosen time goes to another fragment of the same activity.
 * newInstance stores the caller's fragment id and the starting hour and minute in the arguments,
 * and onCreate reads them back. onCreateDialog looks up the caller and makes it the dialog's
 * listener.
 */
package app.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private int callerFragmentId;
    private int hourOfDay;
    private int minute;

    public TimePickerFragment() {
        // Required empty public constructor
    }

    public static TimePickerFragment newInstance(int callerFragmentId, int hourOfDay, int minute) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("CallerFragmentId", callerFragmentId);
        args.putInt("StateHourOfDay", hourOfDay);
        args.putInt("StateMinute", minute);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, but they exist only if the fragment was made through
        // newInstance.
        callerFragmentId = getArguments().getInt("CallerFragmentId");
        hourOfDay = getArguments().getInt("StateHourOfDay");
        minute = getArguments().getInt("StateMinute");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment found by the caller id must implement OnTimeSetListener or the cast throws;
        // 24-hour mode follows the device setting.
        return new TimePickerDialog(getActivity(),
                        (TimePickerDialog.OnTimeSetListener) getActivity().getSupportFragmentManager().findFragmentById(callerFragmentId),
                        hourOfDay, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int h, int m) {
    }
}
