/*
 * Hosts the main screen: the event feed, the ad banner and the navigation drawer. onCreate sets
 * the layout, then initApplication reads the default preferences, creates the ad controller, the
 * feed and the drawer, and hides whichever of the flat or century-grouped lists "settings_group"
 * does not select. The options menu reverses the sort order, opens the authors link, or goes back
 * inside a WebView shown in the SlidingView. The back key closes an open SlidingView before
 * falling back to the default, and toggles the menu's back item when that view holds a WebView.
 */
package no.velmeren.onthisdayfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.util.Collections;

import no.velmeren.onthisdayfree.Feed.Century;
import no.velmeren.onthisdayfree.Feed.Feed;
import no.velmeren.onthisdayfree.Feed.FeedAdapter;
import no.velmeren.onthisdayfree.Feed.FeedExpandableAdapter;
import no.velmeren.onthisdayfree.NavigationDrawer.NavigationDrawer;

public class MainActivity extends ActionBarActivity {
    private static final String LOG_TAG = "MainActivity";
    private Feed mFeed;
    private SharedPreferences mSharedPrefs;
    private MenuItem mWebViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initApplication();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The first item of the main menu serves as the WebView back action and starts hidden.
        // toggleBackButtonVisibility relies on this field, so it needs this method to have run
        // first.
        mWebViewBack = menu.getItem(0);
        mWebViewBack.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every show must be paired with exactly one hide.
     */
    public void toggleBackButtonVisibility() {
        mWebViewBack.setVisible(!mWebViewBack.isVisible());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort) {
            reverseSorting();
        } else if (item.getItemId() == R.id.authors) {
            showAuthors();
        } else {
            // Any item other than sort and authors lands here, not only the back item.
            if (SlidingView.getInstance() != null) {
                ((WebView) SlidingView.getInstance().getChildView()).goBack();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads may have been switched off while the activity was away. This only hides the view;
        // turning ads back on does not show it again here.
        if (!mSharedPrefs.getBoolean("settings_ads", true)) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (SlidingView.getInstance() != null) {
            if (SlidingView.getInstance().getChildView() instanceof WebView) {
                // A panel holding a WebView flips the back item as it closes.
                toggleBackButtonVisibility();
            }
            SlidingView.getInstance().slideOut();
        } else {
            super.onBackPressed();
        }
    }

    private void reverseSorting() {
        // The flag defaults to false and flips on each call. The flat list, the century groups and
        // the events inside each century are all reversed in place. Example: centuries [1800s,
        // 1900s] with events [a, b] become [1900s, 1800s] with [b, a].
        boolean isReversed = mSharedPrefs.getBoolean("settings_reverse", false);
        mSharedPrefs.edit().putBoolean("settings_reverse", !isReversed)
                .apply();
        FeedAdapter adapter = mFeed.getFeedAdapter();
        FeedExpandableAdapter expAdapter = mFeed.getFeedExpAdapter();
        Collections.reverse(adapter.getDataset());
        Collections.reverse(expAdapter.getDataset());
        for (Century century : expAdapter.getDataset()) {
            Collections.reverse(century.getEvents());
        }
        adapter.notifyDataSetChanged();
        expAdapter.notifyDataSetChanged();
    }

    private void showAuthors() {
        // The feed's authors string is parsed as a URI and handed to any app that can view it.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(mFeed.getAuthors()));
        startActivity(browser);
    }

    private void initApplication() {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        new AdViewActivity(this);
        mFeed = new Feed(this);
        new NavigationDrawer(this, getToolbar(), mFeed);
        setListVisibility();
    }

    private void setListVisibility() {
        // If true, the flat list is hidden and the expandable, grouped list stays visible;
        // otherwise the reverse.
        if (mSharedPrefs.getBoolean("settings_group", false)) {
            findViewById(R.id.feed_list).setVisibility(View.GONE);
        } else {
            findViewById(R.id.exp_feed_list).setVisibility(View.GONE);
        }
    }

    public Feed getFeed() {
        return mFeed;
    }

    public Toolbar getToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Each call installs the toolbar as the action bar and enables the home/up button.
        // initApplication calls it once to hand the toolbar to the drawer.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        return toolbar;
    }
}
