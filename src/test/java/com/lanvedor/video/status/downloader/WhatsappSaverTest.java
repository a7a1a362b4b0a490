/*
 * Drives the status-saver screens end to end under Robolectric. Each test copies stub media into
 * the external-storage status folder or the save folder, then opens the hub through MainActivity's
 * navigation item. From there it follows clicks into the recent, saved, full-image and full-video
 * activities. Each click yields the intent it started, and TestSupport.start turns that intent
 * into the next screen, so screens are reached the way a user reaches them. Tiles are found by a
 * file's index in the file lists the activities expose, so the tests rely on those lists matching
 * grid order; outcomes are checked on disk, in toasts, dialogs and outgoing intents.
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
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import cn.jzvd.JZVideoPlayerStandard;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.lanvedor.video.status.downloader.whatsappstatusfragment.WhatsappImageFragment;
import com.lanvedor.video.status.downloader.whatsappstatusfragment.WhatsappSavedImageFragment;
import com.lanvedor.video.status.downloader.whatsappstatusfragment.WhatsappSavedVideoFragment;
import com.lanvedor.video.status.downloader.whatsappstatusfragment.WhatsappVideoFragment;

/** The WhatsApp status saver, run from MainActivity on files placed in .Statuses and the save folder. */
@RunWith(RobolectricTestRunner.class)
public class WhatsappSaverTest {

