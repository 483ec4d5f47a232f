/*
 * Shows a dialog asking the user to allow Do Not Disturb access and reports a tap on its single
 * allow button to the hosting context. The host must implement the nested listener interface.
 * onAttach stores the context for resources and the dialog builder, onCreateDialog wires the
 * button to the listener, and onDetach clears the listener.
 */
package com.bratera.silentmodetimer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AskDndPrivilegeFragment extends DialogFragment {
    private Context context;

    /**
     * The host implements this callback. It is called only when the allow button is pressed, not
     * when the dialog is dismissed in any other way.
     */
    public interface AskDndPrivilegeFragmentListener {
        void onDndAllowClicked();
    }
    private AskDndPrivilegeFragmentListener listener;

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // Failing fast here lets the click handler call listener without a null check while the
        // fragment is attached.
        if (context instanceof AskDndPrivilegeFragmentListener)
            listener = (AskDndPrivilegeFragmentListener) context;
        else
            throw new RuntimeException(context + " must implement AskDndPrivilegeFragmentListener");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Resources res = context.getResources();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        return new AlertDialog.Builder(context)
                .setView(inflater.inflate(R.layout.dialog_ask_dnd_permission,null))
                .setTitle(res.getString(R.string.dialog_ask_permission_do_not_disturb_head))
                .setMessage(res.getString(R.string.dialog_ask_permission_do_not_disturb_text))
                .setPositiveButton(res.getString(R.string.dialog_ask_permission_do_not_disturb_button_allow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onDndAllowClicked();
                            }
                        }).create();
    }
}
