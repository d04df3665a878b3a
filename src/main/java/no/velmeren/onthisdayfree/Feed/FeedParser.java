/*
 * Turns a downloaded page into feed items and fills both feed adapters, all from the constructor.
 * For each selected event id it takes that page section, splits it into list entries and builds
 * dated items, then sorts them, groups them by century, and refills the flat and expandable
 * adapters after clearing their old data.
 */
package no.velmeren.onthisdayfree.Feed;

import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedParser {

	private static final String LOG_TAG = FeedParser.class.getSimpleName();

	private ActionBarActivity mActivity;
	private ArrayList<FeedItem> mItems;
	private int mEventPrefsLength;
	private LinkedHashMap<String, ArrayList<FeedItem>> mCenturies;
	private int mCurrentEventType;
	
	FeedParser(ActionBarActivity activity, Feed feed, String data, ArrayList<String> eventPrefs, String urlPrefix) {
		this.mActivity = activity;
		mItems = new ArrayList<FeedItem>();
		mEventPrefsLength = eventPrefs.size();
		
		feed.getFeedAdapter().getDataset().clear();
		feed.getFeedExpAdapter().getDataset().clear();
		
		try {
			for (int i = 0; i < eventPrefs.size(); i++) {
				mCurrentEventType = i;
				// An exception in any section ends parsing there, but the items already gathered
				// are still grouped and shown.
				parseData(data, eventPrefs.get(mCurrentEventType), urlPrefix);
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
		}

		parseCenturies();
		addData(feed.getFeedAdapter(), feed.getFeedExpAdapter());
	}

	private void parseData(String data, String id, String urlPrefix) {
		/* Retrieve selected events */
		String[] feedData = getData(data, id);
		
		/* Parse the selected events */
		for(int i = 1; i < feedData.length; i++) {
			String htmlData = feedData[i];

			htmlData = Html.fromHtml(htmlData).toString();

			String[][] links = getLinks(feedData[i], urlPrefix);
			// For "1969 – Apollo lands", the title keeps the leading digits "1969" and the content
			// drops them and the following punctuation and spaces, leaving "Apollo lands".
			String title = htmlData.replaceFirst("[^\\d+].*", "").trim();
			String content = htmlData.replaceFirst("^\\d+[^A-Za-z0-9]*", "").trim();

			if (!title.equals("") && !content.equals("")) {
				// The type is the section's index only when exactly three event kinds are
				// selected, matching the adapter's three icons; otherwise it is -1.
				FeedItem item = new FeedItem(title, content, links, (mEventPrefsLength == 3 ? mCurrentEventType : -1));
				mItems.add(item);
			}
		}
		
		// Sorting the whole list after each section, then optionally reversing, leaves the final
		// order right however many sections were parsed.
		Collections.sort(mItems);

		/* Reverse list order based on settings */
		if (PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).getBoolean("settings_reverse", false)) {
			Collections.reverse(mItems);
		}
	}
	
	private String[] getData(String data, String id) {
		String[] sections = data.split("<span class=\"mw-headline\" ");
		for(int i = 0; i < sections.length; i++) {
			if(sections[i].startsWith("id=\"" + id + "\">")) {
				return sections[i].split("<li>");
			} 
		}

		return new String[0];
	}

	private String[][] getLinks(String feeditem, String urlPrefix) {
		Pattern p = Pattern.compile("href=\"(.*?)\" title=\"(.*?)\"");
		Matcher m = p.matcher(feeditem);

		int resultSize = 0;
		// Matches are counted first to size the array, then the matcher is reset and run again to
		// fill it; each entry is {title, prefix + href}.
		while (m.find()) { resultSize++; }
		m.reset();
		
		int i = 0;

		String[][] result = new String[resultSize][2];
		while (m.find()) { result[i++] = new String[]{m.group(2), urlPrefix + m.group(1)}; }

		return result;
	}
	
	private void parseCenturies() {
		mCenturies = new LinkedHashMap<String, ArrayList<FeedItem>>();
		for(FeedItem item: mItems){
			String century;
			if(item.getTitle().length() < 3) {
				century = "0";
			} else {
				int end = item.getTitle().length()-2;
				// Drops the last two digits and adds one: "1969" gives century 20, "476" gives 5,
				// and any title under three characters counts as century 1.
				century = item.getTitle().substring(0, end);
			}
			
			try{
				int next = Integer.parseInt(century) + 1;
				century = Integer.toString(next);
			} catch(Exception e) {
				/* Skip items without a numeric year */
				continue;
			}
			
			if(mCenturies.get(century) == null) {
				mCenturies.put(century, new ArrayList<FeedItem>());
			}
			mCenturies.get(century).add(item);
		}
	}
	
	private void addData(FeedAdapter feedAdapter, FeedExpandableAdapter feedExpAdapter) {
		feedAdapter.notifyDataSetChanged();
		feedExpAdapter.notifyDataSetChanged();
		
		addToList(feedAdapter);
		addToExpandableList(feedExpAdapter);
	}

	private void addToList(FeedAdapter feedAdapter) {
		int counter = 0;
		for (FeedItem item : mItems) {
			feedAdapter.getDataset().add(item);
			feedAdapter.notifyItemInserted(counter++);
		}
	}
	
	private void addToExpandableList(FeedExpandableAdapter feedExpAdapter) {
		for(String key: mCenturies.keySet()) {
			Century century = new Century(key, new ArrayList<FeedItem>());
			for(FeedItem item : mCenturies.get(key)) {
				century.getEvents().add(item);
			}
			feedExpAdapter.getDataset().add(century);
		}
		feedExpAdapter.notifyDataSetChanged();
	}
}
