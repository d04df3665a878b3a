/*
 * Turns a century number into an ordinal title such as "21st century" and pairs it with that
 * century's feed items. Ordering reads the number back out of the formatted title, so titles sort
 * by number.
 */
package no.velmeren.onthisdayfree.Feed;

import java.util.ArrayList;

public class Century implements Comparable<Century> {
  private String mTitle;
  private ArrayList<FeedItem> mEvents;

  Century(String title, ArrayList<FeedItem> events) {
    mTitle = buildTitle(title);
    mEvents = events;
  }

  /**
   * The suffix comes from the last digit, except that "11", "12" and "13" take "th". For example
   * "21" gives "21st century", "12" gives "12th century" and "3" gives "3rd century". An empty
   * title makes charAt throw.
   */
  private String buildTitle(String title) {
    String suffix;
    if (!(title.equals("11") || title.equals("12") || title.equals("13"))) {
      char last = title.charAt(title.length() - 1);
      switch (last) {
        case '1':
          suffix = "st";
          break;
        case '2':
          suffix = "nd";
          break;
        case '3':
          suffix = "rd";
          break;
        default:
          suffix = "th";
          break;
      }
    } else
      suffix = "th";
    return title + suffix + " century";
  }

  private String getSuffix(String title) {
    return "";
  }

  public String getTitle() {
    return mTitle;
  }

  public ArrayList<FeedItem> getEvents() {
    return mEvents;
  }

  /**
   * The order is numeric, not alphabetical: "5th century" against "21st century" gives 5 - 21 =
   * -16, so the 5th comes first. A title that does not start with a digit makes parseInt throw.
   */
  @Override
  public int compareTo(Century century) {
    // By the century's number, the title's leading digits.
    return Integer.parseInt(getTitle().replaceFirst("\\D.*", ""))
        - Integer.parseInt(century.getTitle().replaceFirst("\\D.*", ""));
  }
}
