/*
 * Drives the app's GIF section under Robolectric, against the server that the TestSupport.Server
 * rule runs. It covers the Latest, Popular and category grids with their paging, refresh, page
 * dialog and sort controls. It covers the full-screen viewer with paging, download, share, like
 * and open. It also covers how each behaves offline, with the server stopped, or with an answer
 * that is not JSON. Every test launches main and selects the GIF section through gifSection, then
 * polls with TestSupport.waitUntil, because answers arrive asynchronously. The helpers at the end
 * find views, tap controls, and read what the app leaves in preferences, external storage and the
 * server's own counts.
 */
package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvedor.video.status.downloader.commonfragment.GifStatusFragment;
import com.lanvedor.video.status.downloader.giffragment.PopularGifImagesFragment;
import com.lanvedor.video.status.downloader.model.GSTextStatus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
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

/** The GIF section's jobs, run from the splash screen against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GifJobsTest {

    /**
     * Base of every request URL the tests build or expect: serverCount appends list queries to it,
     * and the like test compares the WebView's loaded page against it.
     */
    private static final String API = "http://feedhost.example/api/v2/api.php?";

    /**
     * Runs the server around each test; the failure tests call server.stop() so that every later
     * request fails.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void missingFilesDoNotDecode() {
        // A file that is not there decodes to no bitmap, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void latestGifsPageOnScrollRefreshAndGoToPage() {
        MainActivity main = gifSection();
        RecyclerView grid = list(main, R.id.recycler_viewdpimages);
        // The first page holds 10 GIFs, newest first, so the top tile is 413.
        waitForCount(grid, 10);
        assertEquals("413", TestSupport.ids(main, grid).get(0));

        // Scrolling past the end asks for page 2, which adds the remaining 3 GIFs for 13 rows in
        // all.
        grid.scrollBy(0, 5000);
        waitForCount(grid, 13);
        // There is no third page, so another scroll must leave the count at 13.
        grid.scrollBy(0, 5000);
        TestSupport.settle();
        assertEquals(13, grid.getAdapter().getItemCount());

        // The refresh button and the pull-to-refresh listener each reload from page 1, which drops
        // the grid back to 10 rows.
        section(main).findViewById(R.id.btnRefresh).performClick();
        waitForCount(grid, 10);
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
        waitForCount(grid, 10);

        // After the refresh the page dialog preselects entry 0 (page 1). Choosing page 2 puts only
        // that page's 3 GIFs in the grid.
        assertEquals(0, goToPage(section(main), 2));
        waitForCount(grid, 3);
        assertEquals(Arrays.asList("403", "402", "401"), TestSupport.ids(main, grid));
    }

    @Test
    public void popularGifsMostDownloadedFirstWithPaging() {
        MainActivity main = gifSection();
        // Switching to Popular replaces the fragment in the GIF container, so a layout pass comes
        // before its grid is looked up.
        section(main).findViewById(R.id.navigation_popular_dpimage).performClick();
        TestSupport.layout(main);
        assertTrue(shown(main) instanceof PopularGifImagesFragment);
        RecyclerView grid = list(main, R.id.recycler_view);
        waitForCount(grid, 10);
        // Popular is ordered by downloads, so its first three ids differ from the newest-first
        // Latest order.
        assertEquals(Arrays.asList("406", "412", "403"), TestSupport.ids(main, grid).subList(0, 3));

        // Page 2 appends the last three GIFs in the same popularity order, at positions 10 to 12.
        grid.scrollBy(0, 5000);
        waitForCount(grid, 13);
        assertEquals(Arrays.asList("409", "410", "405"), TestSupport.ids(main, grid).subList(10, 13));

        // With page 2 loaded, the dialog preselects entry 1; picking page 1 brings the grid back
        // to 10 rows.
        assertEquals(1, goToPage(section(main), 1));
        waitForCount(grid, 10);
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
        waitForCount(grid, 10);
    }

    @Test
    public void gifCategoryOpensItsGifsOnceInEachSortOrder() {
        MainActivity main = gifSection();
        // The second category row, expected to be Funny, opens in its own activity, whose action
        // bar carries the category name.
        CategoryViewGifImagesStatus category = funnyCategory(main);
        View funny = list(main, R.id.category_recycler_view).getChildAt(1);
        assertEquals("Funny", ((TextView) funny.findViewById(R.id.textCategoryName)).getText().toString());
        assertEquals("Funny", category.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.recycler_view);
        // The category starts newest first. Funny holds 11 GIFs, 401 to 411, so page 1 runs from
        // 411 down to 402.
        waitForCount(grid, 10);
        TestSupport.settle();
        List<String> newFirst = Arrays.asList("411", "410", "409", "408", "407", "406", "405", "404", "403", "402");
        assertEquals(newFirst, TestSupport.ids(category, grid));

        // Tapping the same control twice flips its direction: the download control gives Most then
        // Least popular, and each toast names the order now in force.
        assertEquals(Arrays.asList("406", "403", "401", "404", "408", "407", "402", "411", "409", "410"),
                sort(category, R.id.layoutSortByDownload, "Most popular"));
        assertEquals(Arrays.asList("405", "410", "409", "411", "402", "407", "408", "404", "401", "403"),
                sort(category, R.id.layoutSortByDownload, "Least popular"));
        // The date control first gives New to Old, the same as the opening order, then Old to New.
        assertEquals(newFirst, sort(category, R.id.layoutSortByNewAndOld, "New to Old"));
        assertEquals(Arrays.asList("401", "402", "403", "404", "405", "406", "407", "408", "409", "410"),
                sort(category, R.id.layoutSortByNewAndOld, "Old to New"));
        // Old to New leaves 411 for page 2, so the scroll adds exactly that one row after the ten.
        TestSupport.layout(category);
        grid.scrollBy(0, 5000);
        waitForCount(grid, 11);
        assertEquals("page 2 in the same order", "411", TestSupport.ids(category, grid).get(10));
    }

    @Test
    public void gifCategoryShowsTheLastSortTappedOnlyAndEmptiesOnAnOfflineRefresh() {
        CategoryViewGifImagesStatus category = funnyCategory(gifSection());
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.recycler_view);
        waitForCount(grid, 10);
        // Two taps with no wait between them. The grid must end in the second tap's order, Least
        // popular, not in the first's.
        category.findViewById(R.id.layoutSortByDownload).performClick();
        category.findViewById(R.id.layoutSortByDownload).performClick();
        waitForCount(grid, 10);
        TestSupport.settle();
        assertEquals(Arrays.asList("405", "410", "409", "411", "402", "407", "408", "404", "401", "403"),
                TestSupport.ids(category, grid));

        // With no active network, a refresh only toasts and clears the grid, so position 0 has no
        // view holder.
        ConnectivityManager network = (ConnectivityManager) category.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        category.onRefresh();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        assertNull(grid.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void viewerOpensOnTheTappedGifAndLoadsTheNextPageOfGifs() {
        MainActivity main = gifSection();
        RecyclerView grid = list(main, R.id.recycler_viewdpimages);
        waitForCount(grid, 10);
        // Opening the second tile starts the pager at index 1; the position label is one-based and
        // reads 2.
        SingleGifImagesView viewer = openTile(main, grid, 1);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", text(viewer, R.id.txtpos));
        // The total reads 13, every GIF over both pages, even though the pager does not yet hold
        // them all.
        assertEquals("13", text(viewer, R.id.txttotal));
        // Next advances one page, so the label moves to 3.
        viewer.findViewById(R.id.ibtnnext).performClick();
        assertEquals("3", text(viewer, R.id.txtpos));

        // Reaching index 9, the last loaded GIF, makes the viewer fetch page 2 and append it for
        // 13 pages; its loading dialog must be closed afterwards.
        pager.setCurrentItem(9);
        TestSupport.waitUntil("next page in the viewer", () -> pager.getAdapter().getCount() == 13);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The last page is the oldest GIF, 401, and its fragment receives that image path under
        // the section_number argument.
        Fragment last = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(12);
        assertTrue(last.getArguments().getString("section_number").endsWith("/gif/401_Hello_Friend.gif"));

        // At index 12 everything is loaded, so moving there must open no further dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pager.setCurrentItem(12);
        TestSupport.settle();
        assertEquals("13", text(viewer, R.id.txtpos));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void viewerOfACategoryLoadsItsNextPageFromThatCategory() {
        CategoryViewGifImagesStatus funny = funnyCategory(gifSection());
        RecyclerView grid = (RecyclerView) funny.findViewById(R.id.recycler_view);
        waitForCount(grid, 10);
        TestSupport.layout(funny);
        // Opens Funny's first GIF in the viewer, which receives that category's list.
        grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();

        ViewPager pager = (ViewPager) TestSupport.start(shadowOf(funny).getNextStartedActivity()).findViewById(R.id.pager);
        // The next page must come from Funny, which adds only its one remaining GIF and not the 3
        // from the whole GIF list.
        pager.setCurrentItem(9);
        TestSupport.waitUntil("the next page", () -> pager.getAdapter().getCount() > 10);
        assertEquals("Funny's 11th GIF only", 11, pager.getAdapter().getCount());
    }

    @Test
    public void downloadShareAndOpenGif() throws Exception {
        // Storage is granted before the viewer opens, so the download starts with no permission
        // request.
        SingleGifImagesView viewer = viewerOnFirstGif(true);
        // GIF 413's download count is read from the server before acting, to compare against
        // later.
        int downloads = serverCount("413", "downloads");
        // The download saves the file under Status/DP Images and reveals the open button. The
        // saved file must have the same length as the served GIF.
        viewer.findViewById(R.id.imgdownload).performClick();
        TestSupport.waitUntil("download", () -> viewer.findViewById(R.id.imgdownloadview).getVisibility() == View.VISIBLE);
        assertEquals(new File("stubs/server/media/spin.gif").length(), downloaded("413_Thank_You.gif").length());
        // The server's count rises by one once the download is reported.
        TestSupport.waitUntil("download count", () -> serverCount("413", "downloads") == downloads + 1);

        viewer.findViewById(R.id.ibtnengigernalshare).performClick();
        Intent share = started(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/413_Thank_You.gif"));

        // The open button views the same URI and sets the read-permission flag on the intent so
        // the receiving app can read the file.
        viewer.findViewById(R.id.imgdownloadview).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(share.getParcelableExtra(Intent.EXTRA_STREAM), open.getData());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The share is counted as well, so the server count ends two above where it started.
        TestSupport.waitUntil("share count", () -> serverCount("413", "downloads") == downloads + 2);
    }

    @Test
    @Config(shadows = TestSupport.RecordingWebView.class)
    public void likeMarksTheGifCountsOneUpAndPingsViewstatus() {
        // The recorded WebView loads are kept across tests, so they are cleared before reading
        // them.
        TestSupport.RecordingWebView.loaded.clear();
        SingleGifImagesView viewer = viewerOnFirstGif(false);
        viewer.findViewById(R.id.ibtnlike).performClick();
        // Liking stores 1 under LIKED413, raises the shown likes from 60 to 61, toasts, and loads
        // the viewstatus URL once in a WebView.
        assertEquals(1, likedFlag("413"));
        assertEquals("61 likes", text(viewer, R.id.txtlike));
        assertEquals("Thanks for Liked this Status", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(API + "req=viewstatus&id=413"), TestSupport.RecordingWebView.loaded);
        assertEquals(R.drawable.ic_liked, likeIcon(viewer));
    }

    @Test
    @Config(shadows = TestSupport.RecordingWebView.class)
    public void unlikeIsLocalAndTheMarkFollowsTheGif() {
        TestSupport.RecordingWebView.loaded.clear();
        SingleGifImagesView viewer = viewerOnFirstGif(false);
        // Like, then move away and back: the icon follows each GIF's stored flag, unliked on the
        // next GIF and liked again on 413.
        viewer.findViewById(R.id.ibtnlike).performClick();
        viewer.findViewById(R.id.ibtnnext).performClick();
        assertEquals(R.drawable.ic_like, likeIcon(viewer));
        viewer.findViewById(R.id.ibtnpriv).performClick();
        assertEquals(R.drawable.ic_liked, likeIcon(viewer));

        // Unliking puts the flag back to 0 and the count back to 60. The WebView still holds only
        // the load from the like, so unliking contacts nothing.
        viewer.findViewById(R.id.ibtnlike).performClick();
        assertEquals(0, likedFlag("413"));
        assertEquals("60 likes", text(viewer, R.id.txtlike));
        assertEquals(R.drawable.ic_like, likeIcon(viewer));
        assertEquals(1, TestSupport.RecordingWebView.loaded.size());
    }

    @Test
    public void shareBeforeDownloadFetchesTheGifThenSharesToTheChosenApp() throws Exception {
        SingleGifImagesView viewer = viewerOnFirstGif(true);
        // With nothing downloaded yet, the first share button fetches the GIF and then starts an
        // intent aimed at the expected package, with the file as its stream.
        viewer.findViewById(R.id.ibtnengwhatsup).performClick();
        Intent whatsapp = started(viewer);
        assertEquals("com.lanvedor", whatsapp.getPackage());
        assertTrue(((Uri) whatsapp.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/413_Thank_You.gif"));

        // The second share button aims at its own package.
        viewer.findViewById(R.id.ibtnengimessanger).performClick();
        assertEquals("com.facebook.orca", shadowOf(viewer).getNextStartedActivity().getPackage());

        // The third button starts nothing while no activity handles an image/jpeg send.
        viewer.findViewById(R.id.ibfacebook).performClick();
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // Once such an activity is registered, the button opens a chooser that wraps an intent
        // aimed at that activity's package.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), facebook);
        viewer.findViewById(R.id.ibfacebook).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.facebook.katana", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void plainDownloadAfterAShareSharesNothing() {
        SingleGifImagesView viewer = viewerOnFirstGif(true);
        // A share is made and its intent taken off the started list.
        viewer.findViewById(R.id.ibtnengigernalshare).performClick();
        started(viewer);
        // A plain download of the next GIF afterwards must not repeat the share or start anything.
        viewer.findViewById(R.id.ibtnnext).performClick();
        viewer.findViewById(R.id.imgdownload).performClick();
        TestSupport.waitUntil("the second GIF", () -> viewer.findViewById(R.id.imgdownloadview).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void missingShareAppsAreToldAndStoragePermissionIsAskedFirst() throws Exception {
        SingleGifImagesView viewer = viewerOnFirstGif(false);
        // Without storage permission, download asks for it with request code 3 and opens no
        // progress dialog.
        viewer.findViewById(R.id.imgdownload).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(3, shadowOf(viewer).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        // Once permission is granted, the same tap downloads.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.imgdownload).performClick();
        TestSupport.waitUntil("download", () -> viewer.findViewById(R.id.imgdownloadview).getVisibility() == View.VISIBLE);
        // From here, starting an intent that nothing resolves throws. Each share button for an
        // absent app must show a toast and not launch.
        shadowOf(viewer.getApplication()).checkActivities(true);
        viewer.findViewById(R.id.ibtnengwhatsup).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.ibtnengimessanger).performClick();
        assertEquals("Please Install Facebook Messenger", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerGoneTheViewerClosesItsDialogsAndKeepsWhatItHas() {
        SingleGifImagesView viewer = viewerOnFirstGif(true);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // Stopping the server makes every later request fail.
        server.stop();

        // The failed next page must close its loading dialog and leave the pager at its 10 GIFs.
        pager.setCurrentItem(9);
        TestSupport.waitUntil("failed page", () -> dialogClosed());
        assertEquals(10, pager.getAdapter().getCount());

        // The failed download closes its dialog, leaves no file for GIF 404, keeps the download
        // button visible and starts nothing.
        viewer.findViewById(R.id.imgdownload).performClick();
        TestSupport.waitUntil("failed download", () -> dialogClosed());
        assertFalse(downloaded("404_Good_Night.gif").exists());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imgdownload).getVisibility());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    // A next page that fails takes its loading row away and tells the grid.
    @Test
    public void failedNextPageTakesItsLoadingRowAway() {
        MainActivity main = gifSection();
        section(main).findViewById(R.id.navigation_popular_dpimage).performClick();
        TestSupport.layout(main);
        RecyclerView grid = list(main, R.id.recycler_view);
        waitForCount(grid, 10);
        TestSupport.layout(main);
        // Each onChanged records the item count. The scroll adds a loading row (11), the failure
        // removes it (10), and both steps must be announced as full data-set changes.
        List<Integer> shown = new ArrayList<>();
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(grid.getAdapter().getItemCount());
            }
        });
        server.stop();
        grid.scrollBy(0, 5000);
        TestSupport.waitUntil("the grid told of the failure", () -> shown.equals(Arrays.asList(11, 10)));
    }

    // An offline pull empties the Latest and the Popular grid, which then lays out and scrolls.
    @Test
    public void offlinePullLeavesGridsThatStillLayOut() {
        MainActivity main = gifSection();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected state is kept so it can be restored before the Popular grid loads.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        waitForCount(list(main, R.id.recycler_viewdpimages), 10);
        TestSupport.layout(main);
        // The network goes away only after the first page is shown, so the pull has rows to clear.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullAndScroll(main, R.id.recycler_viewdpimages);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        section(main).findViewById(R.id.navigation_popular_dpimage).performClick();
        TestSupport.layout(main);
        waitForCount(list(main, R.id.recycler_view), 10);
        TestSupport.layout(main);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullAndScroll(main, R.id.recycler_view);
    }

    @Test
    public void viewerClosesItsDialogOnAnAnswerThatIsNoJsonAndAsksForThatPageAgain() throws Exception {
        SingleGifImagesView viewer = viewerOnFirstGif(false);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The helper serves the last page once as HTML. The viewer must close its dialog, then ask
        // for that page again and load it.
        TestSupport.lastPageFailsAsHtmlThenLoads(server, pager);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void downloadCutOffHalfwayKeepsNothingAndSharesNothing() throws Exception {
        MainActivity main = gifSection();
        RecyclerView grid = list(main, R.id.recycler_viewdpimages);
        waitForCount(grid, 10);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.layout(main);
        // The tile opens the viewer through an intent that carries the GIF list under arraystatus.
        grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ArrayList<GSTextStatus> gifs = (ArrayList<GSTextStatus>) open.getSerializableExtra("arraystatus");
        // The first GIF's URL is replaced by one whose download stops halfway, and the viewer
        // starts with the changed list.
        gifs.get(0).setImgurl(TestSupport.droppedDownload("spin.gif"));
        SingleGifImagesView viewer = TestSupport.start(open.putExtra("arraystatus", gifs));

        // The share triggers that download. Once its dialog closes, no partial file may remain,
        // the download button stays, and nothing is shared.
        viewer.findViewById(R.id.ibtnengwhatsup).performClick();
        TestSupport.waitUntil("the download's end", () -> dialogClosed());
        assertFalse(downloaded("spin.gif").exists());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imgdownload).getVisibility());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void offlineTheListsAskNothingAndRefreshSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared before launch, so the first load asks nothing and the grid stays
        // empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = gifSection();
        RecyclerView grid = list(main, R.id.recycler_viewdpimages);
        TestSupport.settle();
        assertEquals(0, grid.getAdapter().getItemCount());
        section(main).findViewById(R.id.btnRefresh).performClick();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());

        section(main).findViewById(R.id.navigation_popular_dpimage).performClick();
        TestSupport.layout(main);
        // Toasts are cleared so the next assertion can only match the toast from the Popular
        // refresh.
        ShadowToast.reset();
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(main, R.id.recycler_view).getAdapter().getItemCount());
    }

    /**
     * Launches main and selects section 3, the GIF tab.
     */
    private static MainActivity gifSection() {
        MainActivity main = TestSupport.launchMain();
        TestSupport.selectSection(main, 3);
        return main;
    }

    /**
     * Searches the activity's fragments for the GIF section and returns its view; the test fails
     * if the section is not attached.
     */
    private static View section(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GifStatusFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no GIF section");
    }

    /**
     * Opens the category tab, waits for its 3 rows, taps the second, and runs the activity that
     * tap requested, which callers expect to be Funny.
     */
    private static CategoryViewGifImagesStatus funnyCategory(MainActivity main) {
        section(main).findViewById(R.id.navigation_catgory_dpimage).performClick();
        TestSupport.layout(main);
        RecyclerView categories = list(main, R.id.category_recycler_view);
        waitForCount(categories, 3);
        TestSupport.layout(main);
        categories.getChildAt(1).findViewById(R.id.LLcatclick).performClick();
        return TestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The fragment currently in the GIF section's container, whichever tab is selected.
     */
    private static Fragment shown(MainActivity main) {
        return TestSupport.shown(main, R.id.fragmentgifimage);
    }

    private static RecyclerView list(MainActivity main, int id) {
        return (RecyclerView) section(main).findViewById(id);
    }

    /**
     * Refreshes the shown fragment while offline, then scrolls and lays out. The emptied grid must
     * handle both steps and show no rows.
     */
    private static void pullAndScroll(MainActivity main, int id) {
        RecyclerView grid = list(main, id);
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
        grid.scrollBy(0, 500);
        TestSupport.layout(main);
        assertEquals(0, grid.getChildCount());
    }

    /**
     * Polls until the adapter holds exactly count rows; a larger count keeps it waiting too.
     */
    private static void waitForCount(final RecyclerView list, final int count) {
        TestSupport.waitUntil(count + " rows", () -> list.getAdapter().getItemCount() == count);
    }

    /**
     * Taps a sort control, checks the toast naming the order, waits for 10 rows and returns their
     * ids.
     */
    private static List<String> sort(CategoryViewGifImagesStatus category, int control, String toast) {
        category.findViewById(control).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.recycler_view);
        waitForCount(grid, 10);
        return TestSupport.ids(category, grid);
    }

    /** Picks "Page N" in the FAB's dialog and returns the entry it had preselected. */
    private static int goToPage(View section, int page) {
        section.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int preselected = dialog.getListView().getCheckedItemPosition();
        // List positions are zero-based, so page N sits at position N - 1; page 2, for example, is
        // clicked at 1.
        dialog.getListView().performItemClick(null, page - 1, page - 1);
        return preselected;
    }

    /**
     * The layout pass gives the grid child views to click. The intent the tile starts is then run
     * as the viewer activity.
     */
    private static SingleGifImagesView openTile(MainActivity main, RecyclerView grid, int tile) {
        TestSupport.layout(main);
        grid.getChildAt(tile).findViewById(R.id.thumbnail).performClick();
        return TestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Opens the first Latest GIF, 413, in the viewer; storage says whether write permission is
     * granted first.
     */
    private static SingleGifImagesView viewerOnFirstGif(boolean storage) {
        MainActivity main = gifSection();
        RecyclerView grid = list(main, R.id.recycler_viewdpimages);
        waitForCount(grid, 10);
        if (storage) {
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return openTile(main, grid, 0);
    }

    /**
     * True only once a dialog has been shown and is now hidden. With no dialog yet it stays false,
     * so a wait cannot pass before the dialog appears.
     */
    private static boolean dialogClosed() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && !dialog.isShowing();
    }

    /**
     * Waits for the next started activity and takes it off the list. The one-element array carries
     * it out of the lambda, which cannot assign a local.
     */
    private static Intent started(Activity activity) {
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Where downloads are expected to land: Status/DP Images under external storage.
     */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Status/DP Images/" + name);
    }

    /**
     * Reads the liked flag that the viewer stores per GIF id in the Chutkule preferences; -1 means
     * nothing is stored.
     */
    private static int likedFlag(String id) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Chutkule", Context.MODE_PRIVATE)
                .getInt("LIKED" + id, -1);
    }

    /**
     * The resource id the like button's drawable was made from, which tells ic_like from ic_liked.
     */
    private static int likeIcon(Activity viewer) {
        return shadowOf(((ImageButton) viewer.findViewById(R.id.ibtnlike)).getDrawable()).getCreatedFromResId();
    }

    /** A count the server keeps for a GIF, read from its list answer. */
    private static int serverCount(String id, String key) throws Exception {
        // The GIF list spans two pages, so both are searched in order.
        for (int page = 1; page <= 2; page++) {
            try (InputStream in = new URL(API + "req=statuslist&statustype=gifstatus&page=" + page).openStream()) {
                // The \A delimiter makes next() return the whole body as one token.
                JSONArray data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    if (data.getJSONObject(i).getString("id").equals(id)) {
                        // Counts arrive as JSON strings and are parsed to int.
                        return Integer.parseInt(data.getJSONObject(i).getString(key));
                    }
                }
            }
        }
        // Neither page holds the id.
        throw new AssertionError("no GIF " + id);
    }
}
