/*
 * Shows the saved status videos as a three-column grid of video thumbnails, each with a selection
 * box. onCreateView takes the list from WhatsappSavedStatusDownload.getVideoListFiles. initObject
 * then shows either the empty state or a RecyclerViewMediaAdapter over that list and the shared
 * video Model list. Selection is kept as one Model flag per row and in API.deleteVideoList and
 * API.videoNameList, and each change calls showDeleteButton. Tapping a thumbnail opens
 * WhatsappFullVideoActivity with the file's path and name; unlike the image grid, no list or index
 * is passed.
 */
package com.lanvedor.video.status.downloader.whatsappstatusfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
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
import com.lanvedor.video.status.downloader.WhatsappSavedStatusDownload;
import com.lanvedor.video.status.downloader.model.Model;
import com.lanvedor.video.status.downloader.support.API;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhatsappSavedVideoFragment extends Fragment {


    private static String TAG = "WhatsappVideoFragment";
    private RecyclerView gridView;
    /**
     * Static, so it keeps the adapter from the latest view that had files. As an inner class, it
     * references the fragment that built it.
     */
    public static RecyclerViewMediaAdapter recyclerViewMediaAdapter;
    /**
     * Video files shown. It is assigned in onCreateView before initObject reads its size.
     */
    ArrayList<File> inFiles;
    RelativeLayout rel_screen_loder;
    RelativeLayout gridLayout;
    RelativeLayout noNetworkErrorLayout;

    GridLayoutManager mLayoutManager;

    /**
     * Builds a small MICRO_KIND thumbnail for the video at path. ThumbnailUtils returns null when
     * it cannot read the video, which leaves the image empty.
     */
    public static Bitmap createVideoThumbNail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    private void initData() {
    }

    /**
     * With no files, no adapter is created, and the static recyclerViewMediaAdapter keeps its
     * earlier value or null.
     */
    private void initObject(View rootView) {
        gridView = (RecyclerView) rootView.findViewById(R.id.grid_view);
        gridLayout = (RelativeLayout) rootView.findViewById(R.id.grid_layout);
        noNetworkErrorLayout = (RelativeLayout) rootView.findViewById(R.id.relNoNetworkError);
        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rltv_nodata);
        // Logs the saved video list held by WhatsappSavedStatusDownload, not inFiles.
        Log.e(TAG, "length.....  " + WhatsappSavedStatusDownload.inFilesVideoSaved);
        if (inFiles.size() <= 0) {
            noNetworkErrorLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);
        } else {
            noNetworkErrorLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);
            // Three columns per row.
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridView.setLayoutManager(mLayoutManager);
            // mModelListVideo and inFiles are read by the same index, so Model entry i is the
            // selected flag for video i.
            recyclerViewMediaAdapter= new RecyclerViewMediaAdapter(WhatsappSavedStatusDownload.mModelListVideo,inFiles, getActivity());
            gridView.setAdapter(recyclerViewMediaAdapter);

            recyclerViewMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The title argument is not stored, and the arguments bundle is empty.
     */
    public static WhatsappSavedVideoFragment newInstance(String title) {
        WhatsappSavedVideoFragment fragment = new WhatsappSavedVideoFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_whatsappvideofragment, container, false);
        // Must run before initObject, which reads inFiles.size().
        inFiles = WhatsappSavedStatusDownload.getVideoListFiles();
        initObject(rootView);
        initData();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * ListView-style adapter over video files. It has no Model flags, so a box's state is read
     * back from API.deleteVideoList on every getView.
     */
    public static class ImageAdapter extends BaseAdapter {
        private ArrayList<File> filesList;
        /**
         * Static: each constructor call overwrites it, so all instances use the activity passed
         * last.
         */
        private static Activity activity;
        /**
         * Static: the box of the row bound most recently, shared by all instances.
         */
        public static CheckBox checkBox;
        public ImageAdapter(ArrayList<File> filesList, FragmentActivity activity) {
            this.filesList = filesList;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return filesList.size();
        }

        @Override
        public Object getItem(int i) {
            return filesList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                // Inflated only when there is no recycled view to reuse.
                view = activity.getLayoutInflater().inflate(R.layout.item_video, viewGroup, false);
            }
            ImageView videos = (ImageView) view.findViewById(R.id.video_view);
            RelativeLayout line_main = (RelativeLayout) view.findViewById(R.id.line_main);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            final File videoFile = filesList.get(position);
            // A new thumbnail is built on every getView call.
            videos.setImageBitmap(createVideoThumbNail(videoFile.getAbsolutePath()));
            // A reused view keeps another file's box and listener; the box shows this file.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(API.deleteVideoList.contains(videoFile.getAbsolutePath()));
            // Called on every bind as well as on every selection change.
            WhatsappSavedStatusDownload.showDeleteButton();
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The contains checks keep a path from being listed twice and make unticking
                    // an unlisted file change nothing. videoNameList changes only together with
                    // deleteVideoList.
                    if (isChecked) {
                        if (API.deleteVideoList.contains(videoFile.getAbsolutePath())) {
                            return;
                        } else {
                            API.deleteVideoList.add(videoFile.getAbsolutePath());
                            API.videoNameList.add(videoFile.getName());
                            WhatsappSavedStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully added in to deletelist");
                        }

                    } else {
                        if (!API.deleteVideoList.contains(videoFile.getAbsolutePath())) {
                            return;
                        } else {
                            API.deleteVideoList.remove(videoFile.getAbsolutePath());
                            API.videoNameList.remove(videoFile.getName());
                            WhatsappSavedStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully Remove in to deletelist");

                        }
                    }
                }
            });


            // Only the thumbnail opens the player. The player receives the path as url and the
            // file's name as filename.
            videos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final File currentFile = filesList.get(position);
                    Intent intent = new Intent(activity, WhatsappFullVideoActivity.class);
                    intent.putExtra("url", currentFile.getAbsolutePath());
                    intent.putExtra("filename", currentFile.getName());
                    activity.startActivity(intent);
                }
            });
            return view;
        }

        public class ViewHolder {
        }
    }

    /**
     * Adapter installed by initObject. It keeps selection both as a Model flag per row, read on
     * bind, and as path and name entries in the API video lists.
     */
    public class RecyclerViewMediaAdapter extends RecyclerView.Adapter<RecyclerViewMediaAdapter.FileHolder> {

        private ArrayList<File> filesList;

        private Activity activity;

        /**
         * Must hold at least as many entries as filesList, since rows index it by adapter
         * position.
         */
        private List<Model> mModelList;

        public RecyclerViewMediaAdapter(List<Model> mModelList, ArrayList<File> filesList, Activity activity) {
            this.filesList = filesList;
            this.activity = activity;
            setHasStableIds(true);
            this.mModelList = mModelList;

        }

        // Each row's id is its position, so recycled views are not matched to other rows.
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return this.filesList.size();
        }
        @Override
        public void onBindViewHolder(final RecyclerViewMediaAdapter.FileHolder holder,
                                     final int position) {

            // position is captured at bind time and used by both listeners below.
            final File currentFile = filesList.get(position);

            // The thumbnail is rebuilt on every bind, including the rebinds that
            // notifyDataSetChanged causes.
            holder.thumbnail.setImageBitmap(createVideoThumbNail(currentFile.getAbsolutePath()));

            // The checked state comes from the Model flag, not from the recycled view; the old
            // listener, which belongs to another file, is dropped first so that it does not fire.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(mModelList.get(position).isSelected());

            // The shared delete button follows the selection, not the row bound most recently.
            WhatsappSavedStatusDownload.showDeleteButton();

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is set before the early returns, so it follows the box even when
                    // the API lists already agree.
                    mModelList.get(position).setSelected(isChecked);
                    // The contains checks keep a path from being listed twice, and videoNameList
                    // changes only together with deleteVideoList.
                    if (isChecked) {
                        if (API.deleteVideoList.contains(currentFile.getAbsolutePath())) {
                            return;
                        } else {
                            API.deleteVideoList.add(currentFile.getAbsolutePath());
                            API.videoNameList.add(currentFile.getName());
                            WhatsappSavedStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully added in to deletelist");
                        }

                    } else {
                        if (!API.deleteVideoList.contains(currentFile.getAbsolutePath())) {
                            return;
                        } else {

                            API.deleteVideoList.remove(currentFile.getAbsolutePath());
                            API.videoNameList.remove(currentFile.getName());
                            WhatsappSavedStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully Remove in to deletelist");

                        }
                    }
                }
            });

            // Clicks are attached to the thumbnail, not to lineMain as in the image grid.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final File currentFile = filesList.get(position);
                    Intent intent = new Intent(activity, WhatsappFullVideoActivity.class);
                    intent.putExtra("url", currentFile.getAbsolutePath());
                    intent.putExtra("filename", currentFile.getName());
                    activity.startActivity(intent);
                }
            });

        }

        @Override
        public RecyclerViewMediaAdapter.FileHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // inflate the item layout
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, viewGroup, false);
            FileHolder vh = new FileHolder(v);
            return vh;
        }

        /**
         * This changes the Model flags and the selection lists. Rows pick the flags up when
         * notifyDataSetChanged rebinds them. Any exception is printed and swallowed, so a failure
         * partway through leaves the earlier flags already changed.
         */
        public void selectAllItem(boolean isSelect) {
            try {
                if (filesList != null) {
                    // Both lists are cleared first, so selecting all rebuilds them without
                    // duplicates and deselecting all leaves them empty.
                    API.deleteVideoList.clear();
                    API.videoNameList.clear();
                    // Iterates the Model list and reads filesList at the same index, so filesList
                    // must be at least as long.
                    for (int i = 0; i < mModelList.size(); i++) {
                        mModelList.get(i).setSelected(isSelect);
                        if (isSelect) {
                            API.deleteVideoList.add(filesList.get(i).getAbsolutePath());
                            API.videoNameList.add(filesList.get(i).getName());
                        }
                    }
                }
                // Runs even when filesList is null, rebinding every row from its flag.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up the row's thumbnail, container and box once per inflated row, so each bind
         * reuses them.
         */
        public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener

        {

            public ImageView thumbnail;
            public RelativeLayout lineMain;
            CheckBox checkBox;

            public FileHolder(View v) {
                super(v);
                thumbnail = (ImageView) v.findViewById(R.id.video_view);
                lineMain = (RelativeLayout) v.findViewById(R.id.line_main);
                checkBox = (CheckBox) v.findViewById(R.id.cb_select);
                v.setOnClickListener(this);
            }

            public void onClick(View v) {

            }
        }
    }

}
