/*
 * Builds the navigation drawer for an activity. It attaches a toggle that links the toolbar's
 * burger icon to the drawer layout, then gives each of six drawer items its own
 * DrawerItemClickListener. The constructor must run initDrawerLayout before initClickListeners,
 * because item lookups go through mDrawer, which initDrawerLayout assigns. While the drawer is
 * open the action bar shows the app name, and the earlier title is kept in currentTitle and
 * restored on close.
 */
package no.velmeren.onthisdayfree.NavigationDrawer;

import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import no.velmeren.onthisdayfree.Feed.Feed;
import no.velmeren.onthisdayfree.R;

public class NavigationDrawer {
    private static final String LOG_TAG = "no.velmeren.onthisdayfree.NavigationDrawer";
    private String currentTitle;

    private ActionBarActivity mActivity;
    private Feed mFeed;

    //Instance of the actual drawer
    private ScrollView mDrawer;

    public NavigationDrawer(ActionBarActivity activity, Toolbar toolbar, Feed feed) {
        this.mActivity = activity;
        this.mFeed = feed;

        initDrawerLayout(toolbar);
        initClickListeners();
    }

    //Sets up drawer
    private void initDrawerLayout(Toolbar toolbar) {
        DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle = getDrawerToggle(drawerLayout, toolbar);

        //Get instance of the actual drawer
        mDrawer = (ScrollView) drawerLayout.findViewById(R.id.main_drawer);

        // The flag defaults to true, so the support item stays visible unless "settings_ads" has
        // been stored as false. SupportDialog stores false after a no-ads purchase.
        if (!PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).getBoolean("settings_ads", true)) {
            //Hide the support item in the drawer once ads are removed
            mDrawer.findViewById(R.id.drawer_item_support).setVisibility(View.GONE);
        }

        drawerLayout.setDrawerListener(actionBarDrawerToggle);
    }

    //Sets up the drawer toggle that holds the burger icon showing on the toolbar.
    private ActionBarDrawerToggle getDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar) {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(mActivity, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {
                // The title is saved on every open so onDrawerClosed can put it back, for example
                // the feed date set below.
                currentTitle = (String) mActivity.getSupportActionBar().getTitle();

                //Set title to app name
                mActivity.getSupportActionBar().setTitle(mActivity.getResources().getString(R.string.app_name));
            }

            @Override
            public void onDrawerClosed(View mainView) {
                //Reset title to what it was before drawer was opened
                mActivity.getSupportActionBar().setTitle(currentTitle);
            }
        };

        // The first title is the feed's date. The drawer callbacks then only swap it for the app
        // name and back.
        mActivity.getSupportActionBar().setTitle(mFeed.getDate());

        // This makes the burger icon match the drawer's current open or closed state.
        drawerToggle.syncState();
        return drawerToggle;
    }

    private void initClickListeners() {
        addListener(R.id.drawer_item_language);
        addListener(R.id.drawer_item_events);
        addListener(R.id.drawer_item_date);
        addListener(R.id.drawer_item_group);
        addListener(R.id.drawer_item_support);
        addListener(R.id.drawer_item_about);
    }

    private void addListener(int resId) {
        // Each id must belong to a LinearLayout inside mDrawer. The id is also passed to the
        // listener so it knows which action to run.
        LinearLayout ll = (LinearLayout) mDrawer.findViewById(resId);
        ll.setOnClickListener(new DrawerItemClickListener(mActivity, mFeed, resId));
    }
}
