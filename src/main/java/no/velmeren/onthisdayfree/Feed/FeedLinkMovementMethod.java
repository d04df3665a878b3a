/*
 * Keeps one shared instance and rebuilds it whenever a different activity asks for one. A
 * finger-up over a URLSpan starts a FeedArticleAsyncTask with that span's address. Every other
 * event goes to LinkMovementMethod.
 */
package no.velmeren.onthisdayfree.Feed;

import android.support.v7.app.ActionBarActivity;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens a tapped article link in the preview panel (FeedArticleAsyncTask) instead of a browser.
 */
public class FeedLinkMovementMethod extends LinkMovementMethod {
  private static FeedLinkMovementMethod sInstance;
  private ActionBarActivity mActivity;

  private FeedLinkMovementMethod(ActionBarActivity activity) {
    mActivity = activity;
  }

  public static FeedLinkMovementMethod getInstance(ActionBarActivity activity) {
    // Comparing the activity, not only null, stops a re-created activity from getting an instance
    // that still holds the old one.
    if (sInstance == null || sInstance.mActivity != activity)
      sInstance = new FeedLinkMovementMethod(activity);
    return sInstance;
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // The character under the touch, as LinkMovementMethod finds it.
      int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
      int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
      Layout layout = widget.getLayout();
      // getOffsetForHorizontal picks the nearest character on the line, so a tap past the end of a
      // line maps to its last character.
      int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
      URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
      // Only the first span at that offset is used. Returning true consumes the event, so the base
      // class never also opens the link.
      if (links.length != 0) {
        new FeedArticleAsyncTask(mActivity).execute(links[0].getURL());
        return true;
      }
    }
    return super.onTouchEvent(widget, buffer, event);
  }
}
