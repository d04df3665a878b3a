/*
 * Shows feed items in a RecyclerView in which at most one row is expanded at a time. A click on a
 * row records that row's adapter position in mExpanded and notifies the old and new rows. On
 * rebind, each row opens or closes its detail area by comparing its position with mExpanded.
 * Binding also fills in the text, the links, the event-type icon and a share button for the item.
 */
package no.velmeren.onthisdayfree.Feed;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import no.velmeren.onthisdayfree.R;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {
  private static final String LOG_TAG = "FeedAdapter";
  private ActionBarActivity mActivity;
  private RecyclerView mFeedRecView;
  private ArrayList<FeedItem> mDataset;
  /**
   * Adapter position of the single expanded row, or NO_POSITION when no row is expanded.
   */
  private int mExpanded = RecyclerView.NO_POSITION;

  FeedAdapter(ActionBarActivity activity, ArrayList<FeedItem> dataset, RecyclerView feedRecView) {
    mActivity = activity;
    mDataset = dataset;
    mFeedRecView = feedRecView;
  }

  /**
   * This returns the live list the adapter reads from, so callers that change it must also notify
   * the adapter.
   */
  public ArrayList<FeedItem> getDataset() {
    return mDataset;
  }

  @Override
  public FeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater =
        (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View feedItem = inflater.inflate(R.layout.feed_item, parent, false);
    ViewHolder vh = new ViewHolder(feedItem);
    vh.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicking the expanded row collapses it, and clicking any other row moves the expansion
        // there. For example, with row 2 expanded, a click on 2 rebinds 2 and leaves nothing
        // expanded. A click on 5 then rebinds 2 as collapsed and 5 as expanded.
        int newExpanded = mFeedRecView.getChildPosition(v);
        // The old row is always notified first, so it rebinds as collapsed once mExpanded has
        // moved.
        if (mExpanded >= 0)
          notifyItemChanged(mExpanded);
        if (mExpanded == newExpanded) {
          mExpanded = RecyclerView.NO_POSITION;
          notifyItemChanged(newExpanded);
        } else {
          mExpanded = newExpanded;
          notifyItemChanged(mExpanded);
        }
      }
    });
    return vh;
  }

  @Override
  public int getItemCount() {
    return mDataset.size();
  }

  @Override
  public void onBindViewHolder(FeedAdapter.ViewHolder viewHolder, final int position) {
    // Rows whose layout has no title view are left unfilled.
    final FeedItem feedItem = mDataset.get(position);
    if (viewHolder.mTitle != null) {
      viewHolder.mTitle.setText(feedItem.getTitle());
      viewHolder.mContent.setText(feedItem.getContent());
      viewHolder.mArticles.setText(feedItem.getSpannedLinks());
      // Event types 0, 1 and 2 map to the event, birth and death icons. Any other value clears the
      // image, so a recycled row does not keep the previous item's icon.
      if (feedItem.getEventType() == 0)
        viewHolder.mEventType.setImageResource(R.drawable.ic_event_event);
      else if (feedItem.getEventType() == 1)
        viewHolder.mEventType.setImageResource(R.drawable.ic_event_birth);
      else if (feedItem.getEventType() == 2)
        viewHolder.mEventType.setImageResource(R.drawable.ic_event_death);
      else
        viewHolder.mEventType.setImageResource(0);

      viewHolder.mArticles.setMovementMethod(null);
      viewHolder.mArticles.setMovementMethod(FeedLinkMovementMethod.getInstance(mActivity));
      // The expanded state is applied on every bind because views are recycled. Without this, a
      // reused view would keep another row's open or closed state.
      if (position == mExpanded)
        FeedItemAnimation.expand(viewHolder.mExpanded);
      else
        FeedItemAnimation.collapse(viewHolder.mExpanded);

      // The listener is set again on each bind so that it captures this position's item, not the
      // item the recycled view showed before.
      viewHolder.itemView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          new ShareActivity(mActivity, feedItem);
        }
      });
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView mTitle;
    public TextView mContent;
    public LinearLayout mExpanded;
    public TextView mArticles;
    public ImageView mEventType;

    public ViewHolder(View view) {
      super(view);
      mTitle = (TextView) view.findViewById(R.id.title);
      mContent = (TextView) view.findViewById(R.id.content);
      mExpanded = (LinearLayout) view.findViewById(R.id.expanded_view);
      mArticles = (TextView) view.findViewById(R.id.articles);
      mEventType = (ImageView) view.findViewById(R.id.eventType);
    }
  }
}
