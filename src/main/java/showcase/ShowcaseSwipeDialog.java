/*
 * Shows the swipe hint as an AlertDialog with only an OK button, which reports to the hosting
 * context. The context becomes the listener in onAttach, which comes before onCreateDialog in the
 * fragment lifecycle, so the click handler finds it set.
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
 * Tells that a swipe up closes the screen. The hosting context must implement
 * ShowcaseSwipeListener.
 */
public class ShowcaseSwipeDialog extends DialogFragment {

    public interface ShowcaseSwipeListener {
        void onShowcaseSwipeConfirmed(DialogFragment dialog);
    }

    private ShowcaseSwipeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ShowcaseSwipeListener or this cast throws ClassCastException.
        listener = (ShowcaseSwipeListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.showcase_swipe_head)
                .setMessage(R.string.showcase_swipe_text)
                .setPositiveButton(R.string.showcase_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Hands back this dialog, so a host that shows several dialogs knows which
                        // one was confirmed.
                        listener.onShowcaseSwipeConfirmed(ShowcaseSwipeDialog.this);
                    }
                }).create();
    }
}
