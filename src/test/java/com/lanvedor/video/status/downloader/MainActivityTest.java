/*
 * Checks the main screen under Robolectric with the test server running. It covers the path from
 * the splash screen into main, the four tabs and the first video list, and how a section's list
 * and back stack survive a rotation. It also covers the options menu entries and the
 * storage-permission gate in front of the saver screen. The tests poll list counts because items
 * arrive asynchronously.
 */
package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanvedor.video.status.downloader.videofragment.PopularFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the server around each test so the lists can load.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void splashOpensMainWithSectionsAndLatestVideos() {
        MainActivity main = TestSupport.launchMain();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Four tabs, with Video at index 0 and GIF at index 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Video", tabs.getTabAt(0).getText().toString());
        assertEquals("GIF", tabs.getTabAt(3).getText().toString());

        // Waits for at least 10 rows; the layout pass then creates the child views read below.
        TestSupport.waitUntil("latest videos", () -> TestSupport.itemCount(main, R.id.latest_recycler_view) >= 10);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.latest_recycler_view);
        TestSupport.layout(main);
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.txtVideoTitle);
        assertTrue(title.getText().length() > 0);
    }

    // Each section's lists live in that section's own fragment manager, and a section whose view
    // comes back after a rotation keeps its list and adds no back stack entry. Back leaves at once.
    @Test
    public void afterARotationASectionKeepsItsListAndBackLeavesMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil("latest videos", () -> TestSupport.itemCount(controller.get(), R.id.latest_recycler_view) >= 10);
        controller.get().findViewById(R.id.navigation_popular).performClick();
        TestSupport.settle();
        // Back stack size of the section's child fragment manager before the rotation, to show
        // that recreating adds no entry.
        int entries = TestSupport.shown(controller.get(), R.id.fragment).getParentFragment().getChildFragmentManager().getBackStackEntryCount();
        // recreate destroys and rebuilds the activity as a configuration change does. The Popular
        // fragment must come back and load its list again.
        MainActivity main = TestSupport.layout(controller.recreate().get());
        assertTrue(TestSupport.shown(main, R.id.fragment) instanceof PopularFragment);
        assertEquals(entries, TestSupport.shown(main, R.id.fragment).getParentFragment().getChildFragmentManager().getBackStackEntryCount());
        TestSupport.waitUntil("popular videos again", () -> TestSupport.itemCount(main, R.id.popular_recycler_view) >= 10);
        // Back must finish main at once rather than pop a section fragment.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionsItemsOpenTheirScreens() {
        MainActivity main = TestSupport.launchMain();
        int[] items = {R.id.menu_setting, R.id.menu_moreapp, R.id.menu_privacy, R.id.menu_whatsapp};
        Class<?>[] screens = {SettingActivity.class, MoreAppActivity.class, PrivacyPolicyActivity.class,
                WhatsappStatusDownload.class};
        for (int i = 0; i < items.length; i++) {
            // Each item must be handled, which returns true, and must start its screen.
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            // The saver item first asks for storage with request code 3. Robolectric records the
            // permission request as a started activity, which is drained before granting and
            // tapping again.
            if (items[i] == R.id.menu_whatsapp) {
                assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                        shadowOf(main).getNextStartedActivity().getAction());
                shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                assertTrue(shadowOf(main).clickMenuItem(items[i]));
            }
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void whatsappTabAsksForStorageAndOpensSaverOnlyWhenGranted() {
        MainActivity main = TestSupport.launchMain();
        main.findViewById(R.id.navigation_whatsappdownloadr).performClick();
        // Tapping the saver tab asks for storage first, with request code 3.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        // Drains the recorded permission request so the checks below see only later starts.
        shadowOf(main).getNextStartedActivity();

        // Denied: nothing starts, and a toast explains why.
        main.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Storage permission is needed to save statuses.", ShadowToast.getTextOfLatestToast());

        // Granted with the same request code: the saver screen opens.
        main.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(WhatsappStatusDownload.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
