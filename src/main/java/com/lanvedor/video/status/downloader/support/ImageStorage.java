/*
 * Resolves image paths under the external-storage root for a downloads folder ("Status/VidStatus")
 * and a cache folder ("Status/image_catch") and tests for their presence. The download check only
 * asks whether the file exists, while the cache check requires that the file decode as a bitmap.
 * createDir builds the Status and downloads folders one level at a time.
 */
package com.lanvedor.video.status.downloader.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class ImageStorage {

    public static boolean checkifImageExistsInDownload(String imagename) {
        // Tests existence only, so any file with that name counts, even an empty or corrupt one,
        // and nothing is decoded.
        return getDownloadedImage("/" + imagename).exists();

    }

    public static File getDownloadedImage(String filename) {
        File image = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root);
            if (!myDir.exists())
                return null;
            image = new File(myDir.getPath() + "/Status/VidStatus/" + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    public static boolean checkifImageExists(String imagename) {
        // Returns true only when the cached file decodes; any exception during decoding is treated
        // as absent.
        String path = getImage("/" + imagename).getAbsolutePath();
        Bitmap b = null;
        if (path != null)
            try {
                b = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                b = null;
            }
        if (b == null || b.equals(""))
            return false;
        else
            return true;
    }

    public static File getImage(String imagename) {

        File image = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root);
            // Null means the storage root itself is missing, not the image.
            if (!myDir.exists())
                return null;
            image = new File(myDir.getPath() + "/Status/image_catch/" + imagename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    public static void createDir() {
        File direct = Environment.getExternalStorageDirectory();
        File wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status");
        wallpaperDirectory.mkdir();
        // mkdir needs the parent first, so "Status" is created before "Status/VidStatus"; the
        // repeated call just returns false.
        wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status/VidStatus");
        wallpaperDirectory.mkdir();
        wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status/VidStatus");
        wallpaperDirectory.mkdir();
    }

}
