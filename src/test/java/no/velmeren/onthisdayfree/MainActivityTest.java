/*
 * Before each test, WikiPages.writeDefault fills a temporary folder and a WikiServer over it is
 * set up as proxy. After each test, IabHelper's owned item is cleared. start() builds a fresh
 * MainActivity, waits for the refresh spinner to stop, then settles. Tests of saved choices call
 * start() again within the same test, since shared preferences carry over. Rows are reached
 * through the RecyclerView's view holders, centuries through the ExpandableListView, and the
 * article panel through SlidingView's static instance.
 */
package no.velmeren.onthisdayfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import no.velmeren.onthisdayfree.Billing.IabHelper;
import no.velmeren.onthisdayfree.Feed.Century;
import no.velmeren.onthisdayfree.Feed.FeedAdapter;
import no.velmeren.onthisdayfree.Feed.FeedExpandableAdapter;
import no.velmeren.onthisdayfree.NavigationDrawer.SupportDialog;
import wikipedia.WikiServer;

/** The app's features, each from its start, on pages served by the WikiServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * day(0) names the day page the app loads at start, with words joined by underscores, as the
     * title check shows.
     */
    private static final String DAY_URL = "http://en.wikipedia.org/wiki/" + WikiPages.day(0);
    private static final String ARTICLE_URL = "http://en.wikipedia.org/wiki/" + WikiPages.ARTICLE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File mRoot;
    private WikiServer mServer;

    @Before
    public void serve() throws Exception {
        mRoot = folder.getRoot();
        WikiPages.writeDefault(mRoot);
        mServer = new WikiServer(mRoot);
        mServer.useAsProxy();
    }

    @After
    public void stop() throws Exception {
        mServer.close();
        // The owned item is set through a static call, so it is cleared here or the next test
        // would start as a paying user.
        IabHelper.setOwnedSkuForTest(null);
    }

    @Test
    public void startShowsTodaysRowsWithToolbarToggleAndBanner() throws Exception {
        MainActivity activity = start();
        assertEquals(WikiPages.day(0).replace('_', ' '), activity.getSupportActionBar().getTitle());
        assertNotNull(toolbar(activity).getNavigationIcon());
        TextView banner = (TextView) activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getText().length() > 0);
        // first_run is read with a default of true, so reading false proves the start-up wrote it.
        assertFalse(prefs(activity).getBoolean("first_run", true));
        assertEquals(Arrays.asList("1066", "1969", "1999"), titles(activity));
        // Three children means the RecyclerView laid out every row, not just that the dataset
        // holds them.
        assertEquals(3, list(activity).getChildCount());
        assertFalse(refresh(activity).isRefreshing());
    }

    @Test
    public void tapExpandsRowMovesAndCollapses() throws Exception {
        MainActivity activity = start();
        // Only one row stays open: opening row 1 closes row 0, and tapping an open row closes it.
        tapRow(activity, 0);
        assertEquals(View.VISIBLE, expanded(activity, 0));
        tapRow(activity, 1);
        assertEquals(View.GONE, expanded(activity, 0));
        assertEquals(View.VISIBLE, expanded(activity, 1));
        tapRow(activity, 1);
        assertEquals(View.GONE, expanded(activity, 1));
    }

    @Test
    public void shareSendsTitleAndContentAsPlainText() throws Exception {
        MainActivity activity = start();
        tapRow(activity, 0);
        row(activity, 0).findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Shared text is the year, a spaced hyphen, then the row's content.
        assertEquals("1066 - The Battle of Hastings is fought.",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sortReversesBothListsAndTheNextParse() throws Exception {
        MainActivity activity = start();
        // Sort stores settings_reverse and reorders the loaded rows. The centuries reverse too, so
        // the 20th century comes first, and it starts with 1999.
        toolbar(activity).getMenu().performIdentifierAction(R.id.sort, 0);
        assertTrue(prefs(activity).getBoolean("settings_reverse", false));
        assertEquals(Arrays.asList("1999", "1969", "1066"), titles(activity));
        List<Century> centuries = expAdapter(activity).getDataset();
        assertEquals("20th century", centuries.get(0).getTitle());
        assertEquals("1999", centuries.get(0).getEvents().get(0).getTitle());

        // A new activity reads the saved flag, so the reversed order holds after a restart.
        activity = start();
        assertEquals(Arrays.asList("1999", "1969", "1066"), titles(activity));
    }

    @Test
    public void authorsOpensTheDayPagesHistory() throws Exception {
        MainActivity activity = start();
        toolbar(activity).getMenu().performIdentifierAction(R.id.authors, 0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DAY_URL + "?action=history", browser.getDataString());
    }

    @Test
    public void groupSwapsToCenturiesWhoseRowsExpandAndHoldsAtNextStart() throws Exception {
        MainActivity activity = start();
        // The Group row's click ticks its checkbox, stores settings_group and swaps the
        // RecyclerView for the ExpandableListView.
        activity.findViewById(R.id.drawer_item_group).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.drawer_item_group_checkbox)).isChecked());
        assertTrue(prefs(activity).getBoolean("settings_group", false));
        assertEquals(View.GONE, list(activity).getVisibility());
        ExpandableListView centuries = expList(activity);
        assertEquals(View.VISIBLE, centuries.getVisibility());
        assertEquals("11th century", ((Century) expAdapter(activity).getGroup(0)).getTitle());
        assertEquals("20th century", ((Century) expAdapter(activity).getGroup(1)).getTitle());

        // Rows: 11th century, 1066, 20th century, 1969, 1999. The same child index in another
        // century is another row.
        centuries.expandGroup(0);
        centuries.expandGroup(1);
        // Waits until both groups are laid out: two century headers and three years.
        WikiPages.waitFor(() -> centuries.getChildCount() == 5);
        centuries.getChildAt(1).performClick();
        WikiPages.settle();
        assertEquals(View.VISIBLE, centuries.getChildAt(1).findViewById(R.id.expanded_view).getVisibility());
        centuries.getChildAt(3).performClick();
        WikiPages.settle();
        // 1066 closing shows that opening a row in one century closes the open row in another.
        assertEquals(View.GONE, centuries.getChildAt(1).findViewById(R.id.expanded_view).getVisibility());
        assertEquals(View.VISIBLE, centuries.getChildAt(3).findViewById(R.id.expanded_view).getVisibility());

        activity = start();
        assertEquals(View.GONE, list(activity).getVisibility());
        assertEquals(View.VISIBLE, expList(activity).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.drawer_item_group_checkbox)).isChecked());
    }

    @Test
    public void languageReloadsFromThatWikipedia() throws Exception {
        // Built with the Norwegian locale so it matches the page name the app asks
        // no.wikipedia.org for. The section is titled Historie, which the Norwegian page is
        // expected to use.
        String page = LocalDate.now().format(DateTimeFormatter.ofPattern("d._MMMM", new Locale("no", "NB")));
        WikiPages.write(mRoot, "no.wikipedia.org", page,
                WikiPages.section("Historie", "1905 &ndash; Norge blir selvstendig."));
        MainActivity activity = start();
        AlertDialog dialog = choose(activity, R.id.drawer_item_language);
        // Item 1 is Norsk, matching the settings_language value 1 checked below.
        assertEquals("Norsk", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        waitForFeed(activity);
        assertEquals(1, prefs(activity).getInt("settings_language", 0));
        assertEquals(Arrays.asList("1905"), titles(activity));
    }

    @Test
    public void eventKindAllLoadsThreeSectionsWithTypeIcons() throws Exception {
        MainActivity activity = start();
        AlertDialog dialog = choose(activity, R.id.drawer_item_events);
        // Item 3 of the event-kind list loads all three sections, and its index is stored as
        // settings_events.
        shadowOf(dialog).clickOnItem(3);
        waitForFeed(activity);
        assertEquals(3, prefs(activity).getInt("settings_events", 0));
        assertEquals(Arrays.asList("1066", "1879", "1955", "1969", "1999"), titles(activity));
        // Row 1 is 1879, a Births row of type 1. With several sections loaded, each row carries a
        // type icon.
        assertEquals(1, adapter(activity).getDataset().get(1).getEventType());
        // Waits for five laid-out rows because row 2's view holder must exist before its icon can
        // be read.
        WikiPages.waitFor(() -> list(activity).getChildCount() == 5);
        assertNotNull(((ImageView) row(activity, 2).findViewById(R.id.eventType)).getDrawable());
    }

    @Test
    public void dateReloadsTheDayChosenBack() throws Exception {
        // The page one day back holds a single event, so seeing it proves that page was the one
        // loaded.
        WikiPages.write(mRoot, "en.wikipedia.org", WikiPages.day(1),
                WikiPages.section("Events", "2000 &ndash; Yesterday's event."));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForFeed(main.get());
        choose(main.get(), R.id.drawer_item_date);
        // Turned while the dialog shows: the framework re-creates both.
        MainActivity activity = main.recreate().get();
        waitForFeed(activity);
        // After re-creation the dialog is the latest one shown. Item 1, one day back, must still
        // reload the new activity.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitForFeed(activity);
        assertEquals(Arrays.asList("2000"), titles(activity));
    }

    @Test
    public void drawerTitlesToolbarWithAppNameWhileOpen() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opening without animation lets the title change be checked at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(WikiPages.day(0).replace('_', ' '), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.drawer_item_about).performClick();
        WikiPages.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.about_text), shadowOf(dialog).getMessage());
    }

    @Test
    public void supportPurchaseRemovesAdsOnlyOncePaid() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForFeed(main.get());
        // Support starts SupportDialog as an activity, so the test takes the started intent and
        // builds that activity from it.
        main.get().findViewById(R.id.drawer_item_support).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SupportDialog.class.getName(), intent.getComponent().getClassName());

        SupportDialog support = Robolectric.buildActivity(SupportDialog.class, intent).setup().get();
        // With nothing owned, the click leaves settings_ads on and the screen open.
        support.findViewById(R.id.btn_remove_ads).performClick();
        assertTrue(prefs(support).getBoolean("settings_ads", true));
        assertFalse(support.isFinishing());

        // Once the no-ads item counts as owned, the same click turns ads off, shows the toast and
        // finishes the screen.
        IabHelper.setOwnedSkuForTest(SupportDialog.NOADS_SKU);
        support.findViewById(R.id.btn_remove_ads).performClick();
        assertFalse(prefs(support).getBoolean("settings_ads", true));
        assertEquals(support.getString(R.string.dialog_support_remove_ads_toast),
                ShadowToast.getTextOfLatestToast());
        assertTrue(support.isFinishing());

        // Pausing and resuming the running activity is enough to hide its banner. A fresh start
        // also hides the support row.
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.adView).getVisibility());
        MainActivity restarted = start();
        assertEquals(View.GONE, restarted.findViewById(R.id.drawer_item_support).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.adView).getVisibility());
        // Reopened with ads off, SupportDialog hides its remove-ads button.
        support = Robolectric.buildActivity(SupportDialog.class, intent).setup().get();
        assertEquals(View.GONE, support.findViewById(R.id.btn_remove_ads).getVisibility());
    }

    @Test
    public void firstRunTurnsAdsOffWhenTheNoAdsItemIsOwned() throws Exception {
        // Set before start, so the start-up check finds the item already owned.
        IabHelper.setOwnedSkuForTest(SupportDialog.NOADS_SKU);
        MainActivity activity = start();
        assertFalse(prefs(activity).getBoolean("settings_ads", true));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void linkTapShowsArticlePreview() throws Exception {
        MainActivity activity = start();
        View preview = openPreview(activity);
        TextView lead = (TextView) ((ViewGroup) preview.findViewById(R.id.article_preview)).getChildAt(1);
        // The lead is the article's first paragraph. The image arrives separately, so the test
        // waits for it to become visible.
        assertEquals("Apollo 11 was the first crewed Moon landing. It flew in 1969.", lead.getText().toString());
        ImageView image = (ImageView) preview.findViewById(R.id.article_preview_image);
        WikiPages.waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertNotNull(image.getDrawable());

        preview.findViewById(R.id.btn_authors).performClick();
        assertEquals(ARTICLE_URL + "?action=history", shadowOf(activity).getNextStartedActivity().getDataString());
        image.performClick();
        assertEquals("https://en.wikipedia.org/wiki/File:Moon.png",
                shadowOf(activity).getNextStartedActivity().getDataString());
        closePanel(activity);
    }

    @Test
    public void readMoreOpensArticleInWebViewWithWebBackAndBackKeyClosesIt() throws Exception {
        MainActivity activity = start();
        openPreview(activity).findViewById(R.id.btn_read_more).performClick();
        WikiPages.waitFor(() -> SlidingView.getInstance() != null
                && SlidingView.getInstance().getChildView() instanceof WebView);
        WebView web = (WebView) SlidingView.getInstance().getChildView();
        assertEquals(ARTICLE_URL, shadowOf(web).getLastLoadedUrl());
        // Item 0 of the toolbar menu is the web back action, visible only while the WebView panel
        // is open.
        assertTrue(toolbar(activity).getMenu().getItem(0).isVisible());
        // canGoBack is forced to true so the web back action has history to use; exactly one
        // goBack call is expected.
        shadowOf(web).setCanGoBack(true);
        toolbar(activity).getMenu().performIdentifierAction(R.id.web_back, 0);
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        closePanel(activity);
        assertFalse(toolbar(activity).getMenu().getItem(0).isVisible());
        // With no panel left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Each call builds a separate activity, and preferences written by an earlier one are read by
     * the next.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForFeed(activity);
        return activity;
    }

    private static void waitForFeed(MainActivity activity) throws Exception {
        // The spinner stopping marks the end of a download; settle then lets the work that follows
        // it run.
        WikiPages.waitFor(() -> !refresh(activity).isRefreshing());
        WikiPages.settle();
    }

    private static View openPreview(MainActivity activity) throws Exception {
        tapRow(activity, 1);
        TextView articles = (TextView) row(activity, 1).findViewById(R.id.articles);
        Spanned text = (Spanned) articles.getText();
        int start = 0;
        // Finds where the article's link starts in row 1's text. If several spans point there, the
        // last one wins.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (span.getURL().equals(ARTICLE_URL)) {
                start = text.getSpanStart(span);
            }
        }
        Layout layout = articles.getLayout();
        // Aims one character into the link and one pixel below its line top, adding the same
        // padding the movement method subtracts, so the point lands inside the link.
        float x = articles.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start + 1);
        float y = articles.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(start)) + 1;
        // FeedLinkMovementMethod acts on the UP; the DOWN before it completes the gesture as a
        // real tap would.
        articles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        articles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.feed_content);
        WikiPages.waitFor(() -> content.findViewById(R.id.article_preview_buttons) != null
                && content.findViewById(R.id.article_preview_buttons).getVisibility() == View.VISIBLE);
        return SlidingView.getInstance().getChildView();
    }

    private static void closePanel(MainActivity activity) throws Exception {
        activity.onBackPressed();
        // Waits for the slide-out to end and clear the instance, then checks the preview has left
        // the view tree.
        WikiPages.waitFor(() -> SlidingView.getInstance() == null);
        assertNull(activity.findViewById(R.id.article_preview));
    }

    private static AlertDialog choose(MainActivity activity, int drawerItem) throws Exception {
        activity.findViewById(drawerItem).performClick();
        WikiPages.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tapRow(MainActivity activity, int position) throws Exception {
        row(activity, position).performClick();
        WikiPages.settle();
    }

    private static View row(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so callers must
        // wait for the row to exist first.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int expanded(MainActivity activity, int position) {
        return row(activity, position).findViewById(R.id.expanded_view).getVisibility();
    }

    private static List<String> titles(MainActivity activity) {
        return WikiPages.titles(adapter(activity).getDataset());
    }

    private static SharedPreferences prefs(android.content.Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Toolbar toolbar(MainActivity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.feed_list);
    }

    private static FeedAdapter adapter(MainActivity activity) {
        return (FeedAdapter) list(activity).getAdapter();
    }

    private static ExpandableListView expList(MainActivity activity) {
        return (ExpandableListView) activity.findViewById(R.id.exp_feed_list);
    }

    private static FeedExpandableAdapter expAdapter(MainActivity activity) {
        return (FeedExpandableAdapter) expList(activity).getExpandableListAdapter();
    }

    private static SwipeRefreshLayout refresh(MainActivity activity) {
        return (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
    }
}
