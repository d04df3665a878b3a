/*
 * Fetches a page off the main thread and passes its text to FeedParser, with the feed's refresh
 * spinner on while the request runs. doInBackground returns the URL and body, or null when nothing
 * was read; onPostExecute stops the spinner and, on success, parses the body with the URL's scheme
 * and host as the link prefix.
 */
package no.velmeren.onthisdayfree.Feed;

import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FeedAsyncTask extends AsyncTask<String, Integer, String[]> {

	private static final String LOG_TAG = FeedAsyncTask.class.getSimpleName();
	
	private ActionBarActivity mActivity;
	private Feed mFeed;
	private ArrayList<String> mEventPrefs;
	
	public FeedAsyncTask(ActionBarActivity activity, Feed feed, ArrayList<String> eventPrefs) {
		this.mActivity = activity;
		this.mFeed = feed;
		this.mEventPrefs = eventPrefs;
	}

	@Override
	protected void onPreExecute() {
		// Posted to the layout rather than set directly, so the change goes through the view's own
		// message queue.
		mFeed.getSwipeRefreshLayout().post(new Runnable() {
			@Override public void run() {
				mFeed.getSwipeRefreshLayout().setRefreshing(true);
			}
		});
	}

	@Override
	protected String[] doInBackground(String... params) {
		InputStream is = null;
		BufferedReader br = null;
		StringBuilder sb = null;
		
		try {
			URL url = new URL(params[0]);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(false);

			is = connection.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));

			String line;
			sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
		} finally {
			try {
				is.close();
				br.close();
			} catch (Exception e) {
				Log.d(LOG_TAG, e.toString());
			}
		}

		// sb stays null only when connecting failed before reading began; a read failing midway
		// still returns the partial text.
		return sb != null ? new String[]{params[0], sb.toString()} : null;
	}

	@Override
	protected void onPostExecute(String[] params) {
		// Posted like the start in onPreExecute, so it cannot run before it.
		mFeed.getSwipeRefreshLayout().post(new Runnable() {
			@Override public void run() {
				mFeed.getSwipeRefreshLayout().setRefreshing(false);
			}
		});

		/* Nothing was downloaded */
		if (params == null) {
			return;
		}
		
		String urlPrefix = "http://" + params[0].split("/")[2];
		new FeedParser(mActivity, mFeed, params[1], mEventPrefs, urlPrefix);
	}
}
