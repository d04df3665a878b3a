/*
 * Builds HTML pages shaped like Wikipedia's date pages and articles and writes them under a folder
 * laid out as host/wiki/name, which is the path WikiServer maps a request onto. writeDefault puts
 * section, link and day together into today's English date page, then adds one article page and
 * the PNG image that the article points to. waitFor and settle advance Robolectric's main looper
 * clock until the app's posted work has run, and titles flattens loaded feed rows for assertions.
 */
package no.velmeren.onthisdayfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import no.velmeren.onthisdayfree.Feed.FeedItem;

/**
 * Test help: pages in the form the app reads, written for the WikiServer stand-in, and a wait for
 * the app's background tasks.
 */
public class WikiPages {
    /**
     * The first Events row links here, and writeDefault also writes a page under this name, so the
     * link resolves to a file.
     */
    public static final String ARTICLE = "Apollo_11";
    /**
     * The article's img uses the protocol-relative src //upload.wikimedia.org + IMAGE, and the PNG
     * is copied to that same path under root.
     */
    public static final String IMAGE = "/wikipedia/commons/a/ab/Moon.png/220px-Moon.png";

    /** The English page name of the day daysBack days before today, as "March_5". */
    public static String day(int daysBack) {
        // cal.add rolls across month ends, so day(1) run on March 1 gives February_28, or
        // February_29 in a leap year.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysBack);
        // Locale.US keeps the month names English whatever the JVM locale is, and d has no leading
        // zero, so the 5th gives March_5.
        return new SimpleDateFormat("MMMM_d", Locale.US).format(cal.getTime());
    }

    /**
     * The span's id and its text are both id, and each row becomes one li, so no rows gives an
     * empty ul; nothing is escaped, so rows may carry markup from link().
     */
    public static String section(String id, String... rows) {
        StringBuilder html = new StringBuilder("<h2><span class=\"mw-headline\" id=\"" + id + "\">"
                + id + "</span></h2>\n<ul>\n");
        for (String row : rows) {
            html.append("<li>").append(row).append("</li>\n");
        }
        return html.append("</ul>\n").toString();
    }

    /**
     * The title is used as both attribute and text without escaping, so it must hold no double
     * quote.
     */
    public static String link(String page, String title) {
        return "<a href=\"/wiki/" + page + "\" title=\"" + title + "\">" + title + "</a>";
    }

    /** Writes page under root/host/wiki/name. */
    public static File write(File root, String host, String name, String html) throws Exception {
        // A name holding a slash gives subfolders.
        File file = new File(root, host + "/wiki/" + name);
        file.getParentFile().mkdirs();
        // Files.write replaces an existing file, so a test can rewrite a page.
        Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Today's English page with three sections, the article page and its image. */
    public static void writeDefault(File root) throws Exception {
        write(root, "en.wikipedia.org", day(0), "<html><body><p>Intro</p>\n"
                + section("Events",
                        link("1969", "1969") + " &ndash; " + link(ARTICLE, "Apollo 11")
                                + " lands on the Moon.",
                        link("1066", "1066") + " &ndash; The Battle of Hastings is fought.",
                        link("1999", "1999") + " &ndash; The millennium bug is feared.")
                + section("Births", link("1879", "1879") + " &ndash; Albert Einstein, physicist")
                + section("Deaths", link("1955", "1955") + " &ndash; Alexander Fleming, biologist")
                + "</body></html>");
        write(root, "en.wikipedia.org", ARTICLE, "<html><body><table><tr><td>Infobox</td></tr>"
                + "</table><p>Apollo 11 was the first crewed Moon landing.[1] It flew in 1969.[2]</p>"
                + "<img alt=\"\" src=\"//upload.wikimedia.org" + IMAGE + "\"></body></html>");
        File image = new File(root, "upload.wikimedia.org" + IMAGE);
        image.getParentFile().mkdirs();
        // Files.copy fails if the target already exists, so writeDefault runs once per root; the
        // source path is relative, so the working directory must be the module folder.
        Files.copy(Paths.get("src/main/res/drawable/ic_event_event.png"), image.toPath());
    }

    /**
     * Runs the main looper, its clock and so its animations on, until the condition holds, for ten
     * seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // On timeout the loop simply ends and no error is raised, so the caller must check the
        // condition itself.
        long end = System.currentTimeMillis() + 10000;
        // Runs the tasks already due first, so a condition that they meet returns at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The real sleep lets other threads progress, then idleFor moves the looper clock 50
            // ms and runs what they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The rows' titles, in order. */
    public static List<String> titles(List<FeedItem> items) {
        List<String> titles = new ArrayList<>();
        for (FeedItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Runs the main looper for a second of its clock: layout passes and animations end. */
    public static void settle() {
        // Moves the clock one second in a single step and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