    /**
     * Kept as a field so every test and helper shares one application for permission grants,
     * package-manager shadows and toasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the screens read phone statuses from; tests fill it with put before opening any
     * screen.
     */
    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    /**
     * The save folder; saved copies land here, and the saved screen lists and shares from it.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "VidStatusWhatsappDownload");

    @Before
    public void grantStorage() throws Exception {
        // Granted before any activity starts, so the screens can read and write both folders.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider caches its roots statically, and each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection has to open it before it can be cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void hubShowsStatusesOpensThemAndLinksOn() throws Exception {
        // Three files but only two tiles are expected below: d.png is left out of the hub strip.
        put(statuses, "red.jpg", "a.jpg");
        put(statuses, "clip.mp4", "c.mp4");
        put(statuses, "orange.png", "d.png");
        ComponentName whatsapp = new ComponentName("com.lanvedor", "com.lanvedor.Home");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(whatsapp, launcher);

        WhatsappStatusDownload hub = openHub();
        RecyclerView strip = (RecyclerView) hub.findViewById(R.id.recyclerView);
        assertEquals(2, strip.getAdapter().getItemCount());
        // The tile is found by a.jpg's index in the hub's own file list, so the strip's order has
        // to match hub.inFiles.
        Intent image = click(hub, tile(strip, hub.inFiles, statuses, "a.jpg"));
        assertEquals(WhatsappFullImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(new File(statuses, "a.jpg").getPath(), image.getStringExtra("Image"));
        Intent video = click(hub, tile(strip, hub.inFiles, statuses, "c.mp4"));
        assertEquals(WhatsappFullVideoActivity.class.getName(), video.getComponent().getClassName());
        // The video screen gets only the bare file name in "filename", while the image screen gets
        // the full path in "Image".
        assertEquals("c.mp4", video.getStringExtra("filename"));
        assertEquals(WhatsappRecentStatusDownload.class.getName(),
                click(hub, hub.findViewById(R.id.txtrecent)).getComponent().getClassName());
        assertEquals(WhatsappSavedStatusDownload.class.getName(),
                click(hub, hub.findViewById(R.id.txtsaved)).getComponent().getClassName());

        hub.findViewById(R.id.txtworks).performClick();
        AlertDialog howTo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How it Works?", shadowOf(howTo).getTitle().toString());
        // In the how-it-works dialog the negative button launches the registered component rather
        // than just closing.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(whatsapp, shadowOf(hub).getNextStartedActivity().getComponent());
    }

    @Test
    public void recentStatusesSaveAndDeleteTheSelection() throws Exception {
        put(statuses, "red.jpg", "a.jpg");
        put(statuses, "blue.jpg", "b.jpg");
        put(statuses, "clip.mp4", "c.mp4");
        // Two images and one video, so the image tab shows 2 tiles and the video tab 1.
        WhatsappRecentStatusDownload recent = open(openHub(), R.id.txtrecent);
        RecyclerView images = grid(recent, WhatsappImageFragment.class);
        assertEquals(2, images.getAdapter().getItemCount());
        check(tile(images, WhatsappRecentStatusDownload.inFiles, statuses, "a.jpg"));
        recent.findViewById(R.id.btn_download).performClick();
        assertEquals("Image saved...", ShadowToast.getTextOfLatestToast());
        // Only the checked tile is copied, so saved holds a.jpg alone, not b.jpg.
        assertArrayEquals(new String[]{"a.jpg"}, saved.list());

        selectTab(recent, 1);
        assertEquals(1, grid(recent, WhatsappVideoFragment.class).getAdapter().getItemCount());
        // Select-all on the video tab checks its single tile, so download saves c.mp4 byte for
        // byte.
        recent.findViewById(R.id.btn_select).performClick();
        recent.findViewById(R.id.btn_download).performClick();
        assertEquals("Video saved...", ShadowToast.getTextOfLatestToast());
        assertSameBytes(new File(statuses, "c.mp4"), new File(saved, "c.mp4"));

        // Delete acts on the tab now shown: only c.mp4 goes, and both jpgs stay even though a.jpg
        // is still checked on the image tab.
        recent.findViewById(R.id.btn_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), sorted(statuses.list()));
        // After deleting, the screen finishes and starts a fresh copy of itself; the test checks
        // both.
        assertTrue(recent.isFinishing());
        assertEquals(WhatsappRecentStatusDownload.class.getName(),
                shadowOf(recent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullImageSwipesAndSavesAndSharesThePictureShown() throws Exception {
        put(statuses, "red.jpg", "a.jpg");
        put(statuses, "blue.jpg", "b.jpg");
        WhatsappRecentStatusDownload recent = open(openHub(), R.id.txtrecent);
        RecyclerView images = grid(recent, WhatsappImageFragment.class);
        WhatsappFullImageActivity full = TestSupport.start(
                click(recent, tile(images, WhatsappRecentStatusDownload.inFiles, statuses, "a.jpg")));
        ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the clicked file, so its start page equals a.jpg's index in inFiles.
        assertEquals(WhatsappRecentStatusDownload.inFiles.indexOf(new File(statuses, "a.jpg")), pager.getCurrentItem());

        // With two pages, 1 - current flips the page: 0 becomes 1 and 1 becomes 0. So the other
        // picture, b.jpg, is shown whatever order the list has.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        full.findViewById(R.id.btn_download).performClick();
        assertEquals("Image saved...", ShadowToast.getTextOfLatestToast());
        // The save follows the page shown, so b.jpg is saved, not a.jpg, which opened the screen.
        assertArrayEquals(new String[]{"b.jpg"}, saved.list());

        Intent chooser = click(full, full.findViewById(R.id.btn_share));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // This share goes through a chooser and carries a file-scheme URI to the status file
        // itself, unlike the content URIs of the video screen.
        assertEquals(Uri.fromFile(new File(statuses, "b.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fullImageSaveIconFollowsThePageShown() throws Exception {
        put(statuses, "red.jpg", "a.jpg");
        put(statuses, "blue.jpg", "b.jpg");
        // a.jpg already sits in the save folder, so on its page the button starts with the save
        // icon.
        put(saved, "red.jpg", "a.jpg");
        WhatsappRecentStatusDownload recent = open(openHub(), R.id.txtrecent);
        WhatsappFullImageActivity full = TestSupport.start(click(recent,
                tile(grid(recent, WhatsappImageFragment.class), WhatsappRecentStatusDownload.inFiles, statuses, "a.jpg")));
        ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
        ImageButton save = (ImageButton) full.findViewById(R.id.btn_download);
        assertEquals(R.drawable.save, shadowOf(save.getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(1 - pager.getCurrentItem());
        // Paging to b.jpg, which is not saved, switches the button to the download2 icon; the icon
        // tracks the page, not the file that opened the screen.
        assertEquals(R.drawable.download2, shadowOf(save.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fullVideoPlaysSavesAndShares() throws Exception {
        put(statuses, "clip.mp4", "c.mp4");
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Share");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(facebook);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("video/*");
        pm.addIntentFilterForActivity(facebook, send);

        WhatsappRecentStatusDownload recent = open(openHub(), R.id.txtrecent);
        selectTab(recent, 1);
        RecyclerView videos = grid(recent, WhatsappVideoFragment.class);
        // Videos open from the video_view inside the tile, not from the tile itself.
        View thumbnail = tile(videos, WhatsappRecentStatusDownload.inFilesVideo, statuses, "c.mp4")
                .findViewById(R.id.video_view);
        WhatsappFullVideoActivity full = TestSupport.start(click(recent, thumbnail));
        JZVideoPlayerStandard player = (JZVideoPlayerStandard) full.findViewById(R.id.jzVideoPlayer);
        assertEquals(new File(statuses, "c.mp4").getPath(), player.getCurrentUrl());

        full.findViewById(R.id.imgSaveAction).performClick();
        assertEquals("Video saved...", ShadowToast.getTextOfLatestToast());
        assertSameBytes(new File(statuses, "c.mp4"), new File(saved, "c.mp4"));

        // Targets and packages pair up by index. The last target has a null package and is an open
        // share to any app.
        int[] targets = {R.id.imgWhtasandroidAction, R.id.imgInstragramAction, R.id.imgMessengerAction, R.id.imgShareAction};
        String[] packages = {"com.lanvedor", "com.instagram.android", "com.facebook.orca", null};
        for (int i = 0; i < targets.length; i++) {
            Intent share = click(full, full.findViewById(targets[i]));
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            assertEquals("video/mp4", share.getType());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // Every share here sends a content URI built from the status file, which is why the
            // FileProvider cache is cleared before each test.
            assertEquals("content", stream.getScheme());
            assertTrue(stream.getPath().endsWith("/WhatsApp/Media/.Statuses/c.mp4"));
        }
        Intent chooser = click(full, full.findViewById(R.id.imgFacebookAction));
        assertEquals("com.facebook.katana", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void savedStatusesDeleteAndShareTheSelection() throws Exception {
        // Two images and one video in the save folder, with none in the status folder.
        put(saved, "red.jpg", "x.jpg");
        put(saved, "blue.jpg", "y.jpg");
        put(saved, "clip.mp4", "v.mp4");
        WhatsappSavedStatusDownload savedScreen = open(openHub(), R.id.txtsaved);
        RecyclerView images = grid(savedScreen, WhatsappSavedImageFragment.class);
        assertEquals(2, images.getAdapter().getItemCount());
        // Select-all checks both image tiles, and clicking y.jpg below unchecks it again, leaving
        // x.jpg as the only selection.
        savedScreen.findViewById(R.id.btn_select).performClick();
        TestSupport.layout(savedScreen);
        check(tile(images, WhatsappSavedStatusDownload.inFilesSaved, saved, "y.jpg"));
        // On the saved screen the download button shares rather than copies: one
        // ACTION_SEND_MULTIPLE carrying the selected files.
        Intent share = click(savedScreen, savedScreen.findViewById(R.id.btn_download));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertStreams(share, "x.jpg");

        selectTab(savedScreen, 1);
        savedScreen.findViewById(R.id.btn_select).performClick();
        TestSupport.layout(savedScreen);
        assertEquals(View.VISIBLE, savedScreen.findViewById(R.id.btn_delete).getVisibility());
        share = click(savedScreen, savedScreen.findViewById(R.id.btn_download));
        assertEquals("*/*", share.getType());
        assertStreams(share, "v.mp4");

