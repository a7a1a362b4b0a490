/*
 * Shows the saved status images as a three-column grid of thumbnails, each with a selection box.
 * onCreateView takes the file list from WhatsappSavedStatusDownload.getImageListFiles. initObject
 * then either shows the empty-state layout or installs a RecyclerViewMediaAdapter over that list
 * and the shared Model list. Ticking a box records the file's path and name in the static
 * API.deleteList and API.NameList, selectAllItem rewrites both lists at once, and each change
 * calls WhatsappSavedStatusDownload.showDeleteButton. Tapping a cell opens
 * WhatsappFullImageActivity with the file path, the list of images and the cell's index in that
 * list.
 */
package com.lanvedor.video.status.downloader.whatsappstatusfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.lanvedor.video.status.downloader.WhatsappFullImageActivity;
import com.lanvedor.video.status.downloader.WhatsappSavedStatusDownload;
import com.lanvedor.video.status.downloader.model.Model;
import com.lanvedor.video.status.downloader.support.API;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhatsappSavedImageFragment extends Fragment {
    private static String TAG = "WhatsappImageFragment";
    /**
     * Number of null entries before the tapped position, as left by the latest collectFilesBefore
     * call. It is static, so both adapters and every fragment instance share one value.
     */
    static int positionOffset;
    private RecyclerView gridView;
    /**
     * Static, so it holds the adapter built by the latest view that had files, across fragment
     * instances. As a non-static inner class, that adapter references the fragment that built it.
     */
    public static RecyclerViewMediaAdapter recyclerViewMediaAdapter;

    /**
     * Image files this view shows. It is assigned in onCreateView before initObject, which reads
     * its size.
     */
    ArrayList<File> inFiles;
    RelativeLayout rel_screen_loder;
    RelativeLayout gridLayout;
    /**
     * Shown instead of the grid when there are no files. Only its visibility is changed here.
     */
    RelativeLayout noNetworkErrorLayout;

    GridLayoutManager mLayoutManager;


    private void initData() {
    }

    /**
     * Binds the layout's views and chooses between the empty state and the grid. With no files, no
     * adapter is created, so the static recyclerViewMediaAdapter keeps whatever an earlier view
     * set, or null.
     */
    private void initObject(View rootView) {
        gridView = (RecyclerView) rootView.findViewById(R.id.grid_view);
        gridLayout = (RelativeLayout) rootView.findViewById(R.id.grid_layout);
        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rltv_nodata);
        noNetworkErrorLayout = (RelativeLayout) rootView.findViewById(R.id.relNoNetworkError);
        // Logs the saved list held by WhatsappSavedStatusDownload, not inFiles.
        Log.e(TAG, "length.....  " + WhatsappSavedStatusDownload.inFilesSaved);
        if (inFiles.size() <= 0) {
            noNetworkErrorLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);
        } else {
            noNetworkErrorLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);
            // Three columns per row.
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridView.setLayoutManager(mLayoutManager);
            // The Model list and inFiles are read by the same index: Model entry i carries the
            // selected flag for file i.
            recyclerViewMediaAdapter= new RecyclerViewMediaAdapter(WhatsappSavedStatusDownload.mModelList, inFiles, getActivity());
            gridView.setAdapter(recyclerViewMediaAdapter);

            recyclerViewMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The title argument is not stored, and the fragment gets an empty arguments bundle.
     */
    public static WhatsappSavedImageFragment newInstance(String title) {
        WhatsappSavedImageFragment fragment = new WhatsappSavedImageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_whatsappimagefragment, container, false);
        // inFiles must be set here, before initObject reads inFiles.size().
        inFiles = WhatsappSavedStatusDownload.getImageListFiles();
        // Calls getImageListFiles a second time only to log its size.
        Log.e(TAG, "getImageListFiles  " + WhatsappSavedStatusDownload.getImageListFiles().size());

        initObject(rootView);
        initData();


        return rootView;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ListView-style adapter over the same image files. It has no Model flags, so a box's state is
     * read back from API.deleteList on every getView.
     */
    public static class ImageAdapter extends BaseAdapter {
        private ArrayList<File> filesList;
        /**
         * Static: each constructor call overwrites it, so every ImageAdapter inflates views and
         * starts activities with the activity passed most recently.
         */
        private static Activity activity;

        /**
         * Static: points at the box of the row bound last, shared by all instances.
         */
        public static CheckBox checkBox;

        public ImageAdapter(ArrayList<File> filesList, FragmentActivity activity) {
            this.filesList = filesList;
            this.activity = activity;

        }

        /**
         * Returns the non-null files in order and sets positionOffset to the count of null entries
         * before position, since a File reference fails instanceof only when it is null. Example:
         * [a, null, b] with position 2 returns [a, b] and offset 1, so position - offset = 1 is
         * b's index in the returned list.
         */
        ArrayList<File> collectFilesBefore(int position) {
            positionOffset = 0;
            ArrayList<File> temp = new ArrayList<File>();
            for (int i = 0; i < filesList.size(); i++) {
                if (filesList.get(i) instanceof File) {
                    temp.add(filesList.get(i));
                } else if (i < position) {
                    positionOffset += 1;
                }
            }
            return temp;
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
            // Inflates only when there is no recycled view to reuse.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_image, viewGroup, false);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            RelativeLayout line_main = (RelativeLayout) view.findViewById(R.id.line_main);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            final File currentFile = filesList.get(position);
            // decodeFile returns null for a file it cannot decode, which leaves the image empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(currentFile.getAbsolutePath()));
            // A reused view keeps another file's box and listener; the box shows this file.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(API.deleteList.contains(currentFile.getAbsolutePath()));

            // Called on every bind as well as on every selection change.
            WhatsappSavedStatusDownload.showDeleteButton();
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The contains checks make the listener idempotent: it never adds a path that
                    // is already listed, and unticking an unlisted file changes nothing.
                    if (isChecked) {
                        if (API.deleteList.contains(currentFile.getAbsolutePath())) {
                            return;
                        } else {
                            API.deleteList.add(currentFile.getAbsolutePath());
                            // NameList is kept in step with deleteList: a name goes in or out only
                            // when its path does.
                            API.NameList.add(currentFile.getName());
                            WhatsappSavedStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully added in to deletelist");
                        }

                    } else {
                        if (!API.deleteList.contains(currentFile.getAbsolutePath())) {
                            return;
                        } else {

                            API.deleteList.remove(currentFile.getAbsolutePath());
                            API.NameList.remove(currentFile.getName());
                            WhatsappSavedStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully Remove in to deletelist");

                        }
                    }
                }
            });


            line_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    final File currentFile = filesList.get(position);

                    Intent intent = new Intent(activity, WhatsappFullImageActivity.class);
                    // The extras below read positionOffset only after collectFilesBefore, on the
                    // arraystatus line, has reset it. This log line runs before that call, so it
                    // prints the value from the previous call.
                    Log.e(TAG, "position------- " + String.valueOf(position - positionOffset));
                    intent.putExtra("Image", currentFile.getAbsolutePath());
                    // Extras: the tapped path, the non-null files, the tapped index within them
                    // under both position and List, and the raw adapter index under position1.
                    intent.putExtra("arraystatus", collectFilesBefore(position));
                    intent.putExtra("position", position - positionOffset);
                    intent.putExtra("List", position - positionOffset);
                    intent.putExtra("position1", position);

                    Bundle args = new Bundle();
                    // The full list, nulls included, goes in a separate bundle under ARRAYLIST.
                    // ArrayList and File are both Serializable.
                    args.putSerializable("ARRAYLIST", filesList);
                    intent.putExtra("BUNDLE", args);
                    activity.startActivity(intent);
                }
            });

            return view;
        }

        public class ViewHolder {
        }
    }

    /**
     * Adapter installed by initObject. It keeps selection twice: as a Model flag per row, read on
     * bind, and as path and name entries in the API lists.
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


        /**
         * Same rule as ImageAdapter.collectFilesBefore, and it writes the same static
         * positionOffset.
         */
        ArrayList<File> collectFilesBefore(int position) {
            positionOffset = 0;
            ArrayList<File> temp = new ArrayList<File>();
            for (int i = 0; i < filesList.size(); i++) {
                if (filesList.get(i) instanceof File) {
                    temp.add(filesList.get(i));
                } else if (i < position) {
                    positionOffset += 1;
                }
            }
            return temp;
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


            Bitmap myBitmap = BitmapFactory.decodeFile(currentFile.getAbsolutePath());
            holder.thumbnail.setImageBitmap(myBitmap);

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
                    if (isChecked) {
                        // The contains checks keep a path from being listed twice, and NameList
                        // changes only together with deleteList.
                        if (API.deleteList.contains(currentFile.getAbsolutePath())) {
                            return;
                        } else {
                            API.deleteList.add(currentFile.getAbsolutePath());
                            API.NameList.add(currentFile.getName());
                            WhatsappSavedStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully added in to deletelist");
                        }

                    } else {
                        if (!API.deleteList.contains(currentFile.getAbsolutePath())) {
                            return;
                        } else {

                            API.deleteList.remove(currentFile.getAbsolutePath());
                            API.NameList.remove(currentFile.getName());
                            WhatsappSavedStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully Remove in to deletelist");

                        }
                    }
                }
            });


            holder.lineMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final File currentFile = filesList.get(position);

                    Intent intent = new Intent(activity, WhatsappFullImageActivity.class);
                    Log.e(TAG, "position------- " + String.valueOf(position - positionOffset));
                    intent.putExtra("Image", currentFile.getAbsolutePath());
                    // Same extras as ImageAdapter's click, so WhatsappFullImageActivity receives
                    // the same keys from either adapter.
                    intent.putExtra("arraystatus", collectFilesBefore(position));
                    intent.putExtra("position", position - positionOffset);
                    intent.putExtra("List", position - positionOffset);
                    intent.putExtra("position1", position);

                    Bundle args = new Bundle();
                    args.putSerializable("ARRAYLIST", filesList);
                    intent.putExtra("BUNDLE", args);
                    activity.startActivity(intent);
                }
            });

        }

        @Override
        public RecyclerViewMediaAdapter.FileHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // inflate the item layout
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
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
                    API.deleteList.clear();
                    API.NameList.clear();
                    // Runs over the Model list but reads filesList at the same index, so filesList
                    // must be at least as long.
                    for (int i = 0; i < mModelList.size(); i++) {
                        mModelList.get(i).setSelected(isSelect);
                        if (isSelect) {
                            API.deleteList.add(filesList.get(i).getAbsolutePath());
                            API.NameList.add(filesList.get(i).getName());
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
                thumbnail = (ImageView) v.findViewById(R.id.iv_image);
                lineMain = (RelativeLayout) v.findViewById(R.id.line_main);
                checkBox = (CheckBox) v.findViewById(R.id.cb_select);
                v.setOnClickListener(this);
            }

            public void onClick(View v) {

            }
        }
    }
}
