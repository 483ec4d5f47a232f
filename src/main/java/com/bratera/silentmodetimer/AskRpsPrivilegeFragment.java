/*
 * Shows a dialog asking the user to grant the read phone state permission and forwards a tap on
 * its allow button to the hosting context. onAttach keeps the context, which supplies string
 * resources and the dialog builder, and requires it to implement the nested listener. onDetach
 * drops the listener reference.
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

public class AskRpsPrivilegeFragment extends DialogFragment {
    private Context context;

    /**
     * The host implements this callback, and it is invoked only from the positive button.
     * Dismissing the dialog in any other way produces no callback.
     */
    public interface AskRpsPrivilegeFragmentListener {
        void onRpsAllowClicked();
    }
    private AskRpsPrivilegeFragmentListener listener;

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // A host that does not implement the interface is rejected with a RuntimeException, so the
        // button handler never works with a host of the wrong type.
        if (context instanceof AskRpsPrivilegeFragmentListener)
            listener = (AskRpsPrivilegeFragmentListener) context;
        else
            throw new RuntimeException(context.toString()
                                       + " must implement AskRpsPrivilegeFragmentListener");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Resources res = context.getResources();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        return new AlertDialog.Builder(context)
                .setView(inflater.inflate(R.layout.dialog_ask_rps_permission, null))
                .setTitle(res.getString(R.string.dialog_ask_permission_read_phone_state_head))
                .setMessage(res.getString(R.string.dialog_ask_permission_read_phone_state_text))
                .setPositiveButton(res.getString(R.string.dialog_ask_permission_read_phone_state_button_allow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                listener.onRpsAllowClicked();
                            }
                        }).create();
    }
}
