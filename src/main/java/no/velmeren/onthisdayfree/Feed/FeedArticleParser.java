/*
 * Takes {url, page HTML} from the article download and fills the preview panel. It cuts out the
 * first paragraph after a table as plain text and the first image with an empty alt. It then wires
 * the read-more, authors and image buttons. Parse failures fall back to a not-found message, and a
 * found image is loaded by FeedArticleImage. Read-more slides the panel out and then opens a
 * SlidingView holding a FeedWebView of the article.
 */
package no.velmeren.onthisdayfree.Feed;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.velmeren.onthisdayfree.OnSlideOutListener;
import no.velmeren.onthisdayfree.R;
import no.velmeren.onthisdayfree.SlidingView;

class FeedArticleParser {
  private static final String LOG_TAG = "FeedArticleAsyncTask.FeedArticleParser";
  private ActionBarActivity mActivity;

  FeedArticleParser(ActionBarActivity activity, String[] params) {
    mActivity = activity;
    String article = "";
    String imageUrl = "";
    // If parsing throws, article and imageUrl stay empty. The short-text check below then shows
    // the not-found message, and no image is fetched.
    try {
      article = getArticle(params[1]);
      imageUrl = getImageUrl(params[1]);
    } catch (Exception e) {
      Log.d(LOG_TAG, e.toString());
    }
    // The lazy match removes each bracketed span separately, such as "[1]" reference markers,
    // rather than everything from the first "[" to the last "]".
    article = article.replaceAll("\\[(.*?)\\]", "");
    if (article.length() < 5)
      article = mActivity.getResources().getString(R.string.article_preview_not_found);
    try {
      setViews(imageUrl, article, params[0]);
    } catch (Exception e) {
      Log.d(LOG_TAG, e.toString());
    }
  }

  private String getArticle(String rawData) {
    // The paragraph that follows a table is preferred, with the first "<p>" as fallback. The text
    // runs up to the first "</p>", and Html.fromHtml strips the tags inside it. HTML with no
    // "<p>", or no closing "</p>" after it, throws, and the constructor catches this.
    String[] rawDataArr = rawData.split("</table><p>");
    if (rawDataArr.length < 2)
      rawDataArr = rawData.split("<p>");
    int end = rawDataArr[1].indexOf("</p>");
    return Html.fromHtml(rawDataArr[1].substring(0, end)).toString();
  }

  private String getImageUrl(String rawData) {
    // The marker is 19 characters long, and adding 17 lands on its "//". The result therefore
    // keeps the protocol-relative "//host/..." form, up to the closing quote.
    int start = rawData.indexOf("<img alt=\"\" src=\"//") + 17;
    String imageUrl = rawData.substring(start, rawData.length());
    int end = imageUrl.indexOf("\"");
    return imageUrl.substring(0, end);
  }

  private void setViews(String imageUrl, String article, final String url) {
    final ViewGroup parentViewGroup =
        (ViewGroup) mActivity.getWindow().getDecorView().findViewById(R.id.feed_content);
    ImageView image = (ImageView) parentViewGroup.findViewById(R.id.article_preview_image);
    ProgressBar progress =
        (ProgressBar) parentViewGroup.findViewById(R.id.article_preview_image_progress);
    Button buttonReadArticle = (Button) parentViewGroup.findViewById(R.id.btn_read_more);
    Button buttonAuthors = (Button) parentViewGroup.findViewById(R.id.btn_authors);
    // Only a URL in the "//" form is fetched, matching the "https:" prefix FeedArticleImage adds.
    if (imageUrl.startsWith("//"))
      new FeedArticleImage(image, progress).execute(imageUrl);
    addArticleText(parentViewGroup, article);
    progress.setVisibility(View.GONE);
    setButtonReadArticleClickListener(buttonReadArticle, parentViewGroup, url);
    setButtonAuthorsClickListener(buttonAuthors, url + "?action=history");
    parentViewGroup.findViewById(R.id.article_preview_buttons).setVisibility(View.VISIBLE);
    setImageClickListener(image, imageUrl);
  }

  private void addArticleText(ViewGroup parentViewGroup, String article) {
    TextView tv = new TextView(mActivity);
    tv.setText(article);
    // A width of 0 with weight .75 lets the text take its share of the article_preview row's
    // weight. Ten max lines plus ScrollingMovementMethod keep longer text scrollable inside the
    // panel.
    tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .75f));
    tv.setGravity(Gravity.CENTER_VERTICAL);
    tv.setMaxLines(10);
    tv.setVerticalScrollBarEnabled(true);
    tv.setScrollContainer(true);
    tv.setMovementMethod(new ScrollingMovementMethod());
    ((ViewGroup) parentViewGroup.findViewById(R.id.article_preview)).addView(tv);
  }

  private void setButtonReadArticleClickListener(Button readArticle, final ViewGroup parentViewGroup,
      final String url) {
    readArticle.setVisibility(View.VISIBLE);
    readArticle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The web view is opened in the slide-out callback, so it replaces the preview only after
        // the current panel has finished sliding away.
        SlidingView.getInstance().setOnSlideOutListener(getOnSlideOutListener(parentViewGroup, url));
        SlidingView.getInstance().slideOut();
      }
    });
  }

  private void setButtonAuthorsClickListener(Button authors, final String url) {
    authors.setVisibility(View.VISIBLE);
    authors.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(browserIntent);
      }
    });
  }

  private void setImageClickListener(ImageView imageView, String imageUrl) {
    // The second-to-last path segment is used as the file name. For example,
    // "//h/x/Name.jpg/220px-Name.jpg" gives "File:Name.jpg" rather than the sized thumbnail name.
    // With fewer than two segments, the index is negative and the catch uses the last segment. The
    // link always points to en.wikipedia.org.
    String[] imageFileUrlArr = imageUrl.split("/");
    String imageFileUrl;
    try {
      imageFileUrl = "https://en.wikipedia.org/wiki/File:" + imageFileUrlArr[imageFileUrlArr.length - 2];
    } catch (Exception e) {
      imageFileUrl = "https://en.wikipedia.org/wiki/File:" + imageFileUrlArr[imageFileUrlArr.length - 1];
    }
    final String finImageFileUrl = imageFileUrl;
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finImageFileUrl));
        mActivity.startActivity(browserIntent);
      }
    });
  }

  private OnSlideOutListener getOnSlideOutListener(final ViewGroup parentViewGroup, final String url) {
    return new OnSlideOutListener() {
      @Override
      public void onSlideOutFinished() {
        // The new full-height SlidingView holds a FeedWebView for the same article URL.
        new SlidingView(mActivity, parentViewGroup, new FeedWebView(mActivity, url).getWebView(),
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER_VERTICAL, 1, 0, 0, 0);
      }
    };
  }
}
