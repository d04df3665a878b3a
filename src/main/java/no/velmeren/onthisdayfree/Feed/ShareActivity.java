/*
 * Opens the system share chooser from its constructor with a plain-text message built from a feed
 * item: the subject is a string resource followed by the year, and the text is "year - content".
 */
package no.velmeren.onthisdayfree.Feed;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import no.velmeren.onthisdayfree.R;

public class ShareActivity {

	public ShareActivity(ActionBarActivity activity, FeedItem data) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, 
				activity.getResources().getString(R.string.sliding_item_share_title) + " " + data.getTitle());
		sharingIntent.putExtra(Intent.EXTRA_TEXT, 
				data.getTitle() + " - " + data.getContent());

		activity.startActivity(Intent.createChooser(sharingIntent, 
				activity.getResources().getText(R.string.sliding_item_share_to)));
	}
}
