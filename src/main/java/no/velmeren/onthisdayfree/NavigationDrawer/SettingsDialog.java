/*
 * Shows one setting as a single-choice list built from a title, a string array of choices and a
 * preference key. The index stored under that key is shown as selected, and a tap saves the new
 * index and calls the feed's getFeed. The full constructor sets the fields and also copies the
 * three values into the fragment arguments. When the framework re-creates the fragment through the
 * empty constructor, onCreateDialog rebuilds the fields from those arguments and the hosting
 * MainActivity.
 */
package no.velmeren.onthisdayfree.NavigationDrawer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

import no.velmeren.onthisdayfree.Feed.Feed;
import no.velmeren.onthisdayfree.MainActivity;
import no.velmeren.onthisdayfree.R;

//Single-choice dialog that stores the chosen item under the given preference key and reloads the feed.
public class SettingsDialog extends DialogFragment {
    private SharedPreferences mSharedPrefs;
    private int mTitleResId;
    private int mChoicesResId;
    private String mSharedPrefsKey;
    private Feed mFeed;

    public SettingsDialog(ActionBarActivity activity, Feed feed, int titleResId, int choicesResId, String sharedPrefsKey) {
        this.mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        mFeed = feed;
        this.mTitleResId = titleResId;
        this.mChoicesResId = choicesResId;
        this.mSharedPrefsKey = sharedPrefsKey;
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("choicesResId", choicesResId);
        args.putString("sharedPrefsKey", sharedPrefsKey);
        setArguments(args);
    }

    /**
     * DialogFragment subclasses need a public no-argument constructor so the framework can
     * re-create them. The fields then come from the arguments and the new activity.
     */
    public SettingsDialog() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null feed means the full constructor never ran, so every field is restored from the
        // arguments. The cast requires the host activity to be a MainActivity.
        if (mFeed == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
            mFeed = ((MainActivity) getActivity()).getFeed();
            mTitleResId = getArguments().getInt("titleResId");
            mChoicesResId = getArguments().getInt("choicesResId");
            mSharedPrefsKey = getArguments().getString("sharedPrefsKey");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(mTitleResId)
                .setNegativeButton(R.string.setting_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });

        setSingleChoices(builder);

        return builder.create();
    }

    private void setSingleChoices(AlertDialog.Builder builder) {
        // The stored value is a position in the array, not its text. When nothing is stored, the
        // first entry (index 0) is checked.
        builder.setSingleChoiceItems(mChoicesResId, mSharedPrefs.getInt(mSharedPrefsKey, 0),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Tapping the third entry stores 2. The preference is written before
                        // getFeed runs, so the feed call already sees the new choice.
                        mSharedPrefs.edit().putInt(mSharedPrefsKey, which).apply();
                        mFeed.getFeed();
                        dialog.dismiss();
                    }
                });
    }
}
