/*
 * Downloads one image in the background and shows it in place of a progress spinner. The URL it
 * receives has no scheme, and it is fetched over https.
 */
package no.velmeren.onthisdayfree.Feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

class FeedArticleImage extends AsyncTask<String, Void, Bitmap> {
  private static final String LOG_TAG = "FeedArticleAsyncTask.FeedArticleImage";
  private ProgressBar mProgress;
  private ImageView mImage;

  public FeedArticleImage(ImageView articleImage, ProgressBar progress) {
    mProgress = progress;
    mImage = articleImage;
  }

  @Override
  protected Bitmap doInBackground(String... urls) {
    // The caller passes a URL beginning with "//", so "https:" makes it absolute.
    String url = "https:" + urls[0];
    Bitmap image = null;
    try {
      InputStream in = new URL(url).openStream();
      image = BitmapFactory.decodeStream(in);
      in.close();
    } catch (Exception e) {
    }
    // Any download or decode failure is silently ignored and leaves the result null.
    return image;
  }

  @Override
  protected void onPostExecute(Bitmap result) {
    try {
      // The spinner is hidden and the ImageView shown even when the bitmap is null.
      mProgress.setVisibility(View.GONE);
      mImage.setVisibility(View.VISIBLE);
      mImage.setImageBitmap(result);
    } catch (Exception e) {
      Log.d(LOG_TAG, e.toString());
    }
  }
}
