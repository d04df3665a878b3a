/*
 * Feeds an expandable list whose groups are centuries and whose children are feed items, binding
 * each item's year, text, event-type icon and link row. At most one child is expanded at a time:
 * its group and child positions live in two fields, clicks on a child move or clear them, and
 * every rebind expands or collapses the detail view to match. Row and group views are inflated
 * once and then reused.
 */
package no.velmeren.onthisdayfree.Feed;

import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import no.velmeren.onthisdayfree.R;

public class FeedExpandableAdapter extends BaseExpandableListAdapter {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = FeedExpandableAdapter.class.getSimpleName();

	private ActionBarActivity mActivity;
	private ArrayList<Century> mCenturies;
	private LayoutInflater mInflater;

	/**
	 * Position of the expanded child; -1 in both fields means none is open.
	 */
	private int mGroupExpanded = -1;
	private int mChildExpanded = -1;

	public FeedExpandableAdapter(ActionBarActivity activity, ArrayList<Century> centuries) {
		this.mActivity = activity;
		this.mCenturies = centuries;
		
		mInflater = activity.getLayoutInflater();
	}

	public ArrayList<Century> getDataset() {
		return mCenturies;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mCenturies.get(groupPosition).getEvents().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are not unique here; hasStableIds returns false, so the list does not rely on them.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {
		final FeedItem feedItem = (FeedItem) getChild(groupPosition, childPosition);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feed_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		LinearLayout expandedView = (LinearLayout) convertView.findViewById(R.id.expanded_view);
		TextView articles = (TextView) convertView.findViewById(R.id.articles);
		ImageView eventType = (ImageView) convertView.findViewById(R.id.eventType);

		title.setText(feedItem.getTitle());
		content.setText(feedItem.getContent());
		
		// Types 0, 1 and 2 match the parser's event-type index when exactly three kinds are
		// selected; any other value, such as -1, clears the icon.
		if (feedItem.getEventType() == 0) {
			eventType.setImageResource(R.drawable.ic_event_event);
		} else if (feedItem.getEventType() == 1) {
			eventType.setImageResource(R.drawable.ic_event_birth);
		} else if (feedItem.getEventType() == 2) {
			eventType.setImageResource(R.drawable.ic_event_death);
		} else {
			eventType.setImageResource(0);
		}

		if (feedItem.getSpannedLinks() != null) {
			articles.setText(feedItem.getSpannedLinks());
			articles.setMovementMethod(FeedLinkMovementMethod.getInstance(mActivity));
		}
		
		// Reused row views keep their old state, so the detail view is explicitly expanded or
		// collapsed on every bind.
		if (groupPosition == mGroupExpanded && childPosition == mChildExpanded) {
			FeedItemAnimation.expand(expandedView);
		} else {
			FeedItemAnimation.collapse(expandedView);
		}

		// Listeners are set anew on each bind because a reused view must capture this row's item
		// and positions, not those it was last bound to.
		convertView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				new ShareActivity(mActivity, feedItem);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				if (mChildExpanded >= 0) {
					notifyDataSetChanged();
				}
				
				// Clicking the open row closes it, with both fields back to -1; clicking any other
				// row makes it the only open one, and the rebind collapses the previous one.
				if (mGroupExpanded == groupPosition && mChildExpanded == childPosition) {
					mGroupExpanded = -1;
					mChildExpanded = -1;
					notifyDataSetChanged();
				} else {
					mGroupExpanded = groupPosition;
					mChildExpanded = childPosition;
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mCenturies.get(groupPosition).getEvents().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCenturies.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mCenturies.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.century_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);

		Century century = (Century) getGroup(groupPosition);
		title.setText(century.getTitle());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
}
