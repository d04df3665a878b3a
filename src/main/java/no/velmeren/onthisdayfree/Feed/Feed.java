/*
 * Reads the language, day offset and event-type preferences and builds a Wikipedia day-page URL
 * from them. It then starts FeedAsyncTask to fetch that page, filtered to the chosen section tags.
 * The constructor sets up the RecyclerView and the ExpandableListView with empty adapters before
 * the first fetch, and the getters expose those adapters. As a side effect of building the URL, it
 * records the page's history link and an English form of the date.
 */
package no.velmeren.onthisdayfree.Feed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import no.velmeren.onthisdayfree.R;

public class Feed {
  private static final String LOG_TAG = "Feed";
  /**
   * Each row is {date pattern, language code, country}. The same settings_language index also
   * selects the matching row of LANGUAGE_TAGS, so the two arrays must stay in the same order.
   */
  private static final String[][] LANGUAGES = {{"MMMM_d", "en", "US"}, {"d._MMMM", "no", "NB"},
      {"d_MMMM", "sv", "SE"}, {"d._MMMM", "da", "DK"}, {"d_MMMM", "nl", "NL"}};
  // translated "Events" "Births" "Deaths" as hex in ASCII
  private static final String[][] LANGUAGE_TAGS = {{"Events", "Births", "Deaths"},
      {"Historie", "F.C3.B8dsler", "D.C3.B8dsfall"}, {"H.C3.A4ndelser", "F.C3.B6dda", "Avlidna"},
      {"Begivenheder", "F.C3.B8dt", "D.C3.B8dsfald"}, {"Gebeurtenissen", "Geboren", "Overleden"}};
  private ActionBarActivity mActivity;
  private RecyclerView mFeedRecView;
  private ExpandableListView mExpListView;
  private String mAuthors;
  private String mDate;

  public Feed(ActionBarActivity activity) {
    mActivity = activity;
    initRecyclerView();
    initExpandableListView();
    getFeed();
  }

  private void initRecyclerView() {
    mFeedRecView = (RecyclerView) mActivity.findViewById(R.id.feed_list);
    mFeedRecView.setLayoutManager(new LinearLayoutManager(mActivity));
    mFeedRecView.setAdapter(new FeedAdapter(mActivity, new ArrayList<FeedItem>(), mFeedRecView));
  }

  private void initExpandableListView() {
    mExpListView = (ExpandableListView) mActivity.findViewById(R.id.exp_feed_list);
    mExpListView.setAdapter(new FeedExpandableAdapter(mActivity, new ArrayList<Century>()));
  }

  /**
   * Each call re-reads the preferences and starts a new fetch, so it can be called again to
   * refresh after the settings change. mAuthors and mDate are only set once this has run.
   */
  public void getFeed() {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    int languagePref = sharedPrefs.getInt("settings_language", 0);
    int datePref = sharedPrefs.getInt("settings_date", 0);
    int eventPref = sharedPrefs.getInt("settings_events", 0);
    String url = getUrl(languagePref, datePref);
    mAuthors = url + "?action=history";
    ArrayList<String> eventPrefs = new ArrayList<>();
    // A value of 3 requests all three section tags of the language. Values 0 to 2 select just one
    // column: events, births or deaths in that order.
    if (eventPref == 3)
      eventPrefs.addAll(Arrays.asList(LANGUAGE_TAGS[languagePref]));
    else
      eventPrefs.add(LANGUAGE_TAGS[languagePref][eventPref]);
    new FeedAsyncTask(mActivity, this, eventPrefs).execute(url);
  }

  private String getUrl(int languagePref, int datePref) {
    String language = LANGUAGES[languagePref][1];
    String date = getDate(languagePref, datePref);
    return "http://" + language + ".wikipedia.org/wiki/" + date;
  }

  /**
   * datePref counts days back from today, so 0 is today and 1 is yesterday. The page title uses
   * the language's own pattern and locale, where "_" and "." are literal characters in
   * SimpleDateFormat.
   */
  private String getDate(int languagePref, int datePref) {
    String pattern = LANGUAGES[languagePref][0];
    Locale locale = new Locale(LANGUAGES[languagePref][1], LANGUAGES[languagePref][2]);
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, -datePref);
    // The date kept for getDate() is always English "MMMM d", whichever language the page is in.
    mDate = new SimpleDateFormat("MMMM d", Locale.US).format(cal.getTime());
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
    return sdf.format(cal.getTime());
  }

  /**
   * Each call looks the layout up again, turns off its swipe gesture and sets its colours before
   * returning it.
   */
  public SwipeRefreshLayout getSwipeRefreshLayout() {
    SwipeRefreshLayout swipeRefreshLayout =
        (SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setEnabled(false);
    swipeRefreshLayout.setColorScheme(R.color.primary, R.color.primary_dark);
    return swipeRefreshLayout;
  }

  public FeedAdapter getFeedAdapter() {
    return (FeedAdapter) mFeedRecView.getAdapter();
  }

  public FeedExpandableAdapter getFeedExpAdapter() {
    return (FeedExpandableAdapter) mExpListView.getExpandableListAdapter();
  }

  public String getAuthors() {
    return mAuthors;
  }

  public String getDate() {
    return mDate;
  }
}
