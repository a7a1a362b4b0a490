/*
 * Drives the upload screen the way a user does: it opens the screen from the main menu, answers
 * the video picker with a file, types a name and taps upload, then reads the server's
 * latest-videos list over HTTP to see what arrived. chooseVideo has to run after openUpload,
 * because it answers the chooser that the upload screen itself starts. Comparing the latest list
 * before and after each attempt shows whether anything reached the server.
 */
package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    /**
     * latestVideos reads this first page of video statuses; an upload that succeeded appears as
     * its first entry.
     */
    private static final String LATEST = "http://status-api.example/appversion_2/api.php?req=statuslist&statustype=videostatus";

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** The Video section's menu item opens the upload screen, as a user reaches it. */
    private UploadVideoActivity openUpload() {
        MainActivity main = TestSupport.launchMain();
        // clickMenuItem returns false when no menu item handles the id, so a missing Video menu
        // entry fails here.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_videoupload));
        return TestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    /** Clicks "Choose Video" and answers the picker with a video file. */
    private void chooseVideo(UploadVideoActivity upload) throws Exception {
        upload.findViewById(R.id.btnChoose).performClick();
        // The button starts a chooser for a result, and the real picker intent travels inside it
        // as EXTRA_INTENT, so it is unwrapped to check its action and MIME type.
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        File video = new File(upload.getCacheDir(), "my_clip.mp4");
        // Copies a real clip into the cache dir so that the file URI handed back points at actual
        // video bytes.
        Files.copy(new File("stubs/server/media/clip.mp4").toPath(), video.toPath());
        // Delivers RESULT_OK with the file URI to the activity's result callback, as a picker app
        // would.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    private static String latestVideos() throws Exception {
        try (InputStream in = new URL(LATEST).openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void uploadedVideoIsListedFirstAmongLatest() throws Exception {
        UploadVideoActivity upload = openUpload();
        chooseVideo(upload);
        ((EditText) upload.findViewById(R.id.etName)).setText("My Holiday");
        upload.findViewById(R.id.btnUpload).performClick();

        // The activity finishing is what signals that the upload's answer has come back.
        TestSupport.waitUntil("the upload's answer", upload::isFinishing);
        assertEquals("Video uploaded.", ShadowToast.getTextOfLatestToast());
        String latest = latestVideos();
        // The regex requires that the first entry of the data array carry the typed name after a
        // numeric id; the body is passed as the message so a failure shows it.
        assertTrue(latest, latest.matches(".*\"data\":\\[\\{\"id\":\"\\d+\",\"name\":\"My Holiday\".*"));
    }

    @Test
    public void missingVideoOrNameIsToldAndNothingIsSent() throws Exception {
        String before = latestVideos();
        UploadVideoActivity upload = openUpload();

        // With no video chosen, the click is refused before any name check.
        upload.findViewById(R.id.btnUpload).performClick();
        assertEquals("Please select a video.", ShadowToast.getTextOfLatestToast());

        chooseVideo(upload);
        ((EditText) upload.findViewById(R.id.etName)).setText("   ");
        upload.findViewById(R.id.btnUpload).performClick();
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
        // An unchanged latest list shows that neither refused click sent anything.
        assertEquals(before, latestVideos());
    }
}
