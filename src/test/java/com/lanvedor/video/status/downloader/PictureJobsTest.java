/*
 * Robolectric tests for the picture section: the Latest and Popular feeds, category lists with
 * sorting, and the full-screen viewer with its download, share, open and like buttons. Most tests
 * start from pictures(), which opens the main screen's picture section with the first page loaded.
 * viewer() and natureCategory() then step into a tile or a category through the Intents that the
 * taps start. The stub server returns 13 latest pictures in pages of ten. Downloads land under
 * external storage in "Status/DP Images", where onPhone and placeOnPhone read and seed them.
 * Storage permission is granted only where a test calls grantStorage.
 */
package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvedor.video.status.downloader.model.GSTextStatus;
import com.lanvedor.video.status.downloader.support.SessionManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {

    /**
     * The FileProvider authority used to build the content URIs that the tests expect to see in
     * the share and open Intents.
     */
    private static final String PROVIDER = "com.lanvedor.video.status.downloader.provider";
    /**
     * The ids of the first latest page, newest first. The server's second page holds 303, 302 and
     * 301.
     */
    private static final String LATEST_PAGE_1 = "313,312,311,310,309,308,307,306,305,304";

    /**
     * A fresh stub server for each test. serverCount reads live counters from it.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void missingFilesDoNotDecode() {
        // As on a phone, a file that is not there does not decode (the code's "already downloaded" test).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void latestPicturesPageRefreshAndGoToPage() {
        MainActivity main = pictures();
        assertEquals(LATEST_PAGE_1, ids(main, grid(main, R.id.recycler_viewdpimages)));
        // Switching to Popular and back must leave Latest working, so feedWorks runs on the tab
        // shown again.
        tab(main, R.id.navigation_popular_dpimage);
        tab(main, R.id.navigation_latest_dpimage);
        feedWorks(main, R.id.recycler_viewdpimages, "313", "303,302,301");
    }

    @Test
    public void popularPicturesPageRefreshAndGoToPage() {
        MainActivity main = pictures();
        tab(main, R.id.navigation_popular_dpimage);
        // Popular has its own order: 306 comes first, and page 2 holds 311, 302 and 310.
        feedWorks(main, R.id.recycler_view, "306", "311,302,310");
    }

    @Test
    public void categoryPicturesShowOnceAndSort() {
        CategoryViewDPImagesStatus category = natureCategory();
        assertEquals("Nature", category.getSupportActionBar().getTitle());

        RecyclerView list = (RecyclerView) category.findViewById(R.id.recycler_view);
        // Nature's first page holds ten of its pictures, newest first, without 311 or 312.
        assertEquals("313,310,309,308,307,306,305,304,303,302", loaded(category, list, 10));
        // Each sort is tapped twice, and each tap switches the list to a different order. For
        // new-and-old, the first tap gives newest first and the second gives oldest first.
        int[] sorts = {R.id.layoutSortByDownload, R.id.layoutSortByDownload, R.id.layoutSortByNewAndOld,
                R.id.layoutSortByNewAndOld};
        String[] orders = {"306,307,301,304,305,309,313,308,303,302", "310,302,303,308,313,309,305,304,301,307",
                "313,310,309,308,307,306,305,304,303,302", "301,302,303,304,305,306,307,308,309,310"};
        for (int i = 0; i < sorts.length; i++) {
            category.findViewById(sorts[i]).performClick();
            assertEquals(orders[i], loaded(category, list, 10));
        }
        // The toast names the last order chosen.
        assertEquals("Old to New", ShadowToast.getTextOfLatestToast());
        scrollToEnd(category, list);
        // Page 2 adds one picture, 313, at the end. The list keeps the old-to-new sort and does
        // not reset it.
        assertEquals("page 2 in the same order", orders[3] + ",313", loaded(category, list, 11));
    }

    @Test
    public void categoryShowsTheLastSortTappedOnlyAndEmptiesOnAnOfflineRefresh() {
        CategoryViewDPImagesStatus category = natureCategory();
        RecyclerView list = (RecyclerView) category.findViewById(R.id.recycler_view);
        // Page 1 is awaited first, so that the sort taps act on a loaded list.
        loaded(category, list, 10);
        category.findViewById(R.id.layoutSortByDownload).performClick();
        category.findViewById(R.id.layoutSortByDownload).performClick();
        // This is the second download tap's order. loaded() settles before reading, so a late
        // answer to the first tap would change the ids and fail the test.
        assertEquals("310,302,303,308,313,309,305,304,301,307", loaded(category, list, 10));

        ConnectivityManager cm = (ConnectivityManager) category.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // onRefresh is called directly in place of a swipe. When offline it toasts and clears the
        // list, so no holder exists at position 0.
        category.onRefresh();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        assertNull(list.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void viewerOpensOnTappedPictureAndLoadsNextPageAtTheLast() {
        SingleDPImagesView view = viewer(2);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // txtpos counts from 1, so item 2 shows "3". The total already reads 13 while the pager
        // still has to grow to 13.
        assertEquals("3", text(view, R.id.txtpos));
        assertEquals("13", text(view, R.id.txttotal));

        // Item 9 is the last of the first page. Reaching it makes the pager fetch page 2, with its
        // three pictures.
        pager.setCurrentItem(9);
        TestSupport.waitUntil("next page in the pager", () -> pager.getAdapter().getCount() == 13);
        // The dialog shown for the fetch must be closed once the page has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pager.setCurrentItem(10);
        assertEquals("11", text(view, R.id.txtpos));
    }

    @Test
    public void viewerOfACategoryLoadsItsNextPageFromThatCategory() {
        CategoryViewDPImagesStatus nature = natureCategory();
        RecyclerView list = (RecyclerView) nature.findViewById(R.id.recycler_view);
        TestSupport.waitUntil("10 pictures", () -> list.getAdapter().getItemCount() == 10);
        TestSupport.layout(nature);
        list.getChildAt(0).findViewById(R.id.thumbnail).performClick();

        ViewPager pager = (ViewPager) TestSupport.start(shadowOf(nature).getNextStartedActivity()).findViewById(R.id.pager);
        pager.setCurrentItem(9);
        TestSupport.waitUntil("the next page", () -> pager.getAdapter().getCount() > 10);
        // Only one picture is appended, as Nature has eleven. The latest feed would have added
        // three, so the next page came from the category.
        assertEquals("Nature's 11th picture only", 11, pager.getAdapter().getCount());
    }

    @Test
    public void viewerClosesItsDialogWhenAPageFailsAndAsksForThatPageAgain() throws Exception {
        SingleDPImagesView view = viewer(0);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        TestSupport.lastPageFailsAsHtmlThenLoads(server, pager);
    }

    @Test
    public void downloadSavesPictureShowsOpenButtonAndCounts() throws Exception {
        grantStorage();
        SingleDPImagesView view = viewer(0);
        // The server's download counter is read first, so that the increase can be checked
        // afterwards.
        int before = serverCount("Mountain_Top", "downloads");
        view.findViewById(R.id.imgdownload).performClick();
        // A ProgressDialog is on screen while the file downloads.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        TestSupport.waitUntil("the open button", () -> view.findViewById(R.id.imgdownloadview).isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.imgdownload).getVisibility());
        // The saved file, named from the status id and title, must match the server's stub picture
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/teal.png").toPath()),
                Files.readAllBytes(onPhone("313_Mountain_Top.png").toPath()));
        // The counter is raised on the server asynchronously, so the test waits for it instead of
        // checking once.
        TestSupport.waitUntil("the download count", () -> serverCount("Mountain_Top", "downloads") == before + 1);
    }

    @Test
    public void shareDownloadsFirstThenSendsToEachApp() {
        grantStorage();
        SingleDPImagesView view = viewer(0);
        // The expected URI is built before the file exists, because the share button downloads it
        // first.
        Uri picture = FileProvider.getUriForFile(view, PROVIDER, onPhone("313_Mountain_Top.png"));

        view.findViewById(R.id.ibtnengigernalshare).performClick();
        // peek leaves the Intent queued, so the next line can take it.
        TestSupport.waitUntil("the share after the download", () -> shadowOf(view).peekNextStartedActivity() != null);
        Intent any = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, any.getAction());
        assertEquals("image/*", any.getType());
        // With no package set, any app may take the plain share.
        assertNull(any.getPackage());
        assertEquals(picture, any.getParcelableExtra(Intent.EXTRA_STREAM));

        // The arrays pair button i with package i. Each of these buttons aims its share at that
        // single package.
        String[] packages = {"com.lanvedor", "com.facebook.orca"};
        int[] buttons = {R.id.ibtnengwhatsup, R.id.ibtnengimessanger};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(view).getNextStartedActivity();
            assertEquals(packages[i], sent.getPackage());
            assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // An app registered for image/jpeg sends gives the third button a target. The button then
        // starts a chooser whose EXTRA_INTENT names that package.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(view.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), facebook);
        view.findViewById(R.id.ibfacebook).performClick();
        Intent target = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", target.getPackage());
        assertEquals(picture, target.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void plainDownloadAfterAShareSharesNothing() {
        grantStorage();
        SingleDPImagesView view = viewer(0);
        view.findViewById(R.id.ibtnengigernalshare).performClick();
        // Taking the share Intent here empties the queue, so the null check at the end sees only
        // what the download starts.
        TestSupport.waitUntil("the share", () -> shadowOf(view).getNextStartedActivity() != null);
        // Moving to the next picture makes the download a fresh fetch.
        view.findViewById(R.id.ibtnnext).performClick();
        view.findViewById(R.id.imgdownload).performClick();
        TestSupport.waitUntil("the second picture", () -> view.findViewById(R.id.imgdownloadview).isShown());
        // A plain download starts no activity, so the earlier share request does not carry over.
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void downloadCutOffHalfwayKeepsNothingAndSharesNothing() throws Exception {
        grantStorage();
        MainActivity main = pictures();
        grid(main, R.id.recycler_viewdpimages).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.thumbnail).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The viewer receives the whole list as a serializable extra. The first picture's URL is
        // swapped for a download that the stub server cuts off, and the edited list is put back
        // before the viewer starts.
        ArrayList<GSTextStatus> pictures = (ArrayList<GSTextStatus>) open.getSerializableExtra("arraystatus");
        pictures.get(0).setImgurl(TestSupport.droppedDownload("teal.png"));
        SingleDPImagesView view = TestSupport.start(open.putExtra("arraystatus", pictures));

        view.findViewById(R.id.ibtnengigernalshare).performClick();
        // The closed dialog marks the end of the download attempt.
        TestSupport.waitUntil("the download's end", () -> !ShadowDialog.getLatestDialog().isShowing());
        // No partial file is kept, the download button stays visible and nothing is shared.
        assertFalse(onPhone("teal.png").exists());
        assertEquals(View.VISIBLE, view.findViewById(R.id.imgdownload).getVisibility());
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void openShowsDownloadedPictureInAnotherApp() throws Exception {
        File file = placeOnPhone("313_Mountain_Top.png");
        SingleDPImagesView view = viewer(0);
        view.findViewById(R.id.imgdownloadview).performClick();
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        assertEquals(FileProvider.getUriForFile(view, PROVIDER, file), open.getData());
        // The read grant lets the receiving app read the picture through the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    @Config(shadows = TestSupport.RecordingWebView.class)
    public void likeMarksCountsAndPingsViewStatus() {
        // The recorded URL list is static and survives between tests, so it is emptied first.
        TestSupport.RecordingWebView.loaded.clear();
        SingleDPImagesView view = viewer(0);
        // Reads the same preferences that the viewer writes its like flags to.
        SessionManager marks = new SessionManager(view);
        view.findViewById(R.id.ibtnlike).performClick();
        // The first tap likes status 313: the flag becomes 1, 142 likes become 143, and one
        // viewstatus address is loaded.
        assertEquals(1, marks.getIntPreferences("LIKED313", 0));
        assertEquals("143 likes", text(view, R.id.txtlike));
        assertEquals("Thanks for Liked this Status", ShadowToast.getTextOfLatestToast());
        assertEquals("https://api.example/status/appversion_2/api.php?req=viewstatus&id=313",
                TestSupport.RecordingWebView.loaded.get(0));

        // The second tap unlikes it: the flag becomes 0, the count goes back to 142, and no second
        // address is loaded.
        view.findViewById(R.id.ibtnlike).performClick();
        assertEquals(0, marks.getIntPreferences("LIKED313", 0));
        assertEquals("142 likes", text(view, R.id.txtlike));
        assertEquals(1, TestSupport.RecordingWebView.loaded.size());
    }

    @Test
    public void pictureAlreadyOnPhoneIsNotFetchedAgain() throws Exception {
        grantStorage();
        // The file is placed before the viewer opens, so the viewer finds it at once and shows the
        // open button.
        placeOnPhone("313_Mountain_Top.png");
        SingleDPImagesView view = viewer(0);
        assertTrue(view.findViewById(R.id.imgdownloadview).isShown());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.imgdownload).getVisibility());

        // Download does nothing here, and share goes straight to ACTION_SEND. No progress dialog
        // is ever created.
        view.findViewById(R.id.imgdownload).performClick();
        view.findViewById(R.id.ibtnengigernalshare).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(view).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pagingStopsAtTotalRec() {
        MainActivity main = pictures();
        RecyclerView latest = grid(main, R.id.recycler_viewdpimages);
        scrollToEnd(main, latest);
        // 10 pictures plus the three on page 2 make 13, which is all the server has.
        TestSupport.waitUntil("page 2", () -> latest.getAdapter().getItemCount() == 13);
        // Scrolling again at 13 and settling gives any extra request time to land. The count must
        // stay at 13.
        scrollToEnd(main, latest);
        TestSupport.settle();
        assertEquals(13, latest.getAdapter().getItemCount());

        // The last tile opens the viewer at item 12. Moving away and back must not fetch past the
        // end or show a dialog.
        latest.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.thumbnail).performClick();
        SingleDPImagesView view = TestSupport.start(shadowOf(main).getNextStartedActivity());
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        assertEquals(12, pager.getCurrentItem());
        pager.setCurrentItem(11);
        pager.setCurrentItem(12);
        TestSupport.settle();
        assertEquals(13, pager.getAdapter().getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutStoragePermissionDownloadAndShareOnlyAskForIt() {
        SingleDPImagesView view = viewer(0);
        for (int id : new int[]{R.id.imgdownload, R.id.ibtnengigernalshare}) {
            view.findViewById(id).performClick();
            // Without the grant, both buttons only ask for WRITE_EXTERNAL_STORAGE with request
            // code 3. They show no dialog and write no file.
            assertEquals(3, shadowOf(view).getLastRequestedPermission().requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(view).getLastRequestedPermission().requestedPermissions[0]);
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(onPhone("313_Mountain_Top.png").exists());
    }

    @Test
    public void offlineRefreshSaysNoNetworkAndPullEmptiesGrid() {
        MainActivity main = pictures();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The reset makes the count at the end cover only this test's two toasts: the one from the
        // refresh button and the one from the pull.
        ShadowToast.reset();
        main.findViewById(R.id.fragmentdpimage).findViewById(R.id.btnRefresh).performClick();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        // The offline refresh button toasts but keeps the ten pictures already shown.
        assertEquals(10, grid(main, R.id.recycler_viewdpimages).getAdapter().getItemCount());

        pull(main);
        assertEquals(0, grid(main, R.id.recycler_viewdpimages).getAdapter().getItemCount());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    // An offline pull empties the Latest and the Popular grid, which then lays out and scrolls.
    @Test
    public void offlinePullLeavesGridsThatStillLayOut() {
        MainActivity main = pictures();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network is kept so that it can be restored before Popular loads.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pullAndScroll(main, R.id.recycler_viewdpimages);

        shadowOf(cm).setActiveNetworkInfo(online);
        tab(main, R.id.navigation_popular_dpimage);
        TestSupport.waitUntil("popular", () -> grid(main, R.id.recycler_view).getAdapter().getItemCount() == 10);
        TestSupport.layout(main);
        shadowOf(cm).setActiveNetworkInfo(null);
        pullAndScroll(main, R.id.recycler_view);
    }

    @Test
    public void sharesToMissingAppsSaySo() throws Exception {
        grantStorage();
        placeOnPhone("313_Mountain_Top.png");
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an Intent that nothing resolves, so the app-specific buttons meet missing apps and
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SingleDPImagesView view = viewer(0);
        view.findViewById(R.id.ibtnengwhatsup).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.ibtnengimessanger).performClick();
        assertEquals("Please Install Facebook Messenger", ShadowToast.getTextOfLatestToast());
        // The third button, which has no handler for image/jpeg, must show no toast and start
        // nothing.
        int toasts = ShadowToast.shownToastCount();
        view.findViewById(R.id.ibfacebook).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    // Latest or Popular: page 1 from the server, page 2 on scroll, go to page 2, refresh, pull-to-refresh.
    private static void feedWorks(MainActivity main, int listId, String first, String page2) {
        RecyclerView grid = grid(main, listId);
        TestSupport.waitUntil("page 1", () -> grid.getAdapter().getItemCount() == 10);
        // Scrolling to the last tile makes the list fetch page 2.
        scrollToEnd(main, grid);
        TestSupport.waitUntil("page 2 on scroll", () -> grid.getAdapter().getItemCount() == 13);
        assertTrue(ids(main, grid).endsWith("," + page2));

        // The fab lists two pages for 13 pictures at ten a page. Item 1 is page 2.
        main.findViewById(R.id.fragmentdpimage).findViewById(R.id.fab).performClick();
        AlertDialog pages = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, pages.getListView().getCount());
        shadowOf(pages.getListView()).performItemClick(1);
        // Choosing page 2 replaces the grid with that page's three pictures alone.
        TestSupport.waitUntil("page 2 alone", () -> grid.getAdapter().getItemCount() == 3);
        assertEquals(page2, ids(main, grid));

        // The refresh button and then a pull each bring back page 1, and its first id is checked.
        main.findViewById(R.id.fragmentdpimage).findViewById(R.id.btnRefresh).performClick();
        TestSupport.waitUntil("refresh", () -> grid.getAdapter().getItemCount() == 10);
        pull(main);
        TestSupport.waitUntil("pull-to-refresh", () -> grid.getAdapter().getItemCount() == 10);
        assertTrue(ids(main, grid).startsWith(first + ","));
    }

    /** Opens the first picture category, Nature (id 7), from the section's category tab. */
    private static CategoryViewDPImagesStatus natureCategory() {
        MainActivity main = pictures();
        tab(main, R.id.navigation_catgory_dpimage);
        RecyclerView categories = grid(main, R.id.category_recycler_view);
        // The category tab lists three picture categories, and Nature is the first.
        TestSupport.waitUntil("picture categories", () -> categories.getAdapter().getItemCount() == 3);
        TestSupport.layout(main);
        categories.getChildAt(0).findViewById(R.id.LLcatclick).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The category id travels as a String extra, not as an int.
        assertEquals("7", intent.getStringExtra("catid"));
        return TestSupport.start(intent);
    }

    private static MainActivity pictures() {
        MainActivity main = TestSupport.launchMain();
        // Section 1 is the picture section.
        TestSupport.selectSection(main, 1);
        RecyclerView latest = grid(main, R.id.recycler_viewdpimages);
        TestSupport.waitUntil("latest pictures", () -> latest.getAdapter().getItemCount() == 10);
        // The layout pass creates the view holders that the tests click.
        TestSupport.layout(main);
        return main;
    }

    private static void tab(MainActivity main, int item) {
        main.findViewById(R.id.navigationnavigationdpimage).findViewById(item).performClick();
        // The new tab's grid has to be laid out before its rows can be found.
        TestSupport.layout(main);
    }

    private static RecyclerView grid(MainActivity main, int listId) {
        // Ids are searched inside the picture fragment's container, so the lists are found there.
        return (RecyclerView) main.findViewById(R.id.fragmentdpimage).findViewById(listId);
    }

    private static void pull(MainActivity main) {
        ((SwipeRefreshLayout.OnRefreshListener) TestSupport.shown(main, R.id.fragmentdpimage)).onRefresh();
    }

    /**
     * After an offline pull, scrolling by 500 px and laying out must work on the empty grid and
     * leave no child views.
     */
    private static void pullAndScroll(MainActivity main, int listId) {
        RecyclerView grid = grid(main, listId);
        pull(main);
        grid.scrollBy(0, 500);
        TestSupport.layout(main);
        assertEquals(0, grid.getChildCount());
    }

    private static void scrollToEnd(Activity host, RecyclerView grid) {
        // The last index is the item count minus 1. The layout pass that follows applies the
        // scroll.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        TestSupport.layout(host);
    }

    // The ids of the statuses a tile tap hands to the viewer, in list order.
    private static String ids(Activity host, RecyclerView grid) {
        return String.join(",", TestSupport.ids(host, grid));
    }

    // Waits for a list to hold n pictures, lets any other answer arrive, and gives its ids.
    private static String loaded(Activity host, RecyclerView list, int n) {
        TestSupport.waitUntil(n + " pictures", () -> list.getAdapter().getItemCount() == n);
        TestSupport.settle();
        // The count is checked again after settling, so a later answer that changed the list fails
        // the test.
        assertEquals(n, list.getAdapter().getItemCount());
        return ids(host, list);
    }

    private static SingleDPImagesView viewer(int tile) {
        MainActivity main = pictures();
        // tile is an adapter position in the latest grid. The viewer opens with the Intent that
        // the tap started.
        grid(main, R.id.recycler_viewdpimages).findViewHolderForAdapterPosition(tile).itemView
                .findViewById(R.id.thumbnail).performClick();
        return TestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    private static void grantStorage() {
        // The grant is made on the application, so the activities' permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File onPhone(String name) {
        // Where a downloaded picture lands. The file may or may not exist yet.
        return new File(Environment.getExternalStorageDirectory(), "Status/DP Images/" + name);
    }

    // Puts the server's picture of status 313 where a download leaves it.
    private static File placeOnPhone(String name) throws Exception {
        File file = onPhone(name);
        // The folder may not exist yet. Files.copy throws if the target file already exists.
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/media/teal.png").toPath(), file.toPath());
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int serverCount(String name, String key) {
        // Searches image statuses by tag and reads key from the first entry of data. The \A
        // delimiter reads the whole body as one token.
        try (InputStream in = new URL("https://api.example/status/appversion_2/api.php?req=searchstatus"
                + "&statustype=imagestatus&tag=" + name).openStream()) {
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new JSONObject(body).getJSONArray("data").getJSONObject(0).getInt(key);
        } catch (Exception e) {
            // Any failure becomes an unchecked AssertionError, so this can be called inside
            // waitUntil lambdas.
            throw new AssertionError(e);
        }
    }
}
