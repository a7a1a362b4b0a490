package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void manifestApplicationIsApp() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertEquals("Video Status", App.getInstance().getString(R.string.app_name));
    }
}
