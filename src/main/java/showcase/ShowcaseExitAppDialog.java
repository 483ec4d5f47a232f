/*
 * Shows the exit hint as an AlertDialog with a single OK button. onAttach takes the hosting
 * context as the listener, and a tap on OK passes this dialog back to it. onAttach runs before
 * onCreateDialog, so the listener is set by the time a click can happen.
 */
package showcase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bratera.silentmodetimer.R;

/**
 * Tells that the timer keeps running after leaving the app. The hosting context must implement
 * ShowcaseExitListener.
 */
public class ShowcaseExitAppDialog extends DialogFragment {

    public interface ShowcaseExitListener {
        void onShowcaseExitConfirmed(DialogFragment dialog);
    }

    private ShowcaseExitListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ShowcaseExitListener.
        listener = (ShowcaseExitListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.showcase_exit_app_head)
                .setMessage(R.string.showcase_exit_app_text)
                .setPositiveButton(R.string.showcase_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Passes the dialog itself, so the host can tell which dialog was
                        // confirmed or act on it.
                        listener.onShowcaseExitConfirmed(ShowcaseExitAppDialog.this);
                    }
                }).create();
    }
}
