/*
 * Each test starts MainActivity on a WikiServer rooted in a fresh temporary folder. It then drives
 * FeedParser, Century, Feed and FeedArticleAsyncTask directly and reads the results from the two
 * adapters' datasets or from the sliding preview panel. start() writes no pages, so the activity's
 * own first download finds nothing, and the first test relies on that. DAY mixes three sections
 * with rows out of year order, plus a row with no plain year, so sorting, dropping and century
 * grouping are all checked on one page.
 */
package no.velmeren.onthisdayfree.Feed;

import static no.velmeren.onthisdayfree.WikiPages.link;
import static no.velmeren.onthisdayfree.WikiPages.section;
import static no.velmeren.onthisdayfree.WikiPages.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.velmeren.onthisdayfree.MainActivity;
import no.velmeren.onthisdayfree.R;
import no.velmeren.onthisdayfree.SlidingView;
import no.velmeren.onthisdayfree.WikiPages;
import wikipedia.WikiServer;

/** The rules that the app's features rest on: parsing a day page and an article page, and the day's address. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    private static final String PREFIX = "http://en.wikipedia.org";
    /**
     * Years by section: Events 1969, c. 500 BC, 79; Births 2001, 1066; Deaths 1999. Sorted, they
     * give 79, 1066, 1969, 1999, 2001, with the c. 500 BC row expected to be left out.
     */
    private static final String DAY = "<p>Intro</p>"
            + section("Events", link("1969", "1969") + " &ndash; " + link("Apollo_11", "Apollo 11") + " lands.",
                    "c. 500 BC &ndash; No year to sort by.",
                    "79 &ndash; Vesuvius erupts.")
            + section("Births", "2001 &ndash; Someone is born.", "1066 &ndash; Another is born.")
            + section("Deaths", "1999 &ndash; Someone dies.");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WikiServer mServer;
    private MainActivity mActivity;
    private Feed mFeed;

    @Before
    public void start() throws Exception {
        mServer = new WikiServer(folder.getRoot());
        mServer.useAsProxy();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mFeed = mActivity.getFeed();
        WikiPages.settle();
    }

    @After
    public void stop() throws Exception {
        mServer.close();
    }

    @Test
    public void failedDownloadLeavesListsEmptyAndSpinnerOff() throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_refresh_layout);
        // With no pages written, the start-up download has nothing to fetch, yet the spinner must
        // still stop and both lists must stay empty.
        WikiPages.waitFor(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
        assertTrue(mFeed.getFeedAdapter().getDataset().isEmpty());
        assertTrue(mFeed.getFeedExpAdapter().getDataset().isEmpty());
    }

    @Test
    public void parserSortsRowsOfAllSectionsByYearWithLinksAndTypes() {
        parse(DAY, "Events", "Births", "Deaths");
        List<FeedItem> items = mFeed.getFeedAdapter().getDataset();
        assertEquals(Arrays.asList("79", "1066", "1969", "1999", "2001"), titles(items));
        FeedItem apollo = items.get(2);
        assertEquals("Apollo 11 lands.", apollo.getContent());
        assertArrayEquals(new String[][] {{"1969", PREFIX + "/wiki/1969"}, {"Apollo 11", PREFIX + "/wiki/Apollo_11"}},
                apollo.getLinks());
        // Types follow each row's section: Events 0, Births 1, Deaths 2. So the rows 79, 1066,
        // 1969, 1999, 2001 give 0, 1, 0, 2, 1.
        assertEquals(Arrays.asList(0, 1, 0, 2, 1), types(items));

        parse(DAY, "Births");
        // With only one section asked for, every row gets type -1 instead of its section's index.
        assertEquals(Arrays.asList(-1, -1), types(mFeed.getFeedAdapter().getDataset()));
    }

    @Test
    public void parserGroupsCenturiesAndAppliesReverse() {
        parse(DAY, "Events", "Births", "Deaths");
        // Centuries come from the year: 79 falls in the 1st, 1066 in the 11th, 1969 and 1999 in
        // the 20th, and 2001 in the 21st. Centuries with no rows get no group.
        assertEquals(Arrays.asList("1st century", "11th century", "20th century", "21st century"), centuries());
        // Index 2 is the 20th century, holding 1969 and 1999 in year order.
        assertEquals(Arrays.asList("1969", "1999"), titles(mFeed.getFeedExpAdapter().getDataset().get(2).getEvents()));

        // The preference is read at parse time, so the next parse reverses both the flat rows and
        // the order of the centuries.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("settings_reverse", true).apply();
        parse(DAY, "Events", "Births", "Deaths");
        assertEquals(Arrays.asList("2001", "1999", "1969", "1066", "79"), titles(mFeed.getFeedAdapter().getDataset()));
        assertEquals(Arrays.asList("21st century", "20th century", "11th century", "1st century"), centuries());
    }

    @Test
    public void unknownSectionEmptiesBothLists() {
        parse(DAY, "Events");
        // A section name the page lacks replaces the earlier rows instead of leaving them in
        // place.
        parse(DAY, "Nope");
        assertTrue(mFeed.getFeedAdapter().getDataset().isEmpty());
        assertTrue(mFeed.getFeedExpAdapter().getDataset().isEmpty());
    }

    @Test
    public void centuryTitlesTakeTheirEnglishSuffix() {
        // 11, 12 and 13 take th, while 21, 22 and 23 go back to st, nd and rd.
        String[] numbers = {"1", "2", "3", "4", "11", "12", "13", "21", "22", "23"};
        String[] suffixes = {"st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i] + suffixes[i] + " century", new Century(numbers[i], new ArrayList<>()).getTitle());
        }
    }

    @Test
    public void addressFollowsLanguageAndDaysBack() {
        // Language index 1 selects no.wikipedia.org and date 1 goes one day back. The page name
        // uses the Norwegian day and month pattern.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putInt("settings_language", 1).putInt("settings_date", 1).apply();
        mFeed.getFeed();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        assertEquals("http://no.wikipedia.org/wiki/"
                + yesterday.format(DateTimeFormatter.ofPattern("d._MMMM", new Locale("no", "NB")))
                + "?action=history", mFeed.getAuthors());
        // getDate keeps the English month-first form whatever the chosen language.
        assertEquals(yesterday.format(DateTimeFormatter.ofPattern("MMMM d", Locale.US)), mFeed.getDate());
    }

    @Test
    public void articlePreviewTakesTheFirstParagraphOrSaysNotFound() throws Exception {
        File root = folder.getRoot();
        // The [note 1] marker is expected to disappear and only the first paragraph to be kept. A
        // page without a <p>, and a page never written, both give the not-found text.
        WikiPages.write(root, "en.wikipedia.org", "Plain", "<p>Plain lead[note 1] text.</p><p>More.</p>");
        WikiPages.write(root, "en.wikipedia.org", "Empty", "<div>No paragraph</div>");
        assertEquals("Plain lead text.", preview(PREFIX + "/wiki/Plain"));
        assertEquals(mActivity.getString(R.string.article_preview_not_found), preview(PREFIX + "/wiki/Empty"));
        assertEquals(mActivity.getString(R.string.article_preview_not_found), preview(PREFIX + "/wiki/Missing"));
        // Waiting for the instance to clear keeps the slide-out animation from outliving the test.
        mActivity.onBackPressed();
        WikiPages.waitFor(() -> SlidingView.getInstance() == null);
    }

    /**
     * Waits until the preview holds two children, then reads the second, which carries either the
     * lead text or the not-found message.
     */
    private String preview(String url) throws Exception {
        new FeedArticleAsyncTask(mActivity).execute(url);
        ViewGroup preview = (ViewGroup) SlidingView.getInstance().getChildView().findViewById(R.id.article_preview);
        WikiPages.waitFor(() -> preview.getChildCount() == 2);
        return ((TextView) preview.getChildAt(1)).getText().toString();
    }

    private void parse(String html, String... sections) {
        // Constructing FeedParser is enough to parse the page and fill both of the feed's
        // adapters; nothing else is called on it.
        new FeedParser(mActivity, mFeed, html, new ArrayList<>(Arrays.asList(sections)), PREFIX);
    }

    private List<String> centuries() {
        List<String> titles = new ArrayList<>();
        for (Century century : mFeed.getFeedExpAdapter().getDataset()) {
            titles.add(century.getTitle());
        }
        return titles;
    }

    private static List<Integer> types(List<FeedItem> items) {
        List<Integer> types = new ArrayList<>();
        for (FeedItem item : items) {
            types.add(item.getEventType());
        }
        return types;
    }
}
