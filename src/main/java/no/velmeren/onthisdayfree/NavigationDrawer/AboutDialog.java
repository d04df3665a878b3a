/*
 * Builds a plain alert with the app name as its title and the about text as its message. The close
 * button gets no listener because a positive button dismisses the dialog by itself.
 */
package no.velmeren.onthisdayfree.NavigationDrawer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

import no.velmeren.onthisdayfree.R;

//Shows the app's about text with a button that closes it.
public class AboutDialog extends DialogFragment {

    /**
     * The activity argument is never stored; the dialog takes its context from getActivity() once
     * it is attached.
     */
    public AboutDialog(ActionBarActivity activity) {}

    /**
     * DialogFragment subclasses need a public no-argument constructor so the framework can
     * re-create them.
     */
    public AboutDialog() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_text)
                .setPositiveButton(R.string.about_button_close, null)
                .create();
    }
}
