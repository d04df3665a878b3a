/*
 * Handles a tap on one navigation drawer item. Each instance is bound to one item id, and onClick
 * uses that id to pick the action. Three items open a SettingsDialog tied to a preference key. One
 * toggles grouping and swaps which feed list is shown. The other two open the about dialog or
 * start the support activity. Grouping is stored as "settings_group" in the default shared
 * preferences.
 */
package no.velmeren.onthisdayfree.NavigationDrawer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;

import no.velmeren.onthisdayfree.Feed.Feed;
import no.velmeren.onthisdayfree.R;

public class DrawerItemClickListener implements View.OnClickListener {
    private static final String LOG_TAG = "DrawerItemClickListener";

    private Feed mFeed;
    private SharedPreferences mSharedPrefs;
    private int mResId;
    private ActionBarActivity mActivity;

    /**
     * The constructor runs once for each drawer item. Each run re-reads the stored grouping flag,
     * so the checkbox matches the preference before any tap.
     */
    DrawerItemClickListener(ActionBarActivity activity, Feed feed, int resId) {
        this.mActivity = activity;
        this.mFeed = feed;
        this.mResId = resId;

        this.mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext());

        initCheckBox();
    }

    private void initCheckBox() {
        CheckBox c = (CheckBox) mActivity.findViewById(R.id.drawer_item_group_checkbox);
        // This only checks the box when the flag is true. A false or absent flag leaves the
        // checkbox as the layout set it.
        if (mSharedPrefs.getBoolean("settings_group", false))
            c.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // An id outside these six cases falls through and does nothing.
        switch (mResId) {
            case R.id.drawer_item_language:
                language();
                break;
            case R.id.drawer_item_events:
                events();
                break;
            case R.id.drawer_item_date:
                date();
                break;
            case R.id.drawer_item_group:
                group(v);
                break;
            case R.id.drawer_item_about:
                about();
                break;
            case R.id.drawer_item_support:
                support();
                break;
        }
    }

    private void language() {
        // Each settings dialog gets a title, a string array of choices and the preference key that
        // holds the chosen index. The same key is used as the fragment tag.
        SettingsDialog dialog = new SettingsDialog(mActivity, mFeed, R.string.settings_title_language, R.array.settings_languages, "settings_language");
        dialog.show(mActivity.getSupportFragmentManager(), "settings_language");
    }

    private void events() {
        SettingsDialog dialog = new SettingsDialog(mActivity, mFeed, R.string.settings_title_events, R.array.settings_events, "settings_events");
        dialog.show(mActivity.getSupportFragmentManager(), "settings_events");
    }

    private void date() {
        SettingsDialog dialog = new SettingsDialog(mActivity, mFeed, R.string.settings_title_date, R.array.settings_date, "settings_date");
        dialog.show(mActivity.getSupportFragmentManager(), "settings_date");
    }

    private void group(View v) {
        CheckBox c = (CheckBox) v.findViewById(R.id.drawer_item_group_checkbox);
        c.toggle();
        mSharedPrefs.edit().putBoolean("settings_group", c.isChecked()).apply();

        // The flag was written just above, so the default of true is never used and both values
        // follow c.isChecked(). Checked gives feed_list GONE and exp_feed_list VISIBLE; unchecked
        // gives the reverse, so exactly one list is shown.
        int listVisible = (mSharedPrefs.getBoolean("settings_group", true)) ? View.GONE : View.VISIBLE;
        int expListVisible = (mSharedPrefs.getBoolean("settings_group", true)) ? View.VISIBLE : View.GONE;

        mActivity.findViewById(R.id.feed_list).setVisibility(listVisible);
        mActivity.findViewById(R.id.exp_feed_list).setVisibility(expListVisible);
    }

    private void support() {
        Intent intent = new Intent(mActivity, SupportDialog.class);
        mActivity.startActivity(intent);
    }

    private void about() {
        AboutDialog dialog = new AboutDialog(mActivity);
        dialog.show(mActivity.getSupportFragmentManager(), null);
    }
}
