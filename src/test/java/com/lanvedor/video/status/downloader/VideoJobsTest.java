/*
 * End-to-end Robolectric checks of the video features against the server rule. They cover paging
 * the latest and trending lists, video categories with their daily cache and sort controls, search
 * suggestions and results, and the player screen's counts, download, share and play actions. They
 * also cover the Library tab, link statuses and offline behaviour. Most tests start at
 * MainActivity, open a bottom-navigation tab through openTab and click rows by adapter position.
 * Server-side counts are read back through count(), which queries the search API, and waits go
 * through TestSupport.waitUntil because answers arrive asynchronously.
 */
package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.lanvedor.video.status.downloader.database.Database;
import com.lanvedor.video.status.downloader.model.GSCategory;
import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.API;
import com.lanvedor.video.status.downloader.support.Preferance;
import com.lanvedor.video.status.downloader.videofragment.CategoryFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class VideoJobsTest {

    /**
     * Prefix of the content URIs the app hands out for its files; shared and played files are
     * expected at this prefix plus "external_files/Status/VidStatus/" plus the file name.
     */
    private static final String PROVIDER = "content://com.lanvedor.video.status.downloader.provider/";

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void clearSuggestions() {
        // mStrings is static and survives between tests, so without clearing it, suggestions from
        // an earlier test would shift index checks such as get(0) and get(10).
        API.mStrings.clear();
    }

    // Job 1, and the rule that paging stops at total_rec.
    @Test
    public void latestVideosPageByPageUntilTotalRecThenRefreshAndGoToTop() {
        MainActivity main = TestSupport.launchMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.latest_recycler_view);
        // Each count holds the ad row too.
        TestSupport.waitUntil("page 1", () -> TestSupport.itemCount(main, R.id.latest_recycler_view) == 11);
        scrollToEnd(main, list);
        // 15 rows means page 2 added four videos, 14 in all plus the ad row.
        TestSupport.waitUntil("page 2", () -> TestSupport.itemCount(main, R.id.latest_recycler_view) == 15);
        scrollToEnd(main, list);
        // Once total_rec is reached, scrolling to the end again must request nothing more, so the
        // count stays at 15.
        assertEquals("no page 3 once total_rec is reached", 15, TestSupport.itemCount(main, R.id.latest_recycler_view));

        View top = main.findViewById(R.id.fabGoToTop);
        // After scrolling down the go-to-top button is visible; clicking it must scroll to row 0
        // and hide it again.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        TestSupport.waitUntil("top", () -> firstVisible(list) == 0);
        assertEquals(View.GONE, top.getVisibility());

        ((SwipeRefreshLayout.OnRefreshListener) TestSupport.shown(main, R.id.fragment)).onRefresh();
        // Refresh empties the adapter at once, before the new first page arrives.
        assertEquals(0, TestSupport.itemCount(main, R.id.latest_recycler_view));
        TestSupport.waitUntil("page 1 again", () -> TestSupport.itemCount(main, R.id.latest_recycler_view) >= 10);
        // The full-screen loader must be hidden again once the refreshed page is shown.
        assertEquals(View.GONE, main.findViewById(R.id.rel_screen_loder).getVisibility());
    }

    // A next page that fails takes its loading row away, and the list still scrolls both ways.
    @Test
    public void aFailedNextPageLeavesEachVideoListScrollable() throws Exception {
        MainActivity main = TestSupport.launchMain();
        // Each pair is a bottom-navigation item and the list it shows.
        int[][] tabs = {{R.id.navigation_popular, R.id.popular_recycler_view},
                {R.id.navigation_latest, R.id.latest_recycler_view}};
        for (int[] tab : tabs) {
            RecyclerView list = openTab(main, tab[0], tab[1]);
            TestSupport.waitUntil("page 1", () -> list.getAdapter().getItemCount() >= 10);
            int shown = list.getAdapter().getItemCount();
            // Stopping the server after page 1 makes the next-page request fail.
            server.stop();
            scrollToEnd(main, list);
            TestSupport.settle();
            // Scrolling up and back down exercises the list after the failure; a stale loading row
            // left in the adapter would break the count check below.
            list.scrollBy(0, -3000);
            list.scrollBy(0, 3000);
            TestSupport.layout(main);
            // The count equals page 1's, so the failed page's loading row has been removed again.
            assertEquals(shown, list.getAdapter().getItemCount());
            // Restarted so that the next tab, and the rule's own teardown, see a running server.
            server.start();
        }
    }

    @Test
    public void trendingVideosMostDownloadedFirst() {
        MainActivity main = TestSupport.launchMain();
        RecyclerView list = openTab(main, R.id.navigation_popular, R.id.popular_recycler_view);
        // The trending list must keep the server's order by download count, most first.
        assertEquals("Trending", main.getTitle().toString());
        assertEquals("Photo Frames App", title(list, 0));
        assertEquals("First Love", title(list, 1));
        assertEquals("Crazy Dog", title(list, 2));
    }

    // The ad is a seventh row of its own; the sixth video shows and opens below it.
    @Test
    public void sixthVideoShowsAndOpensBelowTheAdRow() {
        MainActivity main = TestSupport.launchMain();
        RecyclerView list = openTab(main, R.id.navigation_popular, R.id.popular_recycler_view);
        // Ten videos plus one ad row gives 11 adapter items.
        assertEquals("ten videos and the ad row", 11, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
        // position 6 is scrolled in and laid out first.
        list.scrollToPosition(6);
        TestSupport.layout(main);
        assertEquals("True Love", title(list, 6));
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.layoutItemClicked).performClick();
        // The clicked row must open video 105, the one whose title it shows, rather than a
        // neighbour shifted by the ad row.
        assertEquals("105", model(shadowOf(main).getNextStartedActivity()).getId());
    }

    @Test
    public void videoCategoriesCachedForTheDayThenSortedCategoryVideos() throws Exception {
        MainActivity main = TestSupport.launchMain();
        RecyclerView categories = openTab(main, R.id.navigation_catgory, R.id.category_recycler_view);
        assertEquals(3, categories.getAdapter().getItemCount());
        // Preferance now holds the same three categories, which is the day's cache.
        assertEquals(3, Preferance.listVideo(main).size());
        // With the server stopped, the categories can only come from that cache.
        server.stop();
        // Switching to another tab makes the category tab build its list again when reopened.
        main.findViewById(R.id.navigation_latest).performClick();
        categories = openTab(main, R.id.navigation_catgory, R.id.category_recycler_view);
        assertEquals("the day's list, with no server", 3, categories.getAdapter().getItemCount());
        // Position 2 is the Happy category; its click must pass id 3 and the name as extras.
        categories.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.LLcatclick).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("3", intent.getStringExtra("catid"));
        assertEquals("Happy", intent.getStringExtra("catname"));

        // The category screen fetches its videos, so the server is back up before it starts.
        server.start();
        CategoryViewVideoStatus happy = TestSupport.start(intent);
        assertEquals("Happy", happy.getSupportActionBar().getTitle().toString());
        // With no control tapped, the screen opens sorted New to Old.
        assertSorted(happy, null, "New to Old", "Sunrise");
        // Tapping the same control twice flips the order from most to least popular.
        assertSorted(happy, R.id.layoutSortByDownload, "Most popular", "Crazy Dog");
        assertSorted(happy, R.id.layoutSortByDownload, "Least popular", "Alone Again");
        // The other control starts from New to Old, so one tap gives Old to New.
        assertSorted(happy, R.id.layoutSortByNewAndOld, "Old to New", "Love Forever");
        RecyclerView list = (RecyclerView) happy.findViewById(R.id.category_recycler_view);
        scrollToEnd(happy, list);
        // Page 2 adds one video: 11 videos plus the ad row make 12.
        TestSupport.waitUntil("page 2 in the same order", () -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        TestSupport.layout(happy);
        // Sunrise, first under New to Old, comes last here, so page 2 was fetched in the same Old
        // to New order.
        assertEquals("Sunrise", title(list, 11));
        assertSorted(happy, R.id.layoutSortByNewAndOld, "New to Old", "Sunrise");
    }

    // A pull shows the server's categories over today's cached list, once even when pulled twice.
    @Test
    public void pullingCategoriesTwiceShowsTheServersListOverTodaysCache() {
        GSCategory old = new GSCategory();
        old.setCategory_id("9");
        old.setCategory_name("Old");
        ArrayList<GSCategory> cached = new ArrayList<>();
        cached.add(old);
        Context app = RuntimeEnvironment.getApplication();
        // Saving today's date in dd/MM/yyyy marks the saved list as today's, so the tab shows the
        // single cached category without fetching.
        Preferance.saveCurrentDate(app, new SimpleDateFormat("dd/MM/yyyy").format(System.currentTimeMillis()));
        Preferance.saveVideoCategoryList(app, cached);
        MainActivity main = TestSupport.launchMain();
        RecyclerView categories = openTab(main, R.id.navigation_catgory, R.id.category_recycler_view);
        assertEquals(1, categories.getAdapter().getItemCount());

        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) TestSupport.shown(main, R.id.fragment);
        pull.onRefresh();
        // Two pulls back to back must still end with the server's three categories, not duplicates
        // of them.
        pull.onRefresh();
        TestSupport.settle();
        assertEquals(3, categories.getAdapter().getItemCount());
        // The cache is overwritten with the server's list too.
        assertEquals(3, Preferance.listVideo(main).size());
    }

    // A category list made by newInstance lists its type, and its answer is kept though MainActivity
    // has closed before it came.
    @Test
    public void newInstanceCategoriesAreCachedThoughMainClosesBeforeTheAnswer() {
        // The controller is kept so that the activity can be destroyed while the category request
        // is still in flight.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = TestSupport.layout(controller.get());
        // The latest list is loaded and settled first so that its requests don't mix with the
        // category request.
        TestSupport.waitUntil("latest", () -> TestSupport.itemCount(main, R.id.latest_recycler_view) >= 10);
        TestSupport.settle();
        // commitNow attaches the fragment at once, so its request starts before the activity is
        // torn down.
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CategoryFragment.newInstance("video")).commitNow();
        // The activity is destroyed before the category answer can arrive.
        controller.pause().stop().destroy();
        // Waits until the answer has been saved; the saved list is still read through the
        // destroyed activity's context.
        TestSupport.waitUntil("cached", () -> Preferance.listVideo(main) != null);
        assertEquals(3, Preferance.listVideo(main).size());
    }

    @Test
    public void categoryVideosShowTheLastSortTappedOnly() {
        MainActivity main = TestSupport.launchMain();
        RecyclerView categories = openTab(main, R.id.navigation_catgory, R.id.category_recycler_view);
        categories.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.LLcatclick).performClick();
        CategoryViewVideoStatus happy = TestSupport.start(shadowOf(main).getNextStartedActivity());
        assertSorted(happy, null, "New to Old", "Sunrise");
        // Two quick taps without waiting leave two requests in flight, and only the second tap's
        // order may be shown.
        happy.findViewById(R.id.layoutSortByDownload).performClick();
        happy.findViewById(R.id.layoutSortByDownload).performClick();
        TestSupport.waitUntil("10 videos and the ad row", () -> TestSupport.itemCount(happy, R.id.category_recycler_view) == 11);
        // Settling lets any late answer to the first tap arrive, so the check below would catch it
        // overwriting the list.
        TestSupport.settle();
        assertSorted(happy, null, "Least popular", "Alone Again");
    }

    @Test
    public void searchSuggestionsThenMatchingVideos() {
        MainActivity main = TestSupport.launchMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_search));
        InputTypeActivity input = TestSupport.start(shadowOf(main).getNextStartedActivity());
        assertEquals("the saved theme styles the screen", ContextCompat.getColor(input, R.color.theme3),
                ((ColorDrawable) input.findViewById(R.id.toolbar).getBackground()).getColor());
        TextView field = (TextView) input.findViewById(R.id.et_search);
        // Typing alone fetches suggestions; "love" matches four names.
        field.setText("love");
        TestSupport.waitUntil("suggestions", () -> TestSupport.itemCount(input, R.id.rv_search) == 4);
        TestSupport.layout(input);
        RecyclerView suggestions = (RecyclerView) input.findViewById(R.id.rv_search);
        // Suggestions show the stored names, with underscores kept.
        assertEquals("First_Love", ((TextView) suggestions.getChildAt(0).findViewById(R.id.textCategoryName)).getText().toString());
        // A suggestion opens a search for that exact name, which matches one video.
        suggestions.getChildAt(0).findViewById(R.id.LLcatclick).performClick();
        SearchViewActivity one = TestSupport.start(shadowOf(input).getNextStartedActivity());
        TestSupport.waitUntil("one result", () -> TestSupport.itemCount(one, R.id.search_recycler_view) == 1);

        // The keyboard's search action sends the typed text itself as the "searchtext" extra.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(input).getNextStartedActivity();
        assertEquals("love", search.getStringExtra("searchtext"));
        SearchViewActivity all = TestSupport.start(search);
        assertEquals("love", all.getSupportActionBar().getTitle().toString());
        TestSupport.waitUntil("four results", () -> TestSupport.itemCount(all, R.id.search_recycler_view) == 4);
        TestSupport.layout(all);
        RecyclerView results = (RecyclerView) all.findViewById(R.id.search_recycler_view);
        assertEquals("First Love", title(results, 0));
        results.getChildAt(0).findViewById(R.id.layoutItemClicked).performClick();
        // The first of the four results must open video 113.
        assertEquals("113", model(shadowOf(all).getNextStartedActivity()).getId());
    }

    @Test
    public void searchSuggestionsAddTheNextPageOnScroll() {
        MainActivity main = TestSupport.launchMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_search));
        InputTypeActivity input = TestSupport.start(shadowOf(main).getNextStartedActivity());
        ((TextView) input.findViewById(R.id.et_search)).setText("o");
        TestSupport.waitUntil("page 1", () -> TestSupport.itemCount(input, R.id.rv_search) == 10);
        scrollToEnd(input, (RecyclerView) input.findViewById(R.id.rv_search));
        TestSupport.waitUntil("page 2", () -> TestSupport.itemCount(input, R.id.rv_search) == 11);
        // The static list keeps suggestions in page order, so index 10 is page 2's single entry.
        assertEquals("First_Love", API.mStrings.get(0));
        assertEquals("Photo_Frames_App", API.mStrings.get(10));
    }

    @Test
    public void watchVideoWithTitleCountsAndRelatedVideos() {
        VideoViewActivity video = openFirstLatest();
        ModelVideoList model = model(video.getIntent());
        // The title is shown with underscores replaced by spaces.
        assertEquals(model.getName().replace("_", " "), text(video, R.id.txtVideoTitleDetails));
        assertEquals(model.getLike(), text(video, R.id.txtliketext));
        assertEquals(model.getDislike(), text(video, R.id.txtdisliketext));
        // The player is loaded with the model's video URL.
        assertEquals(model.getVideourl(), ((JZVideoPlayer) video.findViewById(R.id.jzVideoPlayer)).getCurrentUrl());
        // No file has been downloaded yet, so the download button shows and the play-downloaded
        // button is hidden.
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgDownloadVideoDetails).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.imgdownloadview).getVisibility());

        // At least two related rows are waited for before the first is clicked.
        TestSupport.waitUntil("related", () -> TestSupport.itemCount(video, R.id.recyclerViewRelated) >= 2);
        TestSupport.layout(video);
        RecyclerView related = (RecyclerView) video.findViewById(R.id.recyclerViewRelated);
        related.getChildAt(0).findViewById(R.id.layoutItemClicked).performClick();
        VideoViewActivity next = TestSupport.start(shadowOf(video).getNextStartedActivity());
        ModelVideoList other = model(next.getIntent());
        // A related video shares the current video's tag but must be a different video.
        assertEquals(model.getTag(), other.getTag());
        assertFalse(model.getId().equals(other.getId()));
        assertEquals(other.getName().replace("_", " "), text(next, R.id.txtVideoTitleDetails));
    }

    @Test
    public void leavingTheVideoStopsFollowingTheOrientationSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so that the video screen has a sensor to register on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent open = clickLatestRow(TestSupport.launchMain(), 0);
        // The baseline count covers any listeners registered before the video screen opens.
        int before = shadowOf(sensors).getListeners().size();
        ActivityController<VideoViewActivity> video = Robolectric.buildActivity(VideoViewActivity.class, open).setup();
        // The video screen adds exactly one listener and must remove it by the time it is
        // destroyed.
        assertEquals(before + 1, shadowOf(sensors).getListeners().size());
        video.pause().stop().destroy();
        assertEquals(before, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void likeCountsGoUpAndAreKept() throws Exception {
        VideoViewActivity video = openFirstLatest();
        ModelVideoList model = model(video.getIntent());
        // The expected count is the intent's like count plus one.
        String liked = String.valueOf(Integer.parseInt(model.getLike()) + 1);
        video.findViewById(R.id.LLlike).performClick();
        TestSupport.waitUntil("like count", () -> text(video, R.id.txtliketext).equals(liked));
        // The server's stored count went up by one as well.
        assertEquals(Integer.parseInt(liked), count(model.getName(), "like"));
        // The liked state is kept per video id.
        assertTrue(Preferance.getLike(video, model.getId()));

        // The intent still carries the old count, so the screen must show the kept count instead.
        VideoViewActivity again = TestSupport.start(video.getIntent());
        assertEquals("the kept count, not the intent's", liked, text(again, R.id.txtliketext));
    }

    // A like after a dislike sends like=1&dislike=-1: the dislike is taken back and the like counted.
    @Test
    public void likeAfterDislikeSendsBothDeltas() throws Exception {
        VideoViewActivity video = openFirstLatest();
        ModelVideoList model = model(video.getIntent());
        int likes = Integer.parseInt(model.getLike());
        int dislikes = Integer.parseInt(model.getDislike());
        video.findViewById(R.id.LLdislike).performClick();
        TestSupport.waitUntil("dislike", () -> text(video, R.id.txtdisliketext).equals(String.valueOf(dislikes + 1)));
        video.findViewById(R.id.LLlike).performClick();
        TestSupport.waitUntil("like", () -> text(video, R.id.txtliketext).equals(String.valueOf(likes + 1)));
        // The earlier dislike is taken back, so the dislike count returns to its starting value.
        assertEquals(String.valueOf(dislikes), text(video, R.id.txtdisliketext));
        assertEquals(likes + 1, count(model.getName(), "like"));
        assertEquals(dislikes, count(model.getName(), "dislike"));
        assertTrue(Preferance.getLike(video, model.getId()));
        // The dislike flag is cleared once the like replaces it.
        assertFalse(Preferance.getdisLike(video, model.getId()));
    }

    @Test
    public void downloadVideoIntoVidStatusAndKeepIt() throws Exception {
        VideoViewActivity video = openFirstLatest();
        ModelVideoList model = model(video.getIntent());
        int before = count(model.getName(), "downloads");
        // Granting first means the click starts the download instead of asking for permission.
        grantStorage();
        video.findViewById(R.id.imgDownloadVideoDetails).performClick();
        assertEquals("Download Process", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, video.findViewById(R.id.layoutProgress).getVisibility());
        // The play-downloaded button appears only when the download completes.
        TestSupport.waitUntil("done", () -> video.findViewById(R.id.imgdownloadview).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, video.findViewById(R.id.layoutProgress).getVisibility());
        // The written file must have the full expected length of 13781 bytes.
        assertEquals(13781, downloaded(model).length());
        assertEquals(before + 1, count(model.getName(), "downloads"));
        // The finished download is also stored as the first database row.
        assertEquals(model.getId(), new Database(video).getAllFavouriteStatus().get(0).getId());
        // The completion notification is posted under the video id parsed as an int.
        Notification done = shadowOf(notifications()).getNotification(Integer.parseInt(model.getId()));
        assertEquals("Download complete", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void downloadAsksForStorageFirstAndCancelStopsIt() throws Exception {
        VideoViewActivity video = openFirstLatest();
        ModelVideoList model = model(video.getIntent());
        View download = video.findViewById(R.id.imgDownloadVideoDetails);
        download.performClick();
        // Without the grant, the click requests storage permission with request code 3.
        assertEquals(3, shadowOf(video).getLastRequestedPermission().requestCode);
        video.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("We Need Permission to this action", ShadowToast.getTextOfLatestToast());
        // After a denial nothing is downloaded, so the stored download value stays 0.
        assertEquals(0, Preferance.getDownloadFileValue(video, model.getId()));

        grantStorage();
        download.performClick();
        // Cancel is tapped straight after the download starts.
        video.findViewById(R.id.imgCancelDownload).performClick();
        File folder = downloaded(model).getParentFile();
        TestSupport.waitUntil("cancelled", () -> folder.list().length == 0
                && video.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        // The sleep and idle give any late write or callback a chance to run, so an empty folder
        // afterwards shows that writing really stopped.
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(0, folder.list().length);
        // After a cancel the download button is usable again, and no notification or database row
        // is left behind.
        assertEquals(View.VISIBLE, download.getVisibility());
        assertTrue(download.isEnabled());
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(new Database(video).getAllFavouriteStatus().isEmpty());
    }

    @Test
    public void shareDownloadsFirstThenSendsTheFileToEachApp() throws Exception {
        VideoViewActivity video = openFirstLatest();
        ModelVideoList model = model(video.getIntent());
        int before = count(model.getName(), "share");
        grantStorage();
        video.findViewById(R.id.imgWhtasandroidAction).performClick();
        // A one-element array lets the lambda keep the intent it polled for.
        Intent[] sent = new Intent[1];
        // Polls because the share waits for the download to finish first.
        TestSupport.waitUntil("whatsapp", () -> (sent[0] = shadowOf(video).getNextStartedActivity()) != null);
        // The WhatsApp button's intent is aimed at the package com.lanvedor.
        assertShared(sent[0], "com.lanvedor", model);
        assertTrue(downloaded(model).exists());
        assertEquals(before + 1, count(model.getName(), "share"));

        int[] buttons = {R.id.imgInstragramAction, R.id.imgMessengerAction, R.id.imgHikeAction, R.id.imgShareAction};
        // null means the general share button sets no package.
        String[] packages = {"com.instagram.android", "com.facebook.orca", "com.bsb.hike", null};
        for (int i = 0; i < buttons.length; i++) {
            video.findViewById(buttons[i]).performClick();
            assertShared(shadowOf(video).getNextStartedActivity(), packages[i], model);
        }
        // A Facebook app that accepts video/mp4 sends is registered; the Facebook button then
        // starts a chooser wrapping an intent aimed at that app.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(video.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), facebook);
        video.findViewById(R.id.imgFacebookAction).performClick();
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertShared((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), "com.facebook.katana", model);

        // With activity checking on, starting an activity that nothing resolves fails, which makes
        // the app show its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        video.findViewById(R.id.imgShareWhatsandroid).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playDownloadedFileInAnotherApp() throws Exception {
        MainActivity main = TestSupport.launchMain();
        Intent open = clickLatestRow(main, 0);
        // The clip is placed at the download path before the screen opens, so the screen treats it
        // as already downloaded.
        File file = downloaded(model(open));
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/media/clip.mp4"), file.toPath());
        VideoViewActivity video = TestSupport.start(open);
        View play = video.findViewById(R.id.imgdownloadview);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent view = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // The file is passed through the provider URI, not as a file path.
        assertEquals(PROVIDER + "external_files/Status/VidStatus/" + file.getName(), view.getData().toString());
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Nothing resolves ACTION_VIEW any more, so the click ends in the no-app toast.
        play.performClick();
        assertEquals("No any suitable app found to play video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void libraryListsNewestFirstSharesAndDeletes() throws Exception {
        MainActivity main = TestSupport.launchMain();
        ModelVideoList[] kept = new ModelVideoList[2];
        for (int row = 0; row < 2; row++) {
            // For each of the first two latest rows, an empty file is created at its download path
            // and its screen is opened; the Library then lists these two.
            Intent open = clickLatestRow(main, row);
            kept[row] = model(open);
            File file = downloaded(kept[row]);
            file.getParentFile().mkdirs();
            file.createNewFile();
            TestSupport.start(open);
        }
        // The video with the higher id counts as the newest.
        ModelVideoList newest = Integer.parseInt(kept[0].getId()) > Integer.parseInt(kept[1].getId()) ? kept[0] : kept[1];
        ModelVideoList older = newest == kept[0] ? kept[1] : kept[0];
        RecyclerView list = openTab(main, R.id.navigation_download, R.id.download_recycler_view);
        assertEquals("Library", main.getTitle().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // The Library lists the newest first.
        assertEquals(newest.getName(), title(list, 0));
        assertEquals(older.getName(), title(list, 1));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.imgShareWhatsappListItem).performClick();
        assertShared(shadowOf(main).getNextStartedActivity(), "com.lanvedor", newest);

        row.findViewById(R.id.imgDeleteVideo).performClick();
        // Delete asks for confirmation first; the positive button confirms it.
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.layout(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(older.getName(), title(list, 0));
        // Only the deleted video's file and database row are removed, and the older one keeps
        // both.
        assertFalse(downloaded(newest).exists());
        assertTrue(downloaded(older).exists());
        List<ModelVideoList> rows = new Database(main).getAllFavouriteStatus();
        assertEquals(1, rows.size());
        assertEquals(older.getId(), rows.get(0).getId());
    }

    @Test
    public void linkStatusCountsADownloadAndOpensItsTag() throws Exception {
        MainActivity main = TestSupport.launchMain();
        RecyclerView list = openTab(main, R.id.navigation_popular, R.id.popular_recycler_view);
        // Photo_Frames_App is a link status, so its click opens a URL instead of the player.
        int before = count("Photo_Frames_App", "downloads");
        list.getChildAt(0).findViewById(R.id.layoutItemClicked).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://api-host.example/app/photo-frames"), link.getData());
        // The click also raises the server's download count by one, asynchronously.
        TestSupport.waitUntil("counted", () -> count("Photo_Frames_App", "downloads") == before + 1);
    }

    // Offline, each request gives the code's toast and is not sent.
    @Test
    public void noNetworkToastsAndSendsNothing() throws Exception {
        MainActivity main = TestSupport.launchMain();
        RecyclerView list = openTab(main, R.id.navigation_popular, R.id.popular_recycler_view);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = count("Photo_Frames_App", "downloads");
        list.getChildAt(0).findViewById(R.id.layoutItemClicked).performClick();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        // Only the count request is skipped; the link still opens.
        assertEquals("the link still opens", Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        list.getChildAt(1).findViewById(R.id.layoutItemClicked).performClick();
        VideoViewActivity video = TestSupport.start(shadowOf(main).getNextStartedActivity());
        // The video screen shows textView2 when it is opened offline.
        assertEquals(View.VISIBLE, video.findViewById(R.id.textView2).getVisibility());
        ModelVideoList model = model(video.getIntent());
        // Resetting makes sure the toast checked next comes from the like click.
        ShadowToast.reset();
        video.findViewById(R.id.LLlike).performClick();
        assertEquals("No Network Present", ShadowToast.getTextOfLatestToast());
        grantStorage();
        video.findViewById(R.id.imgDownloadVideoDetails).performClick();
        // The offline download records nothing.
        assertEquals(0, Preferance.getDownloadFileValue(video, model.getId()));

        ((SwipeRefreshLayout.OnRefreshListener) TestSupport.shown(main, R.id.fragment)).onRefresh();
        // Refreshing offline gives its own toast and leaves the list empty.
        assertEquals("No Network Present!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.itemCount(main, R.id.popular_recycler_view));

        // The sleep gives any request wrongly sent a chance to land before the server's counts are
        // compared.
        Thread.sleep(300);
        assertEquals(before, count("Photo_Frames_App", "downloads"));
        assertEquals(Integer.parseInt(model.getLike()), count(model.getName(), "like"));
        assertEquals(Integer.parseInt(model.getDownloads()), count(model.getName(), "downloads"));
    }

    /**
     * Taps the control when one is given, waits for ten videos plus the ad row with the loader
     * hidden, then idles and lays out so that the toast and the bound rows are current before
     * checking them.
     */
    private void assertSorted(CategoryViewVideoStatus screen, Integer control, String toast, String first) {
        if (control != null) {
            screen.findViewById(control).performClick();
        }
        TestSupport.waitUntil(toast, () -> TestSupport.itemCount(screen, R.id.category_recycler_view) == 11
                && screen.findViewById(R.id.rel_screen_loder).getVisibility() == View.GONE);
        TestSupport.idle();
        TestSupport.layout(screen);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals("ten videos and the ad row", 11, TestSupport.itemCount(screen, R.id.category_recycler_view));
        assertEquals(first, title((RecyclerView) screen.findViewById(R.id.category_recycler_view), 0));
    }

    /**
     * Expects a send of a video MIME type whose stream is the provider URI of the model's name
     * plus ".mp4"; app is the target package, or null when none is set.
     */
    private static void assertShared(Intent share, String app, ModelVideoList model) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app, share.getPackage());
        assertTrue(share.getType().startsWith("video/"));
        assertEquals(Uri.parse(PROVIDER + "external_files/Status/VidStatus/" + model.getName() + ".mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static VideoViewActivity openFirstLatest() {
        return TestSupport.start(clickLatestRow(TestSupport.launchMain(), 0));
    }

    /**
     * Waits for page 1 and lays it out so that view holders exist, then returns the intent the
     * click started without starting it.
     */
    private static Intent clickLatestRow(MainActivity main, int position) {
        TestSupport.waitUntil("latest", () -> TestSupport.itemCount(main, R.id.latest_recycler_view) >= 10);
        TestSupport.layout(main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.latest_recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutItemClicked).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Lays out once so the clicked tab's list is attached, waits for its first rows, then lays out
     * again so that rows are bound for findViewHolderForAdapterPosition.
     */
    private static RecyclerView openTab(MainActivity main, int item, int listId) {
        main.findViewById(item).performClick();
        TestSupport.layout(main);
        TestSupport.waitUntil("tab", () -> TestSupport.itemCount(main, listId) > 0);
        TestSupport.layout(main);
        return (RecyclerView) main.findViewById(listId);
    }

    /**
     * Scrolling to the last adapter position is what makes the list ask for its next page.
     */
    private static void scrollToEnd(Activity activity, RecyclerView list) {
        TestSupport.waitUntil("rows", () -> list.getAdapter().getItemCount() >= 10);
        TestSupport.layout(activity);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.layout(activity);
    }

    private static int firstVisible(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * The row must be laid out, otherwise findViewHolderForAdapterPosition returns null.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtVideoTitle)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ModelVideoList model(Intent intent) {
        return (ModelVideoList) intent.getSerializableExtra("array");
    }

    /**
     * The path the app downloads to: Status/VidStatus under external storage, named after the
     * video's name.
     */
    private static File downloaded(ModelVideoList model) {
        return new File(Environment.getExternalStorageDirectory(), "Status/VidStatus/" + model.getName() + ".mp4");
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A count the server keeps for the video of this name, read through its search api. */
    private static int count(String name, String key) throws Exception {
        try (InputStream in = new URL("http://api.example/appversion_2/api.php?req=searchstatus"
                + "&statustype=videostatus&tag=" + name).openStream()) {
            JSONArray data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).getString("name").equals(name)) {
                    return Integer.parseInt(data.getJSONObject(i).getString(key));
                }
            }
            throw new AssertionError("no video " + name);
        }
    }
}
