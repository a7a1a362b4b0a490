/*
 * Shows a horizontal strip of the .jpg, .gif and .mp4 files in the hidden .Statuses folder under
 * external storage, with links to the recent and saved screens and a help dialog. initialize scans
 * the folder with getListFiles and hands the list to RecyclerViewMediaAdapter. The adapter draws
 * .jpg files from the file itself and other files from a video thumbnail. Tapping a .jpg opens the
 * full-image screen with the list and index as extras; any other file opens the full-video screen
 * with its path and name.
 */
package com.lanvedor.video.status.downloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedor.video.status.downloader.design.CircleImageView;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;

import java.io.File;
import java.util.ArrayList;

public class WhatsappStatusDownload extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "WhatsappStatusDownload";
    File parentDir;
    ArrayList<File> inFiles;
    private GoogleAds googleAds;
    private ProgressDialog pDialog;
    private TextView txtrecent, txtsaved, txtworks;
    RecyclerView recyclerView;
    /**
     * Static and recounted by getFilesUpTo on each tap, then read right away to shift the index
     * sent to the image viewer.
     */
    static int skippedCount;
    private SharedPreferences sharedPreferences;
    private int theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before inflation so the layout uses it.
        theme();
        setContentView(R.layout.activity_whatsappstatus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initialize();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up starts MainActivity; unlike the saved screen's finish(), this does not close
                // the current screen.
                startActivity(new Intent(WhatsappStatusDownload.this, MainActivity.class));
            }
        });
    }

    @SuppressLint("WrongViewCast")
    private void initialize() {
        txtrecent = findViewById(R.id.txtrecent);
        txtsaved = findViewById(R.id.txtsaved);
        txtworks = findViewById(R.id.txtworks);
        txtrecent.setOnClickListener(this);
        txtsaved.setOnClickListener(this);
        txtworks.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        // Horizontal and not reversed, so the first file is at the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // getListFiles runs twice, once for this log and once for the adapter, so the folder is
        // listed twice and inFiles ends up as the adapter's list.
        Log.e(TAG, "this.getListFiles()   " + getListFiles().size());
        RecyclerViewMediaAdapter adapter = new RecyclerViewMediaAdapter(getListFiles(), this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class RecyclerViewMediaAdapter extends RecyclerView.Adapter<RecyclerViewMediaAdapter.FileHolder> {
        private Activity activity;
        private ArrayList<File> filesList;;

        /**
         * Ids equal positions and are declared stable in the constructor, so they stay valid only
         * while the list keeps its order.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public RecyclerViewMediaAdapter(ArrayList<File> filesList, Activity activity) {
            this.filesList = filesList;
            this.activity = activity;
            setHasStableIds(true);
        }

        public FileHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_all, viewGroup, false);
            return new FileHolder(view);
        }

        /**
         * Picks the view by extension. A .jpg shows imageView with the file decoded at full size.
         * Anything else, which from getListFiles means .gif or .mp4, shows the frame holding
         * videoImageView with a video thumbnail. A null thumbnail leaves the image empty.
         */
        @Override
        public void onBindViewHolder(FileHolder fileHolder, final int position) {
            File file = filesList.get(position);
            String fileName = file.getName();
            Log.e(TAG, "filename   " + fileName);
            CircleImageView img;
            Bitmap bitmap;
            if (fileName.endsWith(".jpg")) {
                Log.e(TAG, "if---------------");
                fileHolder.frameLayout.setVisibility(View.GONE);
                fileHolder.imageView.setVisibility(View.VISIBLE);
                img = fileHolder.imageView;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            else {
                Log.e(TAG, "else---------------");
                fileHolder.frameLayout.setVisibility(View.VISIBLE);
                fileHolder.imageView.setVisibility(View.GONE);
                img = fileHolder.videoImageView;
                bitmap = createVideoThumbNail(file.getAbsolutePath());
            }
            img.setImageBitmap(bitmap);

            // The handler looks the file up again from the position captured at bind time.
            fileHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = filesList.get(position);
                    Intent intent;
                    if (file.getName().endsWith(".jpg")) {
                        intent = new Intent(activity, WhatsappFullImageActivity.class);
                        intent.putExtra("Image", file.getAbsolutePath());
                        // This must run before the next line, because it resets and recounts
                        // skippedCount for this position.
                        intent.putExtra("arraystatus", getFilesUpTo(position));
                        // "position" and "List" carry the same shifted index, while "position1"
                        // keeps the raw adapter position.
                        intent.putExtra("position", position - skippedCount);
                        intent.putExtra("List", position - skippedCount);
                        intent.putExtra("position1", position);
                        Bundle bundle = new Bundle();
                        // The whole list also goes as a Serializable in a Bundle under ARRAYLIST;
                        // both ArrayList and File are Serializable.
                        bundle.putSerializable("ARRAYLIST", filesList);
                        intent.putExtra("BUNDLE", bundle);
                    }
                    else {
                        intent = new Intent(activity, WhatsappFullVideoActivity.class);
                        intent.putExtra("url", file.getAbsolutePath());
                        intent.putExtra("filename", file.getName());
                    }
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Copies the File entries of filesList into a new list and counts in skippedCount the
         * other entries before pos, so pos - skippedCount is pos's index in the copy. For example,
         * with pos 3 and one non-File entry at index 1, skippedCount is 1 and the viewer gets
         * index 2. A null entry also fails instanceof and is counted.
         */
        ArrayList<File> getFilesUpTo(int pos) {
            skippedCount = 0;
            ArrayList<File> files = new ArrayList<>();
            for (int i = 0; i < filesList.size(); i++) {
                if (filesList.get(i) instanceof File) {
                    files.add(filesList.get(i));
                }
                else if (i < pos) {
                    skippedCount++;
                }
            }

            return files;
        }

        public int getItemCount() {
            return filesList.size();
        }

        public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CircleImageView imageView;
            CircleImageView videoImageView;
            RelativeLayout mainLayout;
            FrameLayout frameLayout;

            public FileHolder(View view) {
                super(view);
                imageView = (CircleImageView) view.findViewById(R.id.iv_image);
                videoImageView = (CircleImageView) view.findViewById(R.id.iv_image1);
                mainLayout = (RelativeLayout) view.findViewById(R.id.line_main);
                frameLayout = (FrameLayout) view.findViewById(R.id.frame);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }
    }

    //create thumb nail
    public static Bitmap createVideoThumbNail(final String filePath) {
        // MICRO_KIND asks for the smallest thumbnail kind; the result is null when no frame can be
        // read.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    /**
     * Lists the hidden status folder and keeps names ending in .jpg, .gif or .mp4,
     * case-sensitively. A missing or unreadable folder makes listFiles return null, which gives an
     * empty list. An exception is logged and the partial list is returned. The order is whatever
     * listFiles returns.
     */
    private ArrayList<File> getListFiles() {
        inFiles = new ArrayList<File>();
        inFiles.clear();
        try {
            parentDir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses");
            File[] files = parentDir.listFiles();
            Log.e(TAG, "files..... " + files);
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {
                        Log.e(TAG, "file.Nsme.... " + file.getName());
                        inFiles.add(file);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception.... " + e);
        }
        return inFiles;
    }

    @Override
    public void onClick(View v) {
        // Two links open the recent and saved screens as new activities; the third shows the help
        // dialog.
        switch (v.getId()) {
            case R.id.txtrecent:
                startActivity(new Intent(WhatsappStatusDownload.this, WhatsappRecentStatusDownload.class));
                break;
            case R.id.txtsaved:
                startActivity(new Intent(WhatsappStatusDownload.this, WhatsappSavedStatusDownload.class));
                break;
            case R.id.txtworks:
                openHowToWorksDialog();
                break;
        }
    }

    /**
     * OK only dismisses the dialog. The negative button launches the app with the given package
     * when the package manager returns a launch intent for it.
     */
    private void openHowToWorksDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("How it Works?");
        builder.setMessage("1) Open Whatsapp app.\n\n2) Watch the Status That you want to save.\n\n3) Open This app.\n\n4) Click on Whatsapp status Downloader in option menu.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("OPEN WHATSAPP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.lanvedor");
                // No launch intent when WhatsApp is not installed
                if (i != null) {
                    startActivity(i);
                }
            }
        });
        builder.show();
    }

    /**
     * Same preference lookup as the saved screen, with the value logged before it is applied.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        Log.e(TAG, "theme   " + theme);
        MYPlayerUtility.settingTheme(this, theme);
    }
}