        // Back on the image tab, x.jpg is still checked from before, so delete removes it and
        // leaves y.jpg and v.mp4.
        selectTab(savedScreen, 0);
        savedScreen.findViewById(R.id.btn_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("v.mp4", "y.jpg"), sorted(saved.list()));
        WhatsappSavedStatusDownload again = TestSupport.start(shadowOf(savedScreen).getNextStartedActivity());
        images = grid(again, WhatsappSavedImageFragment.class);
        assertEquals(1, images.getAdapter().getItemCount());
        // The restarted screen starts with nothing checked, so selections do not outlive the
        // restart.
        assertFalse(box(images.findViewHolderForAdapterPosition(0).itemView).isChecked());
    }

    @Test
    public void savingAgainKeepsOneCopy() throws Exception {
        put(statuses, "red.jpg", "a.jpg");
        put(statuses, "clip.mp4", "c.mp4");
        WhatsappRecentStatusDownload recent = open(openHub(), R.id.txtrecent);
        RecyclerView images = grid(recent, WhatsappImageFragment.class);
        View a = tile(images, WhatsappRecentStatusDownload.inFiles, statuses, "a.jpg");
        check(a);
        recent.findViewById(R.id.btn_download).performClick();
        // A second download of the same selection still leaves one a.jpg and no renamed duplicate.
        recent.findViewById(R.id.btn_download).performClick();
        assertArrayEquals(new String[]{"a.jpg"}, saved.list());

        File copy = new File(saved, "a.jpg");
        // The copy gets a known timestamp, so an unchanged lastModified after the next save shows
        // the file was not written again.
        assertTrue(copy.setLastModified(1000));
        // Clicking the tile itself, not its checkbox, opens the full image.
        WhatsappFullImageActivity fullImage = TestSupport.start(click(recent, a));
        fullImage.findViewById(R.id.btn_download).performClick();
        assertEquals("Image Already saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, copy.lastModified());

        selectTab(recent, 1);
        View c = tile(grid(recent, WhatsappVideoFragment.class), WhatsappRecentStatusDownload.inFilesVideo, statuses, "c.mp4");
        WhatsappFullVideoActivity fullVideo = TestSupport.start(click(recent, c.findViewById(R.id.video_view)));
        fullVideo.findViewById(R.id.imgSaveAction).performClick();
        // The first click saves c.mp4; the second finds it present and only reports it.
        fullVideo.findViewById(R.id.imgSaveAction).performClick();
        assertEquals("Video Already saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("a.jpg", "c.mp4"), sorted(saved.list()));
    }

    @Test
    public void deleteRemovesOnlyTheSelectedFiles() throws Exception {
        put(statuses, "red.jpg", "a.jpg");
        put(statuses, "blue.jpg", "b.jpg");
        put(statuses, "green.jpg", "c.jpg");
        WhatsappRecentStatusDownload recent = open(openHub(), R.id.txtrecent);
        check(tile(grid(recent, WhatsappImageFragment.class), WhatsappRecentStatusDownload.inFiles, statuses, "b.jpg"));
        recent.findViewById(R.id.btn_delete).performClick();
        // The negative answer keeps all three files.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, statuses.list().length);

        recent.findViewById(R.id.btn_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Only b.jpg, the one checked tile, is deleted; a.jpg and c.jpg stay.
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), sorted(statuses.list()));

        WhatsappRecentStatusDownload again = TestSupport.start(shadowOf(recent).getNextStartedActivity());
        RecyclerView images = grid(again, WhatsappImageFragment.class);
        assertEquals(2, images.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertFalse(box(images.findViewHolderForAdapterPosition(i).itemView).isChecked());
        }
        // With nothing selected after the restart, the delete button is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void selectAllSelectsEveryTileWhateverWasCheckedBefore() throws Exception {
        put(statuses, "red.jpg", "a.jpg");
        put(statuses, "blue.jpg", "b.jpg");
        put(statuses, "green.jpg", "c.jpg");
        WhatsappRecentStatusDownload recent = open(openHub(), R.id.txtrecent);
        View first = grid(recent, WhatsappImageFragment.class).findViewHolderForAdapterPosition(0).itemView;
        check(first);
        // Checking twice toggles the first tile back off, so select-all below starts from a mix of
        // checked and unchecked tiles.
        check(first);
        // Select-all checks all three and reveals delete; the download then saves every file.
        recent.findViewById(R.id.btn_select).performClick();
        TestSupport.layout(recent);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.btn_delete).getVisibility());
        recent.findViewById(R.id.btn_download).performClick();
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), sorted(saved.list()));

        // Pressing select-all again clears the selection, and delete hides again.
        recent.findViewById(R.id.btn_select).performClick();
        TestSupport.layout(recent);
        assertEquals(View.GONE, recent.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void tilesScrolledOutOfViewKeepTheirSelection() throws Exception {
        // With 45 files per kind, the first tile is scrolled well out of view before the action
        // runs.
        putFortyFiveOfEach();
        WhatsappStatusDownload hub = openHub();
        WhatsappSavedStatusDownload savedScreen = open(hub, R.id.txtsaved);
        RecyclerView list = grid(savedScreen, WhatsappSavedImageFragment.class);
        checkFirstAndScroll(list);
        assertStreams(click(savedScreen, savedScreen.findViewById(R.id.btn_download)),
                WhatsappSavedStatusDownload.inFilesSaved.get(0).getName());
        assertFirstChecked(list);
        selectTab(savedScreen, 1);
        list = grid(savedScreen, WhatsappSavedVideoFragment.class);
        checkFirstAndScroll(list);
        assertStreams(click(savedScreen, savedScreen.findViewById(R.id.btn_download)),
                WhatsappSavedStatusDownload.inFilesVideoSaved.get(0).getName());
        assertFirstChecked(list);

        WhatsappRecentStatusDownload recent = open(hub, R.id.txtrecent);
        list = grid(recent, WhatsappImageFragment.class);
        checkFirstAndScroll(list);
        recent.findViewById(R.id.btn_download).performClick();
        assertFirstChecked(list);
        selectTab(recent, 1);
        list = grid(recent, WhatsappVideoFragment.class);
        checkFirstAndScroll(list);
        recent.findViewById(R.id.btn_download).performClick();
        assertFirstChecked(list);
        // 45 jpgs and 45 gifs were already saved (90); the two recent downloads add one file each,
        // giving 92.
        assertEquals(92, saved.list().length);
        assertTrue(new File(saved, WhatsappRecentStatusDownload.inFiles.get(0).getName()).exists());
        assertTrue(new File(saved, WhatsappRecentStatusDownload.inFilesVideo.get(0).getName()).exists());
    }

    @Test
    public void scrolledTilesOpenTheirOwnFileAndKeepTheDeleteButton() throws Exception {
        putFortyFiveOfEach();
        WhatsappStatusDownload hub = openHub();
        WhatsappSavedStatusDownload savedScreen = open(hub, R.id.txtsaved);
        checkFirstAndScrollEachRow(savedScreen, grid(savedScreen, WhatsappSavedImageFragment.class),
                WhatsappSavedStatusDownload.inFilesSaved, R.id.line_main, "Image");
        selectTab(savedScreen, 1);
        checkFirstAndScrollEachRow(savedScreen, grid(savedScreen, WhatsappSavedVideoFragment.class),
                WhatsappSavedStatusDownload.inFilesVideoSaved, R.id.video_view, "url");
        WhatsappRecentStatusDownload recent = open(hub, R.id.txtrecent);
        checkFirstAndScrollEachRow(recent, grid(recent, WhatsappImageFragment.class),
                WhatsappRecentStatusDownload.inFiles, R.id.line_main, "Image");
        selectTab(recent, 1);
        checkFirstAndScrollEachRow(recent, grid(recent, WhatsappVideoFragment.class),
                WhatsappRecentStatusDownload.inFilesVideo, R.id.video_view, "url");
    }

    @Test
    public void nothingSelectedOrNothingThereChangesNothing() throws Exception {
        put(saved, "red.jpg", "x.jpg");
        put(saved, "clip.mp4", "v.mp4");
        WhatsappStatusDownload hub = openHub();
        WhatsappSavedStatusDownload savedScreen = open(hub, R.id.txtsaved);
        // Both tabs have a file but nothing is checked, so download only shows a toast naming the
        // kind to select.
        savedScreen.findViewById(R.id.btn_download).performClick();
        assertEquals("Please select image.", ShadowToast.getTextOfLatestToast());
        selectTab(savedScreen, 1);
        savedScreen.findViewById(R.id.btn_download).performClick();
        assertEquals("Please select video.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, savedScreen.findViewById(R.id.btn_delete).getVisibility());

        WhatsappRecentStatusDownload recent = open(hub, R.id.txtrecent);
        // The status folder was never created, so both recent tabs show the empty-state view and
        // hide the grid.
        for (Class<?> tab : Arrays.asList(WhatsappImageFragment.class, WhatsappVideoFragment.class)) {
            assertEquals(View.VISIBLE, page(recent, tab).findViewById(R.id.relNoNetworkError).getVisibility());
            assertEquals(View.GONE, page(recent, tab).findViewById(R.id.grid_layout).getVisibility());
        }
        recent.findViewById(R.id.btn_download).performClick();
        assertEquals(View.GONE, recent.findViewById(R.id.btn_delete).getVisibility());
        // Download with an empty screen copies nothing; the save folder still holds only its two
        // files.
        assertEquals(Arrays.asList("v.mp4", "x.jpg"), sorted(saved.list()));
    }

    @Test
    public void sharesToMissingAppsSayTheyAreNotInstalled() throws Exception {
        put(statuses, "clip.mp4", "c.mp4");
        // From here a started intent that no installed activity resolves is not recorded, so the
        // missing-app branches run.
        shadowOf(app).checkActivities(true);
        WhatsappStatusDownload hub = openHub();
        RecyclerView strip = (RecyclerView) hub.findViewById(R.id.recyclerView);
        // The hub's list holds only c.mp4, so the strip tile opens the full video screen directly.
        WhatsappFullVideoActivity video = TestSupport.start(click(hub, tile(strip, hub.inFiles, statuses, "c.mp4")));
        video.findViewById(R.id.imgWhtasandroidAction).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.imgInstragramAction).performClick();
        assertEquals("Instagram have not been installed.", ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.imgMessengerAction).performClick();
        assertEquals("Please Install Facebook Messenger", ShadowToast.getTextOfLatestToast());
        // None of the three share buttons started anything; each showed its not-installed toast
        // instead.
        assertNull(shadowOf(video).getNextStartedActivity());
    }

    /** 45 pictures and 45 videos each among the saved files and the phone's statuses: more than a grid shows. */
    private void putFortyFiveOfEach() throws Exception {
        // Each pass adds four files, so after 45 passes each folder holds 45 jpgs and 45 gifs. The
        // two-digit index keeps names unique, because Files.copy fails on a name that already
        // exists.
        for (int i = 0; i < 45; i++) {
            put(saved, "red.jpg", String.format("k%02d.jpg", i));
            put(saved, "blink.gif", String.format("k%02d.gif", i));
            put(statuses, "red.jpg", String.format("s%02d.jpg", i));
            put(statuses, "blink.gif", String.format("s%02d.gif", i));
        }
    }

    /**
     * Copies a stub media file under a new name, creating the folder first. An existing target
     * name makes Files.copy throw.
     */
    private void put(File dir, String media, String name) throws Exception {
        dir.mkdirs();
        Files.copy(new File("stubs/server/media", media).toPath(), new File(dir, name).toPath());
    }

    /**
     * Reaches the hub the way a user does, through MainActivity's bottom-navigation item, instead
     * of starting it directly.
     */
    private WhatsappStatusDownload openHub() {
        MainActivity main = TestSupport.launchMain();
        main.findViewById(R.id.navigation_whatsappdownloadr).performClick();
        return TestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Clicks the view and returns the activity started from the intent that click produced.
     */
    private static <T extends Activity> T open(Activity from, int viewId) {
        return TestSupport.start(click(from, from.findViewById(viewId)));
    }

    /**
     * Clicks a button on the most recent dialog, then lets TestSupport.idle run before the caller
     * checks results.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestSupport.idle();
    }

    /**
     * Fails if the view has no click listener; returns the next started intent, or null if the
     * click started none.
     */
    private static Intent click(Activity activity, View view) {
        assertTrue(view.performClick());
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the view of the first fragment of the given class in the support fragment manager,
     * so only that tab's views are searched. Fails if no such fragment exists.
     */
    private static View page(AppCompatActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static RecyclerView grid(AppCompatActivity activity, Class<?> type) {
        return (RecyclerView) page(activity, type).findViewById(R.id.grid_view);
    }

    /**
     * Maps a file to its adapter position through its index in the activity's list; only a tile
     * laid out on screen has a holder to return.
     */
    private static View tile(RecyclerView list, List<File> files, File dir, String name) {
        return list.findViewHolderForAdapterPosition(files.indexOf(new File(dir, name))).itemView;
    }

    /**
     * Checks position 0, then scrolls 15 steps of 120 down so that tile leaves the screen and its
     * view can be reused.
     */
    private static void checkFirstAndScroll(RecyclerView list) {
        check(list.findViewHolderForAdapterPosition(0).itemView);
        scroll(list, 120);
    }

    private static void assertFirstChecked(RecyclerView list) {
        // Scrolls the same 15 steps back up so position 0 is bound again; its box must still be
        // checked.
        scroll(list, -120);
        assertTrue(box(list.findViewHolderForAdapterPosition(0).itemView).isChecked());
    }

    /** Checks the first tile, then at each row scrolled: only it is checked, each tile opens its file, delete stays. */
    private static void checkFirstAndScrollEachRow(Activity screen, RecyclerView list, List<File> files, int opener, String extra) {
        check(list.findViewHolderForAdapterPosition(0).itemView);
        // After each of the 15 steps, every visible tile is checked: only position 0 may be
        // checked, and its opener must start the screen for files.get(position). A reused view
        // that kept a stale file or checkbox state fails here.
        for (int i = 0; i < 15; i++) {
            list.scrollBy(0, 120);
            // The delete button must stay visible while the one checked tile is off screen.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_delete).getVisibility());
            for (int c = 0; c < list.getChildCount(); c++) {
                View tile = list.getChildAt(c);
                int position = list.getChildAdapterPosition(tile);
                assertEquals(position == 0, box(tile).isChecked());
                assertEquals(files.get(position).getPath(), click(screen, tile.findViewById(opener)).getStringExtra(extra));
            }
        }
    }

    /** Scrolls the grid row by row over its 15 rows, as a finger does. */
    private static void scroll(RecyclerView list, int rowHeight) {
        for (int i = 0; i < 15; i++) {
            list.scrollBy(0, rowHeight);
        }
    }

    private static CheckBox box(View tile) {
        return (CheckBox) tile.findViewById(R.id.cb_select);
    }

    private static void check(View tile) {
        box(tile).performClick();
    }

    private static void selectTab(AppCompatActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        TestSupport.layout(activity);
    }

    /**
     * File.list gives no fixed order, so names are sorted into natural order before comparing with
     * expected lists.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }

    private static void assertSameBytes(File expected, File actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    private void assertStreams(Intent share, String name) {
        // Exactly one content URI whose path ends in the save folder and the given name, so no
        // other file was shared.
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("content", streams.get(0).getScheme());
        assertTrue(streams.get(0).getPath().endsWith("/VidStatusWhatsappDownload/" + name));
    }
}
