/*
 * Holds one event's year, text, link list and type, and turns the links into a clickable spanned
 * row when built. The links are written as HTML anchors separated by "|", parsed with
 * Html.fromHtml, and each resulting URL span is paired with an underline span that turns
 * underlining off; compareTo orders items by numeric year.
 */
package no.velmeren.onthisdayfree.Feed;

import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class FeedItem implements Comparable<FeedItem> {

	private String mTitle;
	private String mContent;
	/**
	 * Each entry is {label, absolute URL}, as built by FeedParser.getLinks.
	 */
	private String[][] mLinks;
	private Spanned mSpannedLinks;
	private int mEventType;

	public FeedItem(String title, String content, String[][] links, int eventType) {
		this.mTitle = title;
		this.mContent = content;
		this.mLinks = links;
		this.mEventType = eventType;

		setSpannedLinks();
	}

	private void setSpannedLinks() {
		StringBuilder htmlText = new StringBuilder();

		for (int i = 0; i < mLinks.length; i++) {
			htmlText.append("<a href=\"" + mLinks[i][1] + "\">" + mLinks[i][0] + "</a>&nbsp;|&nbsp;");
		}

		/* Strip the trailing separator, if any links were added */
		if (htmlText.length() > 0) {
			htmlText.replace(htmlText.length() - 7, htmlText.length(), "");
		}
		mSpannedLinks = Html.fromHtml(htmlText.toString());

		for (URLSpan u: mSpannedLinks.getSpans(0, mSpannedLinks.length(), URLSpan.class)) { 
			((Spannable) mSpannedLinks).setSpan(new UnderlineSpan() {
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false); 
				}
			}, mSpannedLinks.getSpanStart(u), mSpannedLinks.getSpanEnd(u), 0);
		}
	}

	public String getTitle() {
		return mTitle.toString();
	}

	public String getContent() {
		return mContent.toString();
	}

	public String[][] getLinks() {
		return mLinks;
	}

	public int getEventType() {
		return mEventType;
	}
	
	public Spanned getSpannedLinks() {
		return mSpannedLinks;
	}

	@Override
	public int compareTo(FeedItem feedItem) {
		// Titles must parse as integers or this throws; for "1969" against "1066" the result is
		// 903, placing 1969 later.
		int year = Integer.parseInt(this.getTitle());
		int nextYear = Integer.parseInt(feedItem.getTitle());
		return year - nextYear;
	}
}
