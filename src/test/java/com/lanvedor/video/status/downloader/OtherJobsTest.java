/*
 * Robolectric tests that drive the app's non-picture screens end to end against a stub server: the
 * colour theme chooser, the more-apps list, the privacy page, the gif screen, the test
 * notification, the endless demo list, the push-token refresh and the media cache. Each test
 * reaches its screen either through a main-screen menu item (fromMenu) or an explicit Intent
 * started through TestSupport.start. It then clicks views and reads the outcome from views,
 * SharedPreferences, Robolectric shadows or the files on disk. The server rule is rebuilt for each
 * test, and the cache test shuts it down partway through.
 */
package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.lanvedor.video.status.downloader.customplayer.CacheDataSourceFactory;
import com.lanvedor.video.status.downloader.support.ColorChooserDialog;
import com.lanvedor.video.status.downloader.support.MyFirebaseInstanceIDService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    /**
     * The address the privacy screen must load. The test also opens it directly to show that the
     * stub server answers it with 200.
     */
    private static final String POLICY = "http://mediahub.example/feed/appversion_2/privicy_policy.html";

    /**
     * Serves the feeds, pages and media files.
     * cachedDataSourceServesAMediaFileAgainWithTheServerClosed calls stop() on it, so that the
     * second read can only come from disk.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    /**
     * The preference files and the cache directory checked below all belong to this application
     * context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenColourIsSavedAndRestartedMainWearsIt() {
        MainActivity main = TestSupport.launchMain();
        SettingActivity setting = TestSupport.start(fromMenu(main, R.id.menu_setting));
        ColorChooserDialog dialog = openColours(setting);
        ((ViewGroup) dialog.getView().findViewById(R.id.colors)).getChildAt(4).performClick();
        dialog.getView().findViewById(R.id.save).performClick();

        assertEquals(5, context.getSharedPreferences("VALUES", 0).getInt("THEME", 0));
        // Saving finishes the settings screen and starts a fresh main screen, so the new colour is
        // checked on that restarted activity.
        assertTrue(setting.isFinishing());
        MainActivity restarted = TestSupport.start(shadowOf(setting).getNextStartedActivity());
        Toolbar toolbar = (Toolbar) restarted.findViewById(R.id.toolbar);
        int theme5 = ContextCompat.getColor(context, R.color.theme5);
        assertEquals(theme5, ((ColorDrawable) toolbar.getBackground()).getColor());

        // The latest list fills asynchronously from the server. It is awaited and laid out before
        // its first row exists as a child view that can be clicked.
        TestSupport.waitUntil("latest videos", () -> TestSupport.itemCount(restarted, R.id.latest_recycler_view) > 0);
        TestSupport.layout(restarted);
        ((RecyclerView) restarted.findViewById(R.id.latest_recycler_view)).getChildAt(0)
                .findViewById(R.id.layoutItemClicked).performClick();
        VideoViewActivity video = TestSupport.start(shadowOf(restarted).getNextStartedActivity());
        // After a like, the like icon carries a MULTIPLY filter in the saved theme colour, so the
        // theme also reaches the video screen.
        video.findViewById(R.id.LLlike).performClick();
        assertEquals(new PorterDuffColorFilter(theme5, PorterDuff.Mode.MULTIPLY),
                ((ImageView) video.findViewById(R.id.imglike)).getColorFilter());
    }

    @Test
    public void moreAppsListsTheServersAppsAndOpensTheStorePage() {
        MainActivity main = TestSupport.launchMain();
        MoreAppActivity more = TestSupport.start(fromMenu(main, R.id.menu_moreapp));
        // The server lists three apps. The field ids do not match their contents: txtCompanyName
        // holds the rating and txtSizeAndRate holds the size.
        TestSupport.waitUntil("apps", () -> TestSupport.itemCount(more, R.id.recyclerViewMoreApp) == 3);
        TestSupport.layout(more);
        View row = ((RecyclerView) more.findViewById(R.id.recyclerViewMoreApp)).getChildAt(0);
        assertEquals("Photo Frames", text(row, R.id.txtAppName));
        assertEquals("4.5", text(row, R.id.txtCompanyName));
        assertEquals("6 MB", text(row, R.id.txtSizeAndRate));
        ImageView icon = (ImageView) row.findViewById(R.id.imgIcon);
        // The icon arrives later than the text, so a BitmapDrawable in the view shows that the
        // image was fetched and decoded.
        TestSupport.waitUntil("icon", () -> icon.getDrawable() instanceof BitmapDrawable);

        row.findViewById(R.id.button3).performClick();
        Intent store = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.photoframes", store.getDataString());
    }

    @Test
    public void privacyPolicyLoadsTheServersPageAndKeepsLinksInside() throws Exception {
        MainActivity main = TestSupport.launchMain();
        PrivacyPolicyActivity policy = TestSupport.start(fromMenu(main, R.id.menu_privacy));
        WebView web = (WebView) policy.findViewById(R.id.weblink);
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());
        assertEquals(200, ((HttpURLConnection) new URL(POLICY).openConnection()).getResponseCode());

        // The shadow WebView runs no pages, so the client callbacks are called by hand.
        // onPageFinished must hide the loader.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, POLICY);
        assertEquals(View.GONE, policy.findViewById(R.id.loader).getVisibility());
        String link = "http://mediahub.example/feed/appversion_2/terms.html";
        // A true result means the activity loads the link in its own WebView, which the
        // last-loaded URL then confirms.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // While the WebView has history, Back steps back one page and the activity stays open.
        shadowOf(web).setCanGoBack(true);
        policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(policy.isFinishing());
    }

    @Test
    public void gifScreenIsTitledAndItsBackArrowCloses() {
        GifActivity gif = TestSupport.start(new Intent(context, GifActivity.class));
        assertEquals("Gif Status", gif.getSupportActionBar().getTitle());
        Toolbar toolbar = (Toolbar) gif.findViewById(R.id.toolbar);
        // The back arrow has no id, so every ImageButton in the toolbar is clicked. The click must
        // finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(gif.isFinishing());
    }

    @Test
    public void testNotificationPostsTheCustomViewThatOpensSplash() {
        TestNotification screen = TestSupport.start(new Intent(context, TestNotification.class));
        screen.findViewById(R.id.button5).performClick();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the tag and id under which the screen's button posted
        // it.
        Notification posted = shadowOf(nm).getNotification("Heyooooo", 0);
        assertNotNull(posted);
        assertEquals("Event", posted.getChannelId());
        // The channel "Event" must exist with high importance; from API 26 on, a notification is
        // tied to a channel.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("Event").getImportance());
        assertEquals(R.layout.notification_large, posted.bigContentView.getLayoutId());
        // RemoteViews are inflated into real views so that their text and image can be read.
        View big = posted.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("helloooo", text(big, R.id.txtName));
        assertNotNull(((ImageView) big.findViewById(R.id.imageView_large)).getDrawable());
        // The small layout is inflated on its own, only to check that it also has a txtName field.
        View small = new RemoteViews(context.getPackageName(), R.layout.notification_small)
                .apply(context, new FrameLayout(context));
        assertNotNull(small.findViewById(R.id.txtName));
        // The content PendingIntent's saved Intent shows that tapping the notification opens
        // SplashScreen.
        assertEquals(SplashScreen.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void endlessDemoListsVideosAndLoadsTheNextPageWhileRecordsRemain() {
        EndLessRecycleviewDemo demo = TestSupport.start(new Intent(context, EndLessRecycleviewDemo.class));
        // Each count holds the ad row too.
        TestSupport.waitUntil("first page", () -> TestSupport.itemCount(demo, R.id.latest_recycler_view) == 11);
        demo.findViewById(R.id.btn_seemore).performClick();
        // Going from 11 to 15 means that "see more" appended four records.
        TestSupport.waitUntil("second page", () -> TestSupport.itemCount(demo, R.id.latest_recycler_view) == 15);
        TestSupport.layout(demo);
        RecyclerView list = (RecyclerView) demo.findViewById(R.id.latest_recycler_view);
        assertTrue(text(list.getChildAt(0), R.id.txtVideoTitle).length() > 0);
    }

    @Test
    public void tokenRefreshStoresTheTokenAndBroadcastsInTheApp() {
        // A stale token is stored first, so the test can see the refresh write over it.
        SharedPreferences prefs = context.getSharedPreferences("ah_firebase_videostatustext", 0);
        prefs.edit().putString("regId", "old-token").commit();
        final List<Intent> received = new ArrayList<>();
        // Every local broadcast with the action registrationComplete is collected here.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("registrationComplete"));

        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        // This is a manifest check: the first service that resolves for the instance-id event
        // inside this package must be MyFirebaseInstanceIDService.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class, event)
                .create().get();
        service.onTokenRefresh();
        // LocalBroadcastManager delivers through the main looper, so the broadcast reaches the
        // receiver only after idling.
        TestSupport.idle();

        // The refresh replaces old-token with null. It broadcasts once, with a token extra that is
        // present but null.
        assertNull(prefs.getString("regId", null));
        assertEquals(1, received.size());
        assertTrue(received.get(0).hasExtra("token"));
        assertNull(received.get(0).getStringExtra("token"));
    }

    @Test
    public void cachedDataSourceServesAMediaFileAgainWithTheServerClosed() throws Exception {
        String media = "http://media.example/uploads/video/101_Love_Forever.mp4";
        // 20 << 20 is 20,971,520 bytes and 5 << 20 is 5,242,880 bytes; these are the two sizes
        // handed to the factory.
        CacheDataSourceFactory factory = new CacheDataSourceFactory(context, 20 << 20, 5 << 20);
        byte[] first = read(factory.createDataSource(), media);
        assertTrue(first.length > 0);
        // The first read must leave files in the media folder under the cache directory.
        assertTrue(new File(context.getCacheDir(), "media").list().length > 0);

        server.stop();
        // The server is down at this point, so identical bytes prove that the second source read
        // them from the cache.
        assertArrayEquals(first, read(factory.createDataSource(), media));
    }

    // rules and error paths

    @Test
    public void eachColourSavesItsOwnThemeIndex() {
        SettingActivity setting = TestSupport.start(new Intent(context, SettingActivity.class));
        ViewGroup colors = (ViewGroup) openColours(setting).getView().findViewById(R.id.colors);
        // There are ten swatches, so indexes 0 to 9 map to themes 1 to 10. The 0 passed to getInt
        // is only the default value used when nothing has been saved.
        assertEquals(10, colors.getChildCount());
        for (int i = 0; i < 10; i++) {
            colors.getChildAt(i).performClick();
            assertEquals(i + 1, context.getSharedPreferences("VALUES", 0).getInt("THEME", 0));
        }
    }

    @Test
    public void moreAppsWithNoNetworkToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The screen then toasts and finishes itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        MoreAppActivity more = TestSupport.start(new Intent(context, MoreAppActivity.class));
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(more.isFinishing());
    }

    private static Intent fromMenu(MainActivity main, int item) {
        // The menu click must be handled, and the Intent it started is returned for the caller to
        // launch.
        assertTrue(shadowOf(main).clickMenuItem(item));
        return shadowOf(main).getNextStartedActivity();
    }

    private static ColorChooserDialog openColours(SettingActivity setting) {
        setting.findViewById(R.id.LLtheme).performClick();
        // Idling lets the dialog fragment's transaction commit, so that the fragment can be found
        // by its tag.
        TestSupport.idle();
        return (ColorChooserDialog) setting.getSupportFragmentManager().findFragmentByTag("fragment_color_chooser");
    }

    private static String text(View parent, int id) {
        // Assumes that the id names a TextView inside parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static byte[] read(DataSource source, String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // ExoPlayer's read returns a negative value at end of input, so the loop stops there. A
        // zero return would also stop it.
        source.open(new DataSpec(Uri.parse(url)));
        int n;
        while ((n = source.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        source.close();
        return out.toByteArray();
    }
}
