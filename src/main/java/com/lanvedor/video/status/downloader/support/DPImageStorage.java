/*
 * Builds File paths under the external-storage root for two image folders, a downloads folder
 * ("Status/DP Images") and a cache folder ("Status/image_catch"). It also tests whether a file
 * there decodes as a bitmap, and writes bitmaps into the cache folder as JPEG. The check methods
 * resolve their path through the matching getter and prefix a slash to the name, so callers pass a
 * bare file name. saveToSdCard creates its own directory chain before writing, while createDir
 * builds only the downloads chain.
 */
package com.lanvedor.video.status.downloader.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class DPImageStorage {

    /**
     * Returns true only when the file decodes to a bitmap, so a missing, empty or non-image file
     * all count as absent; decoding loads the whole image into memory.
     */
    public static boolean checkifImageExistsInDownload(String imagename) {
        // The added slash plus the getter's trailing slash gives a doubled separator, e.g. "a.jpg"
        // becomes ".../Status/DP Images//a.jpg", which java.io.File normalizes to a single slash.
        String path = getDownloadedImage("/" + imagename).getAbsolutePath();
        Bitmap b = null;
        if (path != null)
            b = BitmapFactory.decodeFile(path);
        if (b == null || b.equals(""))
            return false;
        else
            return true;
    }

    public static File getDownloadedImage(String filename) {
        File image = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root);
            // Null here means the storage root itself is missing, which differs from a File that
            // points at a missing image.
            if (!myDir.exists())
                return null;
            image = new File(myDir.getPath() + "/Status/DP Images/" + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    public static boolean checkifImageExists(String imagename) {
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
            if (!myDir.exists())
                return null;
            image = new File(myDir.getPath() + "/Status/image_catch/" + imagename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * mkdir creates only one level and fails if the parent is absent, so "Status" must come before
     * "Status/DP Images"; repeating a mkdir on an existing folder just returns false.
     */
    public static void createDir() {
        File direct = Environment.getExternalStorageDirectory();
        File wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status");
        wallpaperDirectory.mkdir();
        wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status");
        wallpaperDirectory.mkdir();
        wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status/DP Images");
        wallpaperDirectory.mkdir();
    }

    /**
     * Returns "success" after a write, or null when the target already exists or the write throws,
     * so an existing file is never overwritten.
     */
    public static String saveToSdCard(Bitmap bitmap, String filename) {
        String stored = null;

        File direct = Environment.getExternalStorageDirectory();
        File wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status");
        wallpaperDirectory.mkdir();
        wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status");
        wallpaperDirectory.mkdir();
        wallpaperDirectory = new File(direct.getAbsoluteFile(), "Status/image_catch");
        wallpaperDirectory.mkdir();
        // String concatenation turns a null filename into a file literally named "null".
        File dest = new File(wallpaperDirectory.getAbsoluteFile(), "" + filename);
        if (dest.exists())
            return null;
        try {
            FileOutputStream out = new FileOutputStream(dest);
            // Always writes JPEG at quality 90 of 100, whatever extension the filename carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            stored = "success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stored;
    }

}
