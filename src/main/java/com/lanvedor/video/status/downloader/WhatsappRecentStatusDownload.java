/*
 * Shows the media files found in the WhatsApp status folder in two tabs, images and videos. From
 * there the user can select all, copy the selected files into a VidStatusWhatsappDownload folder
 * on external storage, or delete them. The scanned files and one selection Model per file live in
 * public static lists, while the chosen items are held in API's static path and name lists, which
 * onClick hands to the save and delete helpers. onCreate applies the theme, inflates the layout,
 * calls initialize to bind views and clear those selection lists, then attaches the pager. After a
 * confirmed delete the activity restarts itself, so the folder is scanned again.
 */
package com.lanvedor.video.status.downloader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.model.Model;
import com.lanvedor.video.status.downloader.support.API;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.whatsappstatusfragment.WhatsappImageFragment;
import com.lanvedor.video.status.downloader.whatsappstatusfragment.WhatsappVideoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WhatsappRecentStatusDownload extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = WhatsappRecentStatusDownload.class.getSimpleName();
    /**
     * Static so that the static showDeleteButton can read which tab is selected. It stays null
     * until initialize runs after setContentView.
     */
    public static TabLayout tabs;
    /**
     * Files found in the status folder, images and videos kept apart. Each getter replaces its
     * list with a new one on every scan.
     */
    public static ArrayList<File> inFiles, inFilesVideo;
    public static File parentDir, parentVidDir;
    public static ImageButton btn_allselect, btn_save, btn_delete;
    /**
     * Selection flags, one entry appended per matched file. onClick reads only entry 0 to decide
     * between select all and deselect all.
     */
    public static List<Model> mModelList = new ArrayList<>();
    public static List<Model> mModelListVideo = new ArrayList<>();
    final android.os.Handler handler = new android.os.Handler();
    boolean flagSelectAll = false;
    private SectionPagerAdapter sectionPagerAdapter;
    private ViewPager pager;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences;
    private int theme;

    /**
     * Writes the bitmap as a JPEG at quality 90 into VidStatusWhatsappDownload under the external
     * storage root, replacing any file of the same name. Without the storage permission it only
     * asks for it with request code 3, and this call writes nothing. A null bitmap makes compress
     * throw after the file was opened, so the catch shows the error and removes the empty file.
     */
    private void SaveImage(Bitmap finalBitmap, String image) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File imageFolder = new File(root + "/" + "VidStatusWhatsappDownload");
            if (!imageFolder.exists()) {
                imageFolder.mkdirs();
            }
            File imageFile = new File(imageFolder, image);
            if (imageFile.exists())
                imageFile.delete();
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(imageFile);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
                Toast.makeText(WhatsappRecentStatusDownload.this, "Image saved...", Toast.LENGTH_SHORT).show();
                // Puts the save button back to its plain save icon once an image is written.
                btn_save.setImageResource(R.drawable.save);
            } catch (final Exception e) {
                Toast.makeText(this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                // The stream is closed and the unfinished file removed.
                try {
                    if (outputStream != null) outputStream.close();
                } catch (Exception ignored) {
                }
                imageFile.delete();
            }
        }
    }

    /**
     * Asks for confirmation before deleting. On OK, the entry at index i of deleteList and of
     * NameList are both passed to deleteWhatsappFile, with the count taken from deleteList, so
     * NameList must be at least that long. The activity then starts a fresh copy of itself and
     * finishes, so the new onCreate rescans the folder and clears the selection lists.
     */
    private void deleteList(final ArrayList<String> deleteList, final ArrayList<String> NameList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Delete...");
        builder.setMessage("Are you sure you want delete this?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                for (int i = 0; i < deleteList.size(); i++) {
                    deleteWhatsappFile(deleteList.get(i));
                    deleteWhatsappFile(NameList.get(i));
                }

                // The boolean results of the deletes are not checked before this line.
                Log.e(TAG, "Successfull deleted..all.");
                Intent refresh = new Intent(WhatsappRecentStatusDownload.this, WhatsappRecentStatusDownload.class);
                startActivity(refresh);
                finish();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same confirm, delete and restart sequence as deleteList, used for the video tab's selection
     * lists.
     */
    private void deleteVideoList(final ArrayList<String> deleteList, final ArrayList<String> NameList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Delete...");
        builder.setMessage("Are you sure you want delete this?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                for (int i = 0; i < deleteList.size(); i++) {
                    deleteWhatsappFile(deleteList.get(i));
                    deleteWhatsappFile(NameList.get(i));
                }
                Log.e(TAG, "Successfull deleted..all.");
                Intent refresh = new Intent(WhatsappRecentStatusDownload.this, WhatsappRecentStatusDownload.class);
                startActivity(refresh);
                finish();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists WhatsApp/Media/.Statuses and keeps names ending in ".jpg", matched case-sensitively.
     * For example, a folder with a.jpg, b.mp4 and c.jpg gives inFiles [a.jpg, c.jpg] and two
     * unselected Models. The index alignment follows the order listFiles returns, which the
     * platform does not promise to be sorted.
     */
    public static ArrayList<File> getImageListFiles() {
        inFiles = new ArrayList<File>();
        inFiles.clear();
        mModelList.clear();
        try {
            parentDir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses");
            File[] files = parentDir.listFiles();
            Log.e(TAG, "files..... " + files);
            // listFiles returns null when the folder is missing or unreadable, which leaves both
            // lists empty.
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg")) {
                        Log.e(TAG, "file.Nsme.... " + file.getName());
                        if (!inFiles.contains(file)) {
                            inFiles.add(file);
                        }

                        // One Model is appended per matched file, so mModelList matches inFiles.
                        Model model = new Model("");
                        model.setSelected(false);
                        mModelList.add(model);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception.... " + ex);
        }
        return inFiles;
    }

    /**
     * Scans the same folder as getImageListFiles but keeps ".gif" and ".mp4" names, so the two
     * tabs are one listing split by extension.
     */
    public static ArrayList<File> getVideoListFiles() {
        inFilesVideo = new ArrayList<File>();
        inFilesVideo.clear();
        mModelListVideo.clear();
        try {
            parentVidDir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses");
            File[] files = parentVidDir.listFiles();

            Log.e(TAG, "files..... " + files);

            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {
                        Log.e(TAG, "file.Nsme.... " + file.getName());

                        if (!inFilesVideo.contains(file)) {
                            inFilesVideo.add(file);
                        }

                        // As with images, mModelListVideo matches inFilesVideo.
                        Model model = new Model("");
                        model.setSelected(false);
                        mModelListVideo.add(model);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception.... " + ex);
        }
        return inFilesVideo;
    }

    /**
     * Has to run after setContentView, because findViewById only finds views once the layout is
     * inflated.
     */
    private void initialize() {
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (TabLayout) findViewById(R.id.tabs);

        btn_allselect = (ImageButton) findViewById(R.id.btn_select);
        btn_save = (ImageButton) findViewById(R.id.btn_download);
        btn_delete = (ImageButton) findViewById(R.id.btn_delete);

        btn_allselect.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_delete.setOnClickListener(this);


        // Empties the four static selection lists so that each new instance, including the restart
        // after a delete, begins with nothing selected.
        API.deleteList.clear();
        API.NameList.clear();
        API.deleteVideoList.clear();
        API.videoNameList.clear();

    }

    /**
     * Shows a progress dialog that the back key cannot close, since cancelable is false.
     */
    private void onPreExecute() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Decodes each selected path into a bitmap and saves it under the matching name. The loop
     * count comes from NameList, so saveList must hold at least as many entries. Each image goes
     * through its own permission check and toast.
     */
    private void saveList(final ArrayList<String> saveList, final ArrayList<String> NameList) {
        Bitmap bitmap;

        for (int i = 0; i < NameList.size(); i++) {
            String path = saveList.get(i);
            // decodeFile returns null for an unreadable or non-image file, and SaveImage's catch
            // handles that case.
            bitmap = BitmapFactory.decodeFile(path);
            String image = NameList.get(i);
            SaveImage(bitmap, image);
        }
    }

    /**
     * Copies the file at PATH byte for byte into VidStatusWhatsappDownload as FileName,
     * overwriting an older copy. The permission check behaves as in SaveImage.
     */
    private void saveVideo(final String FileName, final String PATH) {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            FileInputStream inputStream = null;
            OutputStream output = null;
            File destinationFile = null;
            try {
                ContentResolver cr = getContentResolver();
                inputStream = cr.openAssetFileDescriptor(Uri.fromFile(new File(PATH)), "r")
                        .createInputStream();

                File root = Environment.getExternalStorageDirectory();
                File fileDirectory = new File(root.getAbsolutePath() + "/" + "VidStatusWhatsappDownload");

                if (!fileDirectory.exists())
                    fileDirectory.mkdirs();

                destinationFile = new File(fileDirectory, FileName);
                if (destinationFile.exists())
                    destinationFile.delete();

                output = new FileOutputStream(destinationFile);

                // Copies in 1024-byte chunks. A 2500-byte video takes reads of 1024, 1024 and 452,
                // then read returns -1 and the loop ends.
                byte[] buffer = new byte[1024];
                int byteRead;

                while (((byteRead = inputStream.read(buffer)) > 0))
                    output.write(buffer, 0, byteRead);
                inputStream.close();
                output.close();
                Log.e("", "Copy file successful.");
                Toast.makeText(this, "Video saved...", Toast.LENGTH_SHORT).show();

            } catch (Exception ex) {
                Log.e("", "Exception.... " + ex);
                ex.printStackTrace();
                // An unfinished copy is closed and removed, so it is not taken for a saved video.
                try {
                    if (inputStream != null) inputStream.close();
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
                if (destinationFile != null) destinationFile.delete();
            }
        }
    }

    /**
     * Pairs the source path and target name at each index, with the count taken from NameList.
     */
    private void saveVideoList(final ArrayList<String> saveList, final ArrayList<String> NameList) {

        for (int i = 0; i < NameList.size(); i++) {
            String path = saveList.get(i);
            String vidName = NameList.get(i);
            saveVideo(vidName, path);

        }
    }

    /**
     * Static so it can be called without an activity reference. It relies on tabs and btn_delete
     * already being set by initialize. Tab 0 checks the image selection and any other tab checks
     * the video selection, so the button shows only while something is selected.
     */
    public static void showDeleteButton() {
        if (tabs.getSelectedTabPosition() == 0) {
            Log.e(TAG, "deleteList " + API.deleteList.size());
            if (API.deleteList.size() > 0) {
                btn_delete.setVisibility(View.VISIBLE);
            } else {
                btn_delete.setVisibility(View.GONE);
            }
        } else {
            if (API.deleteVideoList.size() > 0) {
                btn_delete.setVisibility(View.VISIBLE);
            } else {
                btn_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whatever File.delete reports, which is false when the path does not exist or cannot
     * be removed.
     */
    public boolean deleteWhatsappFile(String Path) {
        File file2Delete = new File(Path);
        if (file2Delete.delete()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {

        // The three buttons share this handler. For each one, the selected tab picks between the
        // image lists and the video lists.
        switch (v.getId()) {

            case R.id.btn_select:

                // Toggles select all based on item 0. If three images are shown and only the
                // second is selected, item 0 is unselected, so everything gets selected. If item 0
                // is selected, everything is cleared instead.
                if (tabs.getSelectedTabPosition() == 0) {
                    Log.e(TAG, "API.deleteList..... " + API.deleteList.size());
                    // Checking size first keeps mModelList.get(0) from being called on an empty
                    // scan, which assumes the Model list has at least as many entries as the file
                    // list.
                    if (inFiles.size() > 0) {
                        if (mModelList.get(0).isSelected()) {
                            flagSelectAll = true;
                            WhatsappImageFragment.recyclerViewMediaAdapter.selectAllItem(false);
                        } else {
                            WhatsappImageFragment.recyclerViewMediaAdapter.selectAllItem(true);
                        }
                        // Redraws the list so the new selection flags show up.
                        WhatsappImageFragment.recyclerViewMediaAdapter.notifyDataSetChanged();
                    }

                } else {
                    if (inFilesVideo.size() > 0) {
                        if (mModelListVideo.get(0).isSelected()) {
                            flagSelectAll = true;
                            WhatsappVideoFragment.recyclerViewMediaAdapter.selectAllItem(false);
                        } else {
                            WhatsappVideoFragment.recyclerViewMediaAdapter.selectAllItem(true);
                        }
                        WhatsappVideoFragment.recyclerViewMediaAdapter.notifyDataSetChanged();
                    }
                }


                break;


            // The same API lists that drive delete also supply the source paths here, so one
            // selection serves both actions.
            case R.id.btn_download:

                if (tabs.getSelectedTabPosition() == 0) {

                    if (API.deleteList.size() > 0) {
                        saveList(API.deleteList, API.NameList);
                    }
                } else {
                    Log.e(TAG, "deleteVideoList  " + API.deleteVideoList.size());

                    if (API.deleteVideoList.size() > 0) {
                        saveVideoList(API.deleteVideoList, API.videoNameList);
                    }

                }
                break;
            // Opens the confirm dialog only if something is selected on the current tab.
            case R.id.btn_delete:
                Log.e(TAG, "total deleted... " + API.deleteList.size());
                if (tabs.getSelectedTabPosition() == 0) {
                    if (API.deleteList.size() > 0) {
                        deleteList(API.deleteList, API.NameList);
                    }
                } else {
                    if (API.deleteVideoList.size() > 0) {
                        deleteVideoList(API.deleteVideoList, API.videoNameList);

                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the chosen theme is set before any view is inflated.
        theme();

        setContentView(R.layout.activity_whatsapprecentstatus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initialize();

        ActionBar ab = getSupportActionBar();
        // Clears the action bar title. The up arrow closes this activity through the navigation
        // listener below.
        ab.setTitle("");
        ab.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(sectionPagerAdapter);
        // Builds the tabs from the adapter's page count and titles.
        tabs.setupWithViewPager(pager);
    }

    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }

    /**
     * Supplies two pages: position 0 is the image fragment and position 1 the video fragment.
     * FragmentPagerAdapter calls getItem only when a page has not been created yet. Any other
     * position falls back to the image fragment.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        public SectionPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    return WhatsappImageFragment.newInstance("0");

                case 1:

                    return WhatsappVideoFragment.newInstance("1");
            }
            return WhatsappImageFragment.newInstance("0");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "IMAGE";
                case 1:
                    return "VIDEO";
            }
            return "IMAGE";
        }
    }

    // For video
    public class LoadVideo extends AsyncTask<Void, Void, Void> {

        /**
         * Adds no work before the background scan starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread and rebuilds inFilesVideo from the status folder, storing that
         * folder in parentDir. Unlike getVideoListFiles, it leaves mModelListVideo as it is, so
         * code that indexes both lists together needs getVideoListFiles to run afterwards.
         */
        @Override
        protected Void doInBackground(Void... params) {
            inFilesVideo = new ArrayList<File>();
            inFilesVideo.clear();
            parentDir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses");
            File[] files = parentDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {
                        Log.e(TAG, "file.Nsme.... " + file.getName());
                        inFilesVideo.add(file);
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after the scan and only logs how many videos were found.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Log.e(TAG, "inFilesVideo.... " + inFilesVideo.size());
            inFilesVideo.size();
        }

    }

    // For image
    public class LoadImage extends AsyncTask<Void, Void, Void> {


        /**
         * Adds no work before the background scan starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Rebuilds inFiles off the UI thread, leaving mModelList as it is. Names are trimmed
         * before the ".jpg" test, so trailing spaces do not stop a match. An exception during the
         * scan is logged, leaving whatever was already collected.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                inFiles = new ArrayList<File>();
                inFiles.clear();
                parentDir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses");
                File[] files = parentDir.listFiles();
                Log.e(TAG, "files..... " + files);
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().trim().endsWith(".jpg")) {
                            inFiles.add(file);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception.... " + ex);
            }
            return null;
        }

        /**
         * Runs on the UI thread and only logs the count of images found.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Log.e(TAG, "inFiles.... " + inFiles.size());
            inFiles.size();

        }

    }

}
