/*
 * Shows a two-tab pager, images and videos, over the files in the app's download folder on
 * external storage, plus select-all, share and delete buttons. The static scanners fill
 * inFilesSaved and inFilesVideoSaved along with parallel Model lists, whose selection flags drive
 * select-all. The API path and name lists are read as the current selection for sharing and
 * deleting. initialize assigns the static tabs and button fields and clears those API lists, so
 * showDeleteButton and onClick work only after onCreate has run. After a confirmed delete, a new
 * instance is started so the tabs are rebuilt from disk.
 */
package com.lanvedor.video.status.downloader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import com.lanvedor.video.status.downloader.whatsappstatusfragment.WhatsappSavedImageFragment;
import com.lanvedor.video.status.downloader.whatsappstatusfragment.WhatsappSavedVideoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WhatsappSavedStatusDownload extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "WhatsappSavedStatusDownload";
    /**
     * Both are set on every scan and point at the same download folder.
     */
    public static File parentDir, parentVidDir;
    /**
     * Rebuilt on every scan, with index i matching index i of the matching Model list. onClick
     * reads their sizes, so a scan must have run before select-all is pressed, or these are still
     * null.
     */
    public static ArrayList<File> inFilesSaved, inFilesVideoSaved;
    /**
     * Selection flags for the scanned images, in the same order as inFilesSaved. Select-all looks
     * only at the first entry.
     */
    public static List<Model> mModelList = new ArrayList<Model>();
    public static List<Model> mModelListVideo = new ArrayList<Model>();
    private ViewPager pager;
    private ProgressDialog pDialog;
    private SectionPagerAdapter sectionPagerAdapter;
    public static TabLayout tabs;
    public static ImageButton btn_allselect, btn_save, btn_delete;
    boolean flagSelectAll = false;
    private SharedPreferences sharedPreferences;
    private int theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated views use the chosen theme.
        theme();
        setContentView(R.layout.activity_whatsappsavedstatus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs before the pager gets its adapter, so the selection lists are already empty when
        // the tabs are built.
        initialize();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(sectionPagerAdapter);
        // The tab labels come from getPageTitle, so they read IMAGE and VIDEO.
        tabs.setupWithViewPager(pager);
    }

    /**
     * Scans the download folder and keeps names ending in ".jpg"; the check is case-sensitive, so
     * ".JPG" is skipped. Each kept file appends an unselected Model to mModelList, which this
     * method empties first. When listFiles returns null because the folder is missing or
     * unreadable, the result is an empty list. An exception is logged and whatever was gathered so
     * far is returned.
     */
    public static ArrayList<File> getImageListFiles() {
        inFilesSaved = new ArrayList<File>();
        inFilesSaved.clear();
        mModelList.clear();
        try {
            parentDir = new File(Environment.getExternalStorageDirectory().toString() + "/VidStatusWhatsappDownload");
            File[] files = parentDir.listFiles();
            Log.e(TAG, "files..... " + files);
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg")) {
                        Log.e(TAG, "file.Nsme.... " + file.getName());
                        inFilesSaved.add(file);
                        Model m = new Model("");
                        m.setSelected(false);
                        mModelList.add(m);
                    }
                }

            }
        }

        catch (Exception e) {
            Log.e(TAG, "Exception.... " + e);
        }
        return inFilesSaved;
    }

    /**
     * Same folder as getImageListFiles; only ".gif" and ".mp4" names go to the video tab. Each one
     * appends a Model to mModelListVideo, which is likewise emptied first.
     */
    public static ArrayList<File> getVideoListFiles() {
        inFilesVideoSaved = new ArrayList<File>();
        inFilesVideoSaved.clear();
        mModelListVideo.clear();
        try {
            parentVidDir = new File(Environment.getExternalStorageDirectory().toString() + "/VidStatusWhatsappDownload");
            File[] files = parentVidDir.listFiles();
            Log.e(TAG, "files..... " + files);
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {
                        Log.e(TAG, "file.Nsme.... " + file.getName());
                        inFilesVideoSaved.add(file);
                        Model m = new Model("");
                        m.setSelected(false);
                        mModelListVideo.add(m);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception.... " + e);
        }
        return inFilesVideoSaved;
    }

    private void initialize() {
        pager = findViewById(R.id.pager);
        tabs = findViewById(R.id.tabs);
        btn_allselect = findViewById(R.id.btn_select);
        btn_save = findViewById(R.id.btn_download);
        btn_delete = findViewById(R.id.btn_delete);
        btn_allselect.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // Because these lists are cleared here, every new instance starts with nothing selected,
        // including the one started after a delete.
        API.deleteList.clear();
        API.NameList.clear();
        API.deleteVideoList.clear();
        API.videoNameList.clear();
    }

    /**
     * Shows a wait dialog that the back button cannot cancel and keeps it in pDialog.
     */
    private void onPreExecute() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Shows the delete button only when the visible tab has a selection: tab 0 checks
     * API.deleteList and any other tab checks API.deleteVideoList. For example, on the video tab
     * with images selected but no videos, the button is hidden. tabs and btn_delete must already
     * have been set by initialize.
     */
    public static void showDeleteButton() {
        if ((tabs.getSelectedTabPosition() == 0) ? API.deleteList.size() <= 0 : API.deleteVideoList.size() <= 0) {
            btn_delete.setVisibility(View.GONE);
        }
        else {
            btn_delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 under filename in the download folder, replacing
     * any file of that name. Without write permission, it only requests it with request code 3 and
     * returns, so that call saves nothing. A null bitmap throws inside the try, which shows the
     * exception in a toast and deletes the empty file.
     */
    private void SaveImage(Bitmap finalBitmap, String filename) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
        else {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File myDir = new File(root + "/VidStatusWhatsappDownload");
            if (!myDir.exists()) {
                // mkdirs also creates any missing parent folders.
                myDir.mkdirs();
            }
            File file = new File(myDir, filename);
            if (file.exists()) file.delete();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                Toast.makeText(this, "Image saved...", Toast.LENGTH_SHORT).show();
                // The save button's icon is reset only after a write succeeds.
                btn_save.setImageResource(R.drawable.save);
            } catch (Exception e) {
                Toast.makeText(this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                // The stream is closed and the unfinished file removed.
                try {
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }
                file.delete();
            }
        }
    }

    /**
     * Two fixed pages. Because getCount returns 2, the pager asks only for positions 0 and 1; for
     * any other position, getItem and getPageTitle would return null.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    f = WhatsappSavedImageFragment.newInstance("0");
                    break;
                case 1:
                    f = WhatsappSavedVideoFragment.newInstance("1");
                    break;
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "IMAGE";
                    break;
                case 1:
                    title = "VIDEO";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Decodes each path and saves it under the name at the same index, so savePath must be at
     * least as long as saveName. A path that fails to decode gives a null bitmap, which ends in
     * SaveImage's catch.
     */
    private void saveList(ArrayList<String> savePath, ArrayList<String> saveName) {
        for (int i = 0; i < saveName.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(savePath.get(i));
            SaveImage(bitmap, saveName.get(i));
        }
    }

    /**
     * Returns the result of File.delete: false when the file is missing or cannot be removed,
     * without throwing.
     */
    public boolean deleteWhatsappFile(String file_path) {
        File file = new File(file_path);
        return file.delete();
    }

    /**
     * After confirmation, deletes each path in deleteList and the entry at the same index in
     * deleteName, ignoring each result; deleteName must be at least as long as deleteList. It then
     * starts a new instance and finishes this one.
     */
    private void deleteVideoList(final ArrayList<String> deleteList, final ArrayList<String> deleteName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Delete...");
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                for (int j = 0; j < deleteList.size(); j++) {
                    deleteWhatsappFile(deleteList.get(j));
                    deleteWhatsappFile(deleteName.get(j));
                }
                Log.e(TAG, "Successfull deleted..all.");
                // A fresh instance clears the API lists in initialize and builds new pages,
                // instead of patching the current ones.
                Intent it = new Intent(WhatsappSavedStatusDownload.this, WhatsappSavedStatusDownload.class);
                startActivity(it);
                finish();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Image-tab counterpart of deleteVideoList, with the same confirmation, index-paired deletes
     * and restart.
     */
    private void deleteList(final ArrayList<String> deleteList, final ArrayList<String> deleteName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Delete...");
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                for (int j = 0; j < deleteList.size(); j++) {
                    deleteWhatsappFile(deleteList.get(j));
                    deleteWhatsappFile(deleteName.get(j));
                }
                Log.e(TAG, "Successfull deleted..all.");
                Intent it = new Intent(WhatsappSavedStatusDownload.this, WhatsappSavedStatusDownload.class);
                startActivity(it);
                finish();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds content URIs from the given paths. Any failure, including no app able to receive the
     * intent, is swallowed without feedback.
     */
    public void generalShare(ArrayList<String> paths) {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            // The MIME type is image/jpeg whatever the paths point to.
            sharingIntent.setType("image/jpeg");
            ArrayList<Uri> files = new ArrayList<Uri>();
            for (String path : paths) {
                File f = new File(path);
                files.add(FileProvider.getUriForFile(this, "com.lanvedor.video.status.downloader.provider", f));
            }
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            // The read grant lets the receiving app open the content URIs.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sharingIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select:
                // Select-all decides from the first item only: if it is selected, everything is
                // cleared, otherwise everything is selected. For example, flags [true, false,
                // false] go to the deselect branch and [false, true, true] go to the select
                // branch.
                if (tabs.getSelectedTabPosition() == 0) {
                    Log.e(TAG, "API.deleteList..... " + API.deleteList.size());
                    // The size check guards get(0) on the Model list, which a scan fills in step
                    // with this list.
                    if (inFilesSaved.size() > 0) {
                        if (mModelList.get(0).isSelected()) {
                            flagSelectAll = true;
                            WhatsappSavedImageFragment.recyclerViewMediaAdapter.selectAllItem(false);
                        }
                        else {
                            WhatsappSavedImageFragment.recyclerViewMediaAdapter.selectAllItem(true);
                        }
                        WhatsappSavedImageFragment.recyclerViewMediaAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    // The same first-item rule applies to the video list and mModelListVideo.
                    if (inFilesVideoSaved.size() > 0) {
                        if (mModelListVideo.get(0).isSelected()) {
                            flagSelectAll = true;
                            WhatsappSavedVideoFragment.recyclerViewMediaAdapter.selectAllItem(false);
                        }
                        else {
                            WhatsappSavedVideoFragment.recyclerViewMediaAdapter.selectAllItem(true);
                        }
                        WhatsappSavedVideoFragment.recyclerViewMediaAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.btn_delete:
                Log.e(TAG, "total deleted... " + API.deleteList.size());
                // Only the visible tab's selection is offered for deletion. An empty selection
                // does nothing and shows no message.
                if (tabs.getSelectedTabPosition() == 0) {
                    if (API.deleteList.size() > 0) {
                        deleteList(API.deleteList, API.NameList);
                    }
                }
                else {
                    if (API.deleteVideoList.size() > 0) {
                        deleteVideoList(API.deleteVideoList, API.videoNameList);
                    }
                }
                break;

            // The download button shares the selection: each path becomes a content URI through
            // the app's FileProvider, and all of them go out in one ACTION_SEND_MULTIPLE intent,
            // or a toast appears when nothing is selected.
            case R.id.btn_download:
                if (tabs.getSelectedTabPosition() == 0) {
                    if (API.deleteList.size() > 0) {
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                        sharingIntent.setType("image/jpeg");
                        ArrayList<Uri> files = new ArrayList<Uri>();
                        for (String path : API.deleteList) {
                            File f = new File(path);
                            // getUriForFile throws IllegalArgumentException for a file outside the
                            // provider's configured paths.
                            Uri uri = FileProvider.getUriForFile(this, "com.lanvedor.video.status.downloader.provider", f);
                            files.add(uri);
                        }
                        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(sharingIntent);
                    }
                    else {
                        Toast.makeText(this, "Please select image.", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (API.deleteVideoList.size() > 0) {
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                        sharingIntent.setType("*/*");
                        ArrayList<Uri> files = new ArrayList<Uri>();
                        Log.e(TAG, "deleteVideoList " + API.deleteVideoList.size());
                        for (String path : API.deleteVideoList) {
                            File f = new File(path);
                            Uri uri = FileProvider.getUriForFile(this, "com.lanvedor.video.status.downloader.provider", f);
                            files.add(uri);
                        }
                        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(sharingIntent);
                    }
                    else {
                        Toast.makeText(this, "Please select video.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Reads the int under THEME in the private VALUES preferences, using 3 when it is unset, and
     * passes it to MYPlayerUtility.settingTheme.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }
}
