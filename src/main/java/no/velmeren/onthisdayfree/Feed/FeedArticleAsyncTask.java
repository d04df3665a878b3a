/*
 * Opens an article preview panel in a SlidingView, downloads the article page's HTML in the
 * background, and hands the URL and HTML to FeedArticleParser. The panel is created in
 * onPreExecute before the download starts. The parser runs only if that same panel is still the
 * current SlidingView when the result arrives.
 */
package no.velmeren.onthisdayfree.Feed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import no.velmeren.onthisdayfree.R;
import no.velmeren.onthisdayfree.SlidingView;

public class FeedArticleAsyncTask extends AsyncTask<String, Integer, String[]> {
  private static final String LOG_TAG = "FeedArticleAsyncTask";
  private ActionBarActivity mActivity;
  private SlidingView mSlidingView;

  public FeedArticleAsyncTask(ActionBarActivity activity) {
    mActivity = activity;
  }

  @Override
  protected void onPreExecute() {
    // The preview layout is inflated into the feed_content container. The new SlidingView becomes
    // the current instance, and it is captured here so onPostExecute can tell whether a newer
    // panel has replaced it.
    ViewGroup parentViewGroup =
        (ViewGroup) mActivity.getWindow().getDecorView().findViewById(R.id.feed_content);
    LayoutInflater inflater =
        (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.article_preview, parentViewGroup, false);
    new SlidingView(mActivity, parentViewGroup, view, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, -1, 0, 0, 0);
    mSlidingView = SlidingView.getInstance();
  }

  @Override
  protected String[] doInBackground(String... params) {
    InputStream is = null;
    BufferedReader br = null;
    String line = null;
    StringBuilder sb = null;
    try {
      // params[0] is the article URL. Lines are appended without separators, so the HTML is read
      // as one line.
      HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
      conn.setDoOutput(false);
      is = conn.getInputStream();
      br = new BufferedReader(new InputStreamReader(is));
      sb = new StringBuilder();
      while ((line = br.readLine()) != null)
        sb.append(line);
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
    // The result is {url, page HTML}. The HTML is empty if the connection failed before reading
    // began, so the parser shows that no preview was found. A read error partway through yields
    // the text read so far.
    return new String[] {params[0], sb != null ? sb.toString() : ""};
  }

  @Override
  protected void onPostExecute(String[] params) {
    try {
      // A result that arrives after another SlidingView has become current no longer matches the
      // captured one and is dropped. Any exception during parsing is only logged.
      if (SlidingView.getInstance().toString().equals(mSlidingView.toString()))
        new FeedArticleParser(mActivity, params);
    } catch (Exception e) {
      Log.d(LOG_TAG, e.toString());
    }
  }
}
