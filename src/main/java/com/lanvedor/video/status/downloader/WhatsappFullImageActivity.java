/*
 * Shows a swipeable full-screen gallery of image files passed in the launching intent and lets the
 * user save or share the file on the page shown. onCreate reads the "position" int and the
 * "ARRAYLIST" file list inside the "BUNDLE" extra, and initialize builds the pager over that list
 * and wires both buttons to onClick. The download icon tracks whether a file of the same name
 * already exists in VidStatusWhatsappDownload on external storage; isFilePresent checks this on
 * create and on each page change. Saving decodes the current file to a bitmap and SaveImage
 * re-encodes it into that folder.
 */
package com.lanvedor.video.status.downloader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.whatsappstatusfragment.SingleImageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WhatsappFullImageActivity extends AppCompatActivity implements View.OnClickListener {

    private int theme;
    private int position;

    private ImageView iv_profile;
    private ViewPager mViewPager;
    private SharedPreferences sharedPreferences;
    private ArrayList<File> arrayListSMS;
    private ImageButton btn_share, btn_save;
    private ProgressDialog pDialog;
    private String TAG = "WhatsappFullImageActivity";
    private int index = 0;
    /**
     * Writes the bitmap as JPEG into VidStatusWhatsappDownload under filename, replacing any file
     * of that name. Without write permission it only requests it (code 3) and returns without
     * saving, so this call never retries after the grant.
     */
    private void SaveImage(Bitmap ImageToSave, String filename) {

        // Must be the same folder isFilePresent builds, or the saved icon and the "already saved"
        // check would miss files written here.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidStatusWhatsappDownload");

        /*Managing the Permissions*/
        if (ContextCompat.checkSelfPermission(WhatsappFullImageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        else {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, filename);

            // A stale file of the same name is removed first, so the stream always starts from an
            // empty file.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // Re-encodes at quality 90, whatever the source format was. A null bitmap from a
                // failed decode throws here and lands in the catch below, which shows the
                // exception text, closes the stream and removes the unfinished file.
                ImageToSave.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Toast.makeText(WhatsappFullImageActivity.this, "Image saved...", Toast.LENGTH_SHORT).show();
                // The icon flips to the saved state only after the write, flush and close all
                // succeed.
                btn_save.setImageResource(R.drawable.save);


            } catch (Exception e) {
                Toast.makeText(WhatsappFullImageActivity.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (Exception ignored) {
                }
                // Removing the partial file keeps isFilePresent false for this name, so a later
                // tap tries the save again.
                file.delete();
            }
        }
    }

    /**
     * Needs arrayListSMS and position to be set first, as onCreate does, because the adapter and
     * the page listener both read them.
     */
    private void initialize() {

        mViewPager = (ViewPager) findViewById(R.id.pager);

        iv_profile = (ImageView) findViewById(R.id.iv_profile);
        btn_share = (ImageButton) findViewById(R.id.btn_share);
        btn_save = (ImageButton) findViewById(R.id.btn_download);
        btn_share.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        // The adapter keeps this same list object, the list from the BUNDLE extra.
        pagerAdapter = new YourPagerAdapter(getSupportFragmentManager(), arrayListSMS, position);
        mViewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The save icon follows the page shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // For example, swiping to page 2 whose name already exists in the download folder
                // shows the save icon; otherwise the download icon is shown.
                btn_save.setImageResource(isFilePresent(arrayListSMS.get(i).getName()) ? R.drawable.save : R.drawable.download2);
            }
        });

    }

    /**
     * Shows a blocking dialog that the back key cannot cancel; the dialog is kept in pDialog.
     */
    private void onPreExecute() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    YourPagerAdapter pagerAdapter;

    /**
     * Matches by file name only, not by content. For a source /a/b/x.jpg it tests <external
     * root>/VidStatusWhatsappDownload/x.jpg, so a different image with the same name counts as
     * saved.
     */
    public boolean isFilePresent(String name) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidStatusWhatsappDownload/" + name;
        Log.e(TAG, "path... " + path);
        File file = new File(path);
        return file.exists();
    }

    @Override
    public void onClick(View v) {
        // Acts on the file of the page shown.
        position = mViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.btn_download:

                Log.e(TAG, "download.... " + arrayListSMS.get(position).getName());
                if (isFilePresent(arrayListSMS.get(position).getName())) {
                    Toast.makeText(this, "Image Already saved.", Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(arrayListSMS.get(position).getAbsolutePath());
                    SaveImage(bitmap, arrayListSMS.get(position).getName());
                }

                break;
            case R.id.btn_share:

                Log.e(TAG, "share.... " + arrayListSMS.get(position).getAbsolutePath());
                Uri uri = Uri.fromFile(new File(arrayListSMS.get(position).getAbsolutePath()));

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                try {
                    // A missing share target is reported by toast; other failures are not caught
                    // here.
                    startActivity(Intent.createChooser(sendIntent, "Share Screenshot"));
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the chosen theme applies to the views being inflated.
        theme();
        setContentView(R.layout.activity_whatsappfullimage);

        // Requires extras; position must be a valid index into the BUNDLE list.
        position = getIntent().getExtras().getInt("position");
        Log.e(TAG, "position... " + position);

        Bundle args = getIntent().getBundleExtra("BUNDLE");
        // An unchecked cast: the sender must put an ArrayList of File under "ARRAYLIST".
        arrayListSMS = (ArrayList<File>) args.getSerializable("ARRAYLIST");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initialize();

        // Sets the first icon here because the page listener fires only on later page changes.
        boolean saved = isFilePresent(arrayListSMS.get(position).getName());
        Log.e(TAG, "file available... " + saved);
        if (saved) {
            btn_save.setImageResource(R.drawable.save);
        } else {
            btn_save.setImageResource(R.drawable.download2);
        }

        final ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The "Image" extra is decoded separately into iv_profile and is independent of the pager
        // contents.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("Image"));
        iv_profile.setImageBitmap(bitmap);
        // Called after the adapter is attached so the pager opens on the chosen file; when
        // position is non-zero this also fires onPageSelected.
        mViewPager.setCurrentItem(position);
    }

    /**
     * Reads the "THEME" int from the private "VALUES" preferences, with 3 when it is absent, and
     * hands it to MYPlayerUtility.settingTheme.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(WhatsappFullImageActivity.this, theme);
    }

    /**
     * FragmentStatePagerAdapter builds a SingleImageFragment on demand for each page and may
     * destroy off-screen ones, rebuilding them through getItem.
     */
    class YourPagerAdapter extends FragmentStatePagerAdapter {

        List<File> files;
        int index = 0;

        public YourPagerAdapter(FragmentManager supportFragmentManager, ArrayList<File> arrayListSMS, int position) {
            super(supportFragmentManager);
            this.files = arrayListSMS;
            // index keeps the start position; every page's fragment receives this same value, not
            // its own page number.
            index = position;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Reads the outer list, which is the same object stored in files, so getCount and
            // getItem agree.
            return SingleImageFragment.newInstance(arrayListSMS.get(i).getAbsolutePath(), index, arrayListSMS);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
