/*
 * Shows the video status files as a three-column grid of thumbnails with checkboxes, and keeps
 * what is ticked in the shared static lists API.deleteVideoList (paths) and API.videoNameList
 * (names). onCreateView takes the file list from WhatsappRecentStatusDownload, and initObject then
 * shows either the empty layout or a RecyclerViewMediaAdapter. That adapter pairs each file with
 * the entry at the same position in WhatsappRecentStatusDownload.mModelListVideo. LoadVideo
 * rescans the status directory off the main thread and builds a new adapter in the same way, while
 * ImageAdapter is a BaseAdapter variant that keeps ticks only in the API lists. Tapping a
 * thumbnail opens WhatsappFullVideoActivity with the file's path and name.
 */
package com.lanvedor.video.status.downloader.whatsappstatusfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.WhatsappFullVideoActivity;
import com.lanvedor.video.status.downloader.WhatsappRecentStatusDownload;
import com.lanvedor.video.status.downloader.model.Model;
import com.lanvedor.video.status.downloader.support.API;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhatsappVideoFragment extends Fragment {

    /**
     * Tag for every Log.e call here, including those made from the adapters' listeners.
     */
    private static String TAG = "WhatsappVideoFragment";
    /**
     * Static list shared by the fragment, both adapters and LoadVideo; onCreateView and LoadVideo
     * each replace it with a new list rather than changing the old one in place.
     */
    public static ArrayList<File> inFilesVideo;
    File parentDir;
    RelativeLayout gridLayout,noNetworkLayout;
    private RecyclerView gridView;
    private GridLayoutManager mLayoutManager;
    /**
     * Assigned only in initObject; the adapter built in LoadVideo is kept in a local variable of
     * the same name and is not stored here.
     */
    public static RecyclerViewMediaAdapter recyclerViewMediaAdapter;
    RelativeLayout rel_screen_loder;

    /**
     * Decodes a small frame from the file on the calling thread; ThumbnailUtils returns null when
     * it cannot decode the file, and setImageBitmap(null) then leaves the cell blank.
     */
    public static Bitmap createVideoThumbNail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    private void initData() {

    }

    /**
     * Finds the views and chooses empty state or grid from the size of inFilesVideo, so that list
     * must already be set. For example, 0 files shows relNoNetworkError and sets no adapter, while
     * 7 files fill three rows of three columns.
     */
    private void initObject(View view) {
        gridView = view.findViewById(R.id.grid_view);
        gridLayout = view.findViewById(R.id.grid_layout);
        noNetworkLayout = view.findViewById(R.id.relNoNetworkError);

        rel_screen_loder = view.findViewById(R.id.rltv_nodata);

        Log.e(TAG, "length.....  " + WhatsappRecentStatusDownload.inFilesVideo);

        if (inFilesVideo.size() <= 0) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);

            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridView.setLayoutManager(mLayoutManager);
            // Rows index the model list and the file list by the same position, so the model list
            // needs at least as many entries as there are files, or binding a row throws.
            recyclerViewMediaAdapter = new RecyclerViewMediaAdapter(WhatsappRecentStatusDownload.mModelListVideo, inFilesVideo, getActivity());
            gridView.setAdapter(recyclerViewMediaAdapter);

            recyclerViewMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The text argument is not stored; the fragment gets an empty arguments Bundle.
     */
    public static WhatsappVideoFragment newInstance(String text) {
        WhatsappVideoFragment f = new WhatsappVideoFragment();
        Bundle b = new Bundle();

        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_whatsappvideofragment, container, false);

        // Has to run before initObject, which reads inFilesVideo.size() straight away.
        inFilesVideo = WhatsappRecentStatusDownload.getVideoListFiles();

        initObject(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A row's tick state lives in Model.isSelected at its position and is mirrored, by path and
     * name, in the shared API lists that other screens read.
     */
    public class RecyclerViewMediaAdapter extends RecyclerView.Adapter<RecyclerViewMediaAdapter.FileHolder> {
        private Activity activity;

        private ArrayList<File> filesList;

        private List<Model> mModelList;

        /**
         * Its own onClick does nothing; opening a video is wired onto videoView in
         * onBindViewHolder.
         */
        public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView videoView;
            RelativeLayout lineMain;
            CheckBox checkBox;


            public FileHolder(View view) {
                super(view);

                videoView = (ImageView) view
                        .findViewById(R.id.video_view);

                lineMain = (RelativeLayout) view.findViewById(R.id.line_main);

                checkBox = (CheckBox) view
                        .findViewById(R.id.cb_select);

                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }

        public RecyclerViewMediaAdapter(List<Model> list, ArrayList<File> filesList, Activity context) {
            this.filesList = filesList;
            this.activity = context;
            setHasStableIds(true);
            this.mModelList = list;

        }

        // Each row's id is its position, so recycled views are not matched to other rows.
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Marks every model entry and the selection lists, and rebinds all rows; any exception is
         * printed and swallowed.
         */
        public void selectAllItem(boolean isSelect) {
            try {
                // Loops over the model count but indexes filesList with the same i. With isSelect
                // true and 4 files, the lists end with 4 paths and 4 names; with false they end
                // empty and every model is unticked. If filesList is null, no model changes, but
                // the rows are still rebound.
                if (filesList != null) {
                    API.deleteVideoList.clear();
                    API.videoNameList.clear();
                    for (int i = 0; i < mModelList.size(); i++) {
                        mModelList.get(i).setSelected(isSelect);
                        if (isSelect) {
                            API.deleteVideoList.add(filesList.get(i).getAbsolutePath());
                            API.videoNameList.add(filesList.get(i).getName());
                        }
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the files, not the models.
            return filesList.size();
        }

        @Override
        public void onBindViewHolder(final FileHolder holder, final int position) {
            final File file = filesList.get(position);
            // The thumbnail is decoded again on every bind, on the UI thread.
            holder.videoView.setImageBitmap(createVideoThumbNail(file.getAbsolutePath()));
            // A recycled holder still carries the listener for the row it showed before; removing
            // it first stops setChecked from changing that row's model or the API lists.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(mModelList.get(position).isSelected());

            // btn_delete is one shared button; it follows the selection, not this row's checkbox.
            WhatsappRecentStatusDownload.showDeleteButton();

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The model is updated even when the guard below returns early. The guard
                    // keeps a path from being added twice, for example when selectAllItem has
                    // already put it in the list.
                    mModelList.get(position).setSelected(isChecked);
                    if (isChecked) {
                        if (API.deleteVideoList.contains(file.getAbsolutePath())) {
                            return;
                        }
                        API.deleteVideoList.add(file.getAbsolutePath());

                        API.videoNameList.add(file.getName());
                        WhatsappRecentStatusDownload.showDeleteButton();
                        Log.e(TAG, "file successfully added in to deletelist");
                    } else {
                        if (!API.deleteVideoList.contains(file.getAbsolutePath())) {
                            return;
                        }
                        // List.remove(Object) drops the first equal entry, and the name is removed
                        // separately from videoNameList.
                        API.deleteVideoList.remove(file.getAbsolutePath());

                        API.videoNameList.remove(file.getName());
                        WhatsappRecentStatusDownload.showDeleteButton();

                        Log.e(TAG, "file successfully Remove in to deletelist");
                    }
                }
            });


            holder.videoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Looks the file up again by the position captured at bind time.
                    File file = filesList.get(position);
                    Intent intent = new Intent(activity, WhatsappFullVideoActivity.class);
                    intent.putExtra("url", file.getAbsolutePath());
                    intent.putExtra("filename", file.getName());
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video, parent, false);
            return new FileHolder(itemView);
        }
    }


    /**
     * BaseAdapter variant whose ticks come only from membership in API.deleteVideoList. The static
     * activity is shared by every instance, and the static checkBox ends up pointing at the box of
     * the most recently bound row.
     */
    public static class ImageAdapter extends BaseAdapter {
        private static Activity activity;
        private ArrayList<File> filesList;
        public static CheckBox checkBox;

        public ImageAdapter(ArrayList<File> filesList, FragmentActivity activity) {
            this.filesList = filesList;
            ImageAdapter.activity = activity;
        }


        @Override
        public int getCount() {
            return filesList.size();
        }

        @Override
        public Object getItem(int position) {
            return filesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_video, parent, false);
            }
            ImageView videoView = (ImageView) convertView
                    .findViewById(R.id.video_view);

            final RelativeLayout lineMain = (RelativeLayout) convertView.findViewById(R.id.line_main);

           checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_select);



            final File file = filesList.get(position);
            videoView.setImageBitmap(createVideoThumbNail(file.getAbsolutePath()));
            // A reused convertView keeps another file's box and listener; the box shows this file.
            checkBox.setOnCheckedChangeListener(null);
            // A box is shown ticked exactly when this file's path is already in the delete list.
            checkBox.setChecked(API.deleteVideoList.contains(file.getAbsolutePath()));

            WhatsappRecentStatusDownload.showDeleteButton();

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same add and remove logic as the RecyclerView adapter, but with no model to
                    // update.
                    if(isChecked){
                        if(API.deleteVideoList.contains(file.getAbsolutePath())){
                            return;
                        }
                        API.deleteVideoList.add(file.getAbsolutePath());

                        API.videoNameList.add(file.getName());
                        WhatsappRecentStatusDownload.showDeleteButton();
                        Log.e(TAG,"file successfully added in to deletelist");
                    } else {
                      if(!API.deleteVideoList.contains(file.getAbsolutePath())){
                          return;
                      }
                        API.deleteVideoList.remove(file.getAbsolutePath());

                        API.videoNameList.remove(file.getName());
                        WhatsappRecentStatusDownload.showDeleteButton();

                        Log.e(TAG,"file successfully Remove in to deletelist");
                    }
                }
            });


            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = filesList.get(position);
                    Intent intent = new Intent(activity, WhatsappFullVideoActivity.class);
                    intent.putExtra("url", file.getAbsolutePath());
                    intent.putExtra("filename", file.getName());
                    activity.startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Empty; getView looks up its views with findViewById on every call.
         */
        public class ViewHolder {
        }
    }

    /**
     * Scans the directory in doInBackground, then rebuilds the grid in onPostExecute on the UI
     * thread. Because it touches views, it must run only after onCreateView has set them.
     */
    public class LoadVideo extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A new list is assigned from the background thread, replacing the shared static list;
            // clearing it straight after is a no-op.
            inFilesVideo = new ArrayList<>();
            inFilesVideo.clear();


            // Fixed path relative to the external storage root.
            parentDir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses");

            // Get a list of all the files in the directory.
            File[] files = parentDir.listFiles();

            // listFiles returns null when the directory is missing or cannot be read; the list
            // then stays empty and onPostExecute shows the empty layout.
            if (files != null) {
                for (File file : files) {
                    // The suffix match is case-sensitive: "a.mp4" is kept but "a.MP4" is skipped.
                    if (file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {
                        Log.e(TAG, "file.Nsme.... " + file.getName());
                        inFilesVideo.add(file);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.e(TAG, "inFilesVideo.... " + inFilesVideo.size());

            if (inFilesVideo.size() <= 0) {
                noNetworkLayout.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.GONE);
            } else {
                noNetworkLayout.setVisibility(View.GONE);
                gridLayout.setVisibility(View.VISIBLE);
                // Rows pair the rescanned files with the models by position.
                WhatsappRecentStatusDownload.mModelListVideo.clear();
                for (File file : inFilesVideo) {
                    // One new model per file, so both lists end the same size; the earlier models'
                    // ticks are dropped, but the API lists are not cleared here.
                    WhatsappRecentStatusDownload.mModelListVideo.add(new Model(""));
                }

                mLayoutManager = new GridLayoutManager(getActivity(), 3);
                gridView.setLayoutManager(mLayoutManager);
                // A new adapter is made on each run and set straight on gridView.
                RecyclerViewMediaAdapter recyclerViewMediaAdapter = new RecyclerViewMediaAdapter(WhatsappRecentStatusDownload.mModelListVideo, inFilesVideo, getActivity());
                gridView.setAdapter(recyclerViewMediaAdapter);
            }
        }
    }

}
