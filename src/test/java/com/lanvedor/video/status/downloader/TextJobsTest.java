/*
 * Drives the app's Text section end to end under Robolectric against the content server that the
 * Server rule starts before each test. Each test launches MainActivity through
 * TestSupport.launchMain and switches to section 2. It then taps, scrolls, refreshes or toggles
 * the network, and checks rows, dialogs, toasts, started intents and the counts the server
 * reports. The helpers poll adapters through TestSupport.waitUntil until background loads reach
 * the main looper. Some tests stop the server and bind port 80 themselves, with a silent socket or
 * an HttpServer answering non-JSON, to make a page request fail.
 */
package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvedor.video.status.downloader.model.GSTextStatus;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.SessionManager;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The Text section's jobs, run from the start against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {

    /**
     * Texts the server data puts at known places: SWEET is the latest feed's first row and the
     * Love category's first row new-to-old; SUNSHINE is Love's 11th row old-to-new and the third
     * record of the feed's page 2; NEVER is the latest feed's 11th row.
     */
    private static final String SWEET = "Love is sweet when it is new, sweeter when it is true.";
    private static final String SUNSHINE = "You are my sunshine on a cloudy day.";
    private static final String NEVER = "Never give up, great things take time.";

    /**
     * Before each test the rule starts the server and clears FileProvider's cached roots; the
     * failure tests call server.stop() and server.start() on this same rule.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /**
     * The latest tab opens by default, so its first row, numbered 1, is checked before the shared
     * refresh and paging steps.
     */
    @Test
    public void latestTextsLoadRefreshAndPageOnScroll() {
        MainActivity main = textTab();
        assertEquals("1 " + SWEET, row(rows(main, 10), 0));
        feedRefreshesAndPages(main, "Work hard in silence, let success make the noise.", NEVER);
    }

    /**
     * The latest list must fill before the popular tab is shown, so the later row counts can only
     * come from the popular feed.
     */
    @Test
    public void popularTextsLoadRefreshAndPageOnScroll() {
        MainActivity main = textTab();
        rows(main, 10);
        showTab(main, R.id.navigation_popular_text);
        feedRefreshesAndPages(main, "Only you can make my day.", "Friends forever, no matter the distance.");
    }

    /**
     * With 13 records and 10 per page the dialog lists 2 pages; choosing index 1 loads page 2,
     * whose 3 rows are numbered from 11.
     */
    @Test
    public void goToPageListsThePagesMarksTheCurrentOneAndLoadsTheChosen() {
        MainActivity main = textTab();
        rows(main, 10);
        AlertDialog pages = openPages(main);
        assertEquals(2, pages.getListView().getCount());
        assertEquals("Page 2", pages.getListView().getAdapter().getItem(1));
        choose(pages, 1);
        assertEquals("11 " + NEVER, row(rows(main, 3), 0));
        assertEquals(3, rows(main, 3).getAdapter().getItemCount());
        // Reopening the dialog must mark page 2 (position 1) as the one shown.
        assertEquals(1, openPages(main).getListView().getCheckedItemPosition());

        // The popular tab keeps its own page: it marks position 0 even though the latest tab moved
        // to page 2.
        showTab(main, R.id.navigation_popular_text);
        rows(main, 10);
        pages = openPages(main);
        assertEquals(0, pages.getListView().getCheckedItemPosition());
        choose(pages, 1);
        assertEquals("11 Friends forever, no matter the distance.", row(rows(main, 3), 0));
    }

    /**
     * Love holds 11 texts (category_id=4): 10 come on the first page and the 11th arrives after
     * scrolling to row 9.
     */
    @Test
    public void categoryTextsInEachSortOrder() {
        CategoryViewTextStatus love = openLoveCategory(textTab());
        assertEquals("Love", love.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) love.findViewById(R.id.recycler_view);
        assertEquals("1 " + SWEET, row(list, 0));
        list.scrollToPosition(9);
        // waitForRow, not waitForCount, because a loading placeholder also raises the count to 11
        // before the 11th text arrives.
        waitForRow(list, 10);
        assertEquals("11 " + SUNSHINE, row(list, 10));

        // The new/old button toggles, and its first click after opening gives Old to New; each
        // click shows a toast and reloads the first 10 rows.
        String[][] sorts = {{"Old to New", SUNSHINE}, {"New to Old", SWEET}};
        for (String[] sort : sorts) {
            love.findViewById(R.id.layoutSortByNewAndOld).performClick();
            assertEquals(sort[0], ShadowToast.getTextOfLatestToast());
            waitForCount(list, 10);
            assertEquals("1 " + sort[1], row(list, 0));
        }
        // The download button toggles between most and least popular in the same way.
        sorts = new String[][]{{"Most popular", SWEET}, {"Least popular", "Forever yours, always mine."}};
        for (String[] sort : sorts) {
            love.findViewById(R.id.layoutSortByDownload).performClick();
            assertEquals(sort[0], ShadowToast.getTextOfLatestToast());
            waitForCount(list, 10);
            assertEquals("1 " + sort[1], row(list, 0));
        }
        // After paging under Least popular the 11th row is SWEET, so this sort still applies to
        // page 2.
        list.scrollToPosition(9);
        waitForRow(list, 10);
        assertEquals("11 " + SWEET, row(list, 10));
        // All 11 rows are loaded, so scrolling to the last one (position 10) must not log another
        // Love request.
        int asked = requests("CategoryViewTextStatus", "category_id=4");
        list.scrollToPosition(10);
        TestSupport.settle();
        assertEquals(asked, requests("CategoryViewTextStatus", "category_id=4"));
    }

    /**
     * Two quick clicks on the download sort must leave Least popular, the second click's order;
     * the settle checks that the earlier answer does not replace it.
     */
    @Test
    public void categoryShowsTheLastSortOnlyDropsAFailedPagesRowAndEmptiesOnAnOfflineRefresh() throws Exception {
        CategoryViewTextStatus love = openLoveCategory(textTab());
        RecyclerView list = (RecyclerView) love.findViewById(R.id.recycler_view);
        waitForCount(list, 10);
        love.findViewById(R.id.layoutSortByDownload).performClick();
        love.findViewById(R.id.layoutSortByDownload).performClick();
        waitForCount(list, 10);
        TestSupport.settle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("1 Forever yours, always mine.", row(list, 0));

        // server.stop() frees port 80, which the silent socket then takes: a request connects but
        // gets no answer while it is open.
        server.stop();
        try (ServerSocket silent = new ServerSocket(80)) {
            list.scrollToPosition(9);
            // The loading row raises the count to 11; once the try block closes the socket the
            // page fails and that row must go, leaving 10.
            TestSupport.waitUntil("loading row", () -> list.getAdapter().getItemCount() == 11);
            TestSupport.layout(love);
        }
        TestSupport.waitUntil("failed page", () -> list.getAdapter().getItemCount() == 10);
        TestSupport.layout(love);
        assertNull(list.findViewHolderForAdapterPosition(10));

        // With no active network, a refresh shows the toast and empties the list, so position 0
        // has no view holder.
        ConnectivityManager network = (ConnectivityManager) love.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        love.onRefresh();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        assertNull(list.findViewHolderForAdapterPosition(0));
    }

    /**
     * Clicking Refresh reloads the list; the rows call then waits again for 10 rows before a text
     * is opened.
     */
    @Test
    public void readTextsOneAtATimeAndLoadTheNextPageAtTheLast() {
        MainActivity main = textTab();
        rows(main, 10);
        main.findViewById(R.id.fragmenttext).findViewById(R.id.btnRefresh).performClick();
        // Tapping the third row opens the viewer on index 2 and passes the loaded page 1 of 10
        // statuses.
        tap(rows(main, 10), 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(10, ((ArrayList<?>) open.getSerializableExtra("arraystatus")).size());
        assertEquals(1, open.getIntExtra("page", 0));
        SingleTextStatusView view = TestSupport.start(open);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // Position is 1-based (index 2 shows 3) and the total is the server's 13, not the 10
        // statuses passed in.
        assertEquals("3 13", text(view, R.id.txtpos) + " " + text(view, R.id.txttotal));
        view.findViewById(R.id.ibtnnext).performClick();
        assertEquals("4", text(view, R.id.txtpos));
        view.findViewById(R.id.ibtnpriv).performClick();
        assertEquals("3", text(view, R.id.txtpos));

        // Reaching index 9, the last passed status, fetches page 2 and grows the pager from 10 to
        // 13; the progress dialog must be closed once that page is in.
        pager.setCurrentItem(9);
        waitForCount(pager, 13);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view.findViewById(R.id.ibtnnext).performClick();
        assertEquals("11", text(view, R.id.txtpos));
        // Index 12 is the last of the 13 texts: no third page is fetched, so one request holding
        // textstatus is logged under this tag.
        pager.setCurrentItem(12);
        TestSupport.settle();
        assertEquals("13", text(view, R.id.txtpos));
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals(1, requests("RequestedURL", "textstatus"));
    }

    /**
     * Checks that the viewer keeps the category: the Love list hands it categoryID 4, and the next
     * page must be Love's, not the whole feed's.
     */
    @Test
    public void viewerOfACategoryLoadsItsNextPageFromThatCategory() throws Exception {
        CategoryViewTextStatus category = openLoveCategory(textTab());
        tap((RecyclerView) category.findViewById(R.id.recycler_view), 0);
        assertEquals("4", shadowOf(category).getNextStartedActivity().getStringExtra("categoryID"));
        // What the Love list hands the viewer while it holds its first page.
        JSONObject love = get("http://content.example/feed/v2/api.php?req=statuslist&statustype=textstatus&category_id=4&");
        // Built by hand as the Love list would build it for page 1 with limit 10 and total_rec 11,
        // so swiping to index 9 asks for page 2.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SingleTextStatusView.class)
                .putExtra("arraystatus", new JsonParse(RuntimeEnvironment.getApplication()).parseStatus(love, 1, 10))
                .putExtra("total_rec", 11).putExtra("page", 1).putExtra("limit", 10).putExtra("categoryID", "4");
        ViewPager pager = (ViewPager) TestSupport.start(open).findViewById(R.id.pager);
        pager.setCurrentItem(9);
        TestSupport.waitUntil("the next page", () -> pager.getAdapter().getCount() > 10);
        // Love's page 2 adds only its 11th text, so the pager ends at 11 rather than the general
        // feed's 13.
        assertEquals("Love's 11th text only", 11, pager.getAdapter().getCount());
    }

    /**
     * The shared helper makes the last page fail twice as HTML, then expects 13 pages once the
     * server is back.
     */
    @Test
    public void viewerClosesItsDialogWhenAPageFailsAndAsksForThatPageAgain() throws Exception {
        MainActivity main = textTab();
        rows(main, 10);
        main.findViewById(R.id.fragmenttext).findViewById(R.id.btnRefresh).performClick();
        tap(rows(main, 10), 0);
        // Only one viewer is started, so it is the next activity MainActivity started.
        ViewPager pager = (ViewPager) TestSupport.start(shadowOf(main).getNextStartedActivity()).findViewById(R.id.pager);
        TestSupport.lastPageFailsAsHtmlThenLoads(server, pager);
    }

    @Test
    public void shareToEachAppOrCopyCountsEveryShare() throws Exception {
        SingleTextStatusView view = openFirstText(textTab());
        // The general share goes through a chooser wrapping a text/plain ACTION_SEND.
        view.findViewById(R.id.ibtnengigernalshare).performClick();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(SWEET, send.getStringExtra(Intent.EXTRA_TEXT));

        // Each app button sends ACTION_SEND aimed at one package, in the same order as apps.
        int[] buttons = {R.id.ibtnengwhatsup, R.id.ibtnengimessanger, R.id.ibthike};
        String[] apps = {"com.lanvedor", "com.facebook.orca", "com.bsb.hike"};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            send = shadowOf(view).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals(SWEET, send.getStringExtra(Intent.EXTRA_TEXT));
        }

        view.findViewById(R.id.ibtnengcopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SWEET, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Status Succesfully", ShadowToast.getTextOfLatestToast());
        // 44 + 5 counts the chooser, the three app sends and the copy; waitForServer polls because
        // the new count need not be in place when the clicks return.
        waitForServer("213", "share", 44 + 5);
    }

    /**
     * FetchingWebView makes the URL given to the WebView really reach the server, so its count can
     * be checked.
     */
    @Test
    @Config(shadows = FetchingWebView.class)
    public void likeMarksTheTextCountsOneMoreAndPingsTheServerUnlikeTakesItBack() throws Exception {
        SingleTextStatusView view = openFirstText(textTab());
        SessionManager session = new SessionManager(view);
        ImageButton like = (ImageButton) view.findViewById(R.id.ibtnlike);
        like.performClick();
        // The like is stored as LIKED plus the text's id, 1 for liked and 0 for not.
        assertEquals(1, session.getIntPreferences("LIKED213", 0));
        assertEquals("183 likes", text(view, R.id.txtlike));
        assertEquals("Thanks for Liked this Status", ShadowToast.getTextOfLatestToast());
        // The server's view field for 213 goes from 182 to 183 after the like is fetched.
        assertEquals(183, serverCount("213", "view"));

        // Moving to the next text shows the plain icon; coming back shows the liked icon again,
        // read from the stored flag.
        view.findViewById(R.id.ibtnnext).performClick();
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        view.findViewById(R.id.ibtnpriv).performClick();
        assertEquals(R.drawable.ic_liked, shadowOf(like.getDrawable()).getCreatedFromResId());

        // Unliking clears the flag and shows 182 likes, while the server's count stays at 183.
        like.performClick();
        assertEquals(0, session.getIntPreferences("LIKED213", 0));
        assertEquals("182 likes", text(view, R.id.txtlike));
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertEquals(183, serverCount("213", "view"));
    }

    /**
     * Checks that page 2 with limit 10 is numbered from (2 - 1) * 10 + 1 = 11, so its 3 records
     * read 11 to 13.
     */
    @Test
    public void jsonParseNumbersEachPageOnFromTheLastAndStopsAtABrokenRecord() throws Exception {
        JSONObject page2 = get("http://api.example/api.php?req=statuslist&statustype=textstatus&page=2");
        JsonParse parse = new JsonParse(RuntimeEnvironment.getApplication());
        ArrayList<GSTextStatus> texts = parse.parseStatus(page2, 2, 10);
        assertEquals(3, texts.size());
        assertEquals("11 13", texts.get(0).getS_count() + " " + texts.get(2).getS_count());
        assertEquals(SUNSHINE, texts.get(2).getTextstatus());

        // Removing share from the second record leaves one status: parsing keeps the records
        // before a broken one and stops there.
        page2.getJSONArray("data").getJSONObject(1).remove("share");
        assertEquals(1, parse.parseStatus(page2, 2, 10).size());
    }

    /**
     * Checks that once 13 rows (the server's total) are shown, scrolling to the last one must not
     * log another textstatus request.
     */
    @Test
    public void pagingStopsAtTotalRec() {
        MainActivity main = textTab();
        RecyclerView list = rows(main, 10);
        list.scrollToPosition(9);
        waitForCount(list, 13);
        int asked = requests("REQUESTEDURL", "textstatus");
        list.scrollToPosition(12);
        TestSupport.settle();
        assertEquals(asked, requests("REQUESTEDURL", "textstatus"));
        assertEquals(13, list.getAdapter().getItemCount());
    }

    // A page asked for offline, or answered with no JSON, is not counted and leaves no loading row.
    @Test
    public void aPopularPageNotLoadedLeavesTheRowsAndThePageAsTheyWere() throws Exception {
        // First case: offline, scrolling to the last row gives the toast and the dialog still
        // marks page 1 (position 0).
        MainActivity main = textTab();
        rows(main, 10);
        showTab(main, R.id.navigation_popular_text);
        RecyclerView list = rows(main, 10);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        scrollToLast(main, list);
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        assertEquals(0, checkedPage(main));

        // The network comes back and the tabs are switched away and back; the test then waits for
        // 10 popular rows before the second case.
        shadowOf(network).setActiveNetworkInfo(online);
        showTab(main, R.id.navigation_latest_text);
        rows(main, 10);
        showTab(main, R.id.navigation_popular_text);
        list = rows(main, 10);
        server.stop();
        // Takes port 80 after server.stop() and answers 200 with a plain body that is not JSON.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        notJson.createContext("/", exchange -> {
            byte[] body = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notJson.start();
        try {
            scrollToLast(main, list);
            TestSupport.settle();
            TestSupport.layout(main);
            // The failed page leaves the 10 rows with no loading row, and page 1 stays marked.
            assertEquals(10, list.getAdapter().getItemCount());
            assertEquals(0, checkedPage(main));
        } finally {
            notJson.stop(0);
        }
    }

    /**
     * For each tab an offline refresh gives the toast, and scrolling the emptied list afterwards
     * must leave it with no children.
     */
    @Test
    public void offlinePullEmptiesEitherListWhichStillScrolls() {
        MainActivity main = textTab();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        for (int tab : new int[]{R.id.navigation_latest_text, R.id.navigation_popular_text}) {
            showTab(main, tab);
            RecyclerView list = rows(main, 10);
            TestSupport.layout(main);
            // The refresh goes straight to the fragment shown in the text container, as a pull
            // would.
            shadowOf(network).setActiveNetworkInfo(null);
            ((SwipeRefreshLayout.OnRefreshListener) TestSupport.shown(main, R.id.fragmenttext)).onRefresh();
            assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
            list.scrollBy(0, 600);
            TestSupport.layout(main);
            assertEquals(0, list.getChildCount());
            // The network is restored at the end of each pass so the next tab can load its rows.
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void noNetworkGivesTheToastAndSendsNothing() throws Exception {
        // The viewer's intent is taken while online so the viewer can be opened later with the
        // network off.
        MainActivity main = textTab();
        RecyclerView list = rows(main, 10);
        tap(list, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        int shown = list.getAdapter().getItemCount();
        int asked = requests("REQUESTEDURL", "textstatus");
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);

        main.findViewById(R.id.fragmenttext).findViewById(R.id.btnRefresh).performClick();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, list.getAdapter().getItemCount());
        int toasts = ShadowToast.shownToastCount();
        // Showing the popular tab offline loads nothing, shows no further toast and logs no
        // request.
        showTab(main, R.id.navigation_popular_text);
        TestSupport.settle();
        assertEquals(0, rows(main, 0).getAdapter().getItemCount());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(asked, requests("REQUESTEDURL", "textstatus"));

        // Copying offline shows the toast and sends nothing, so 213's share count stays at its
        // starting 44.
        SingleTextStatusView view = TestSupport.start(open);
        view.findViewById(R.id.ibtnengcopy).performClick();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertEquals(44, serverCount("213", "share"));
    }

    /** A WebView that fetches what it is told to load, as the real one does, so the server sees the ping. */
    @Implements(WebView.class)
    public static class FetchingWebView extends ShadowWebView {
        /**
         * The URL must answer JSON: get parses the body, and any failure is rethrown as an
         * AssertionError that fails the test.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // super.loadUrl still records the URL as ShadowWebView does before the fetch.
            super.loadUrl(url);
            try {
                get(url);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private static MainActivity textTab() {
        MainActivity main = TestSupport.launchMain();
        // Section index 2 is Text, by TestSupport.selectSection's order.
        TestSupport.selectSection(main, 2);
        return main;
    }

    private static void showTab(MainActivity main, int item) {
        // Clicks a tab item of the Text section and idles the looper once so the tab's content is
        // set up.
        main.findViewById(item).performClick();
        TestSupport.idle();
    }

    /** The list shown in the Text section, once it holds at least n rows. */
    private static RecyclerView rows(MainActivity main, int n) {
        // The list is looked up in the fragmenttext container each time, so after a tab switch it
        // is the newly shown tab's list; n of 0 still waits until an adapter is set.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragmenttext).findViewById(R.id.recycler_view);
        waitForCount(list, n);
        return list;
    }

    /**
     * Shared by the latest and popular tests: the Refresh button and a pull must each empty the
     * list at once and then reload 10 rows; scrolling to row 9 then brings page 2, whose first row
     * is numbered 11.
     */
    private static void feedRefreshesAndPages(MainActivity main, String second, String eleventh) {
        RecyclerView list = rows(main, 10);
        assertEquals("2 " + second, row(list, 1));
        main.findViewById(R.id.fragmenttext).findViewById(R.id.btnRefresh).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        rows(main, 10);
        ((SwipeRefreshLayout.OnRefreshListener) TestSupport.shown(main, R.id.fragmenttext)).onRefresh();
        assertEquals(0, list.getAdapter().getItemCount());
        rows(main, 10);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        waitForCount(list, 13);
        assertEquals("11 " + eleventh, row(list, 10));
    }

    /**
     * The floating button opens the Go-to-page dialog; the latest dialog shown is taken as that
     * dialog.
     */
    private static AlertDialog openPages(MainActivity main) {
        main.findViewById(R.id.fragmenttext).findViewById(R.id.fab).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The page the Go-to-page dialog marks as shown; the dialog is closed again. */
    private static int checkedPage(MainActivity main) {
        // Dismissed so that the next openPages call returns a newly opened dialog.
        AlertDialog pages = openPages(main);
        int checked = pages.getListView().getCheckedItemPosition();
        pages.dismiss();
        return checked;
    }

    /**
     * The layout pass after the scroll lets the list bind its last row, so paging can start.
     */
    private static void scrollToLast(MainActivity main, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.layout(main);
    }

    private static void choose(AlertDialog pages, int index) {
        // Position and id are both the index; the dialog must close once a page is chosen.
        pages.getListView().performItemClick(null, index, index);
        assertFalse(pages.isShowing());
    }

    private static CategoryViewTextStatus openLoveCategory(MainActivity main) {
        // The category tab lists 3 categories with Love first; its click opens the category
        // screen, which holds at least 5 rows before it is returned.
        showTab(main, R.id.navigation_catgory_text);
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.fragmenttext)
                .findViewById(R.id.category_recycler_view);
        waitForCount(categories, 3);
        TestSupport.idle();
        View love = categories.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Love", ((TextView) love.findViewById(R.id.textCategoryName)).getText().toString());
        love.findViewById(R.id.LLcatclick).performClick();
        CategoryViewTextStatus screen = TestSupport.start(shadowOf(main).getNextStartedActivity());
        waitForCount((RecyclerView) screen.findViewById(R.id.recycler_view), 5);
        return screen;
    }

    private static SingleTextStatusView openFirstText(MainActivity main) {
        tap(rows(main, 10), 0);
        return TestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    private static void tap(RecyclerView list, int position) {
        // Idling first makes sure the row's view holder is bound before it is clicked.
        TestSupport.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Number and text of a list row, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position) {
        // A new holder is created and bound rather than reading an on-screen child, so rows out of
        // view can be read too, as number, space, text.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.txtNumber)).getText() + " "
                + ((TextView) holder.itemView.findViewById(R.id.txtStatus)).getText();
    }

    private static String text(SingleTextStatusView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitForCount(final RecyclerView list, final int n) {
        // At least n, so a placeholder row or an extra page also meets the wait.
        TestSupport.waitUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
    }

    /** Waits until a status row, not the placeholder of a page still loading, stands at the position. */
    private static void waitForRow(final RecyclerView list, final int position) {
        // A row whose view type matches row 0's is a status, so a loading placeholder at the
        // position does not end the wait.
        TestSupport.waitUntil("row " + position, () -> list.getAdapter().getItemCount() > position
                && list.getAdapter().getItemViewType(position) == list.getAdapter().getItemViewType(0));
    }

    private static void waitForCount(final ViewPager pager, final int n) {
        // Exactly n, since the viewer's page count only grows by whole pages.
        TestSupport.waitUntil(n + " pages", () -> pager.getAdapter().getCount() == n);
    }

    /** Requests the screens logged under tag whose URL holds part. */
    private static int requests(String tag, String part) {
        // Counts log lines under tag that contain part; tests compare this count before and after
        // a step to show no request was made.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject get(String url) throws Exception {
        // The \A delimiter makes the scanner read the whole body as one token, which must parse as
        // a JSON object.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** A text status's count as the server's list answers it. */
    private static int serverCount(String id, String key) throws Exception {
        // The feed has two pages for its 13 records; the counts are held as strings, and a missing
        // id fails the test.
        for (int page = 1; page <= 2; page++) {
            JSONArray data = get("http://api.example/api.php?req=statuslist&statustype=textstatus&page=" + page)
                    .getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).getString("id").equals(id)) {
                    return Integer.parseInt(data.getJSONObject(i).getString(key));
                }
            }
        }
        throw new AssertionError("no text status " + id);
    }

    private static void waitForServer(final String id, final String key, final int count) {
        // Polls for up to 10 s, reading the server's count again on each pass.
        TestSupport.waitUntil(key + " " + count, () -> serverCount(id, key) == count);
    }
}
