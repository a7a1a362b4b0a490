/*
 * Shows image files from WhatsappRecentStatusDownload.getImageListFiles() as a three-column grid
 * of decoded bitmaps, each with a checkbox, or a fallback layout when there are none. Ticking a
 * box adds the file's absolute path and name to the shared API.deleteList and API.NameList,
 * unticking removes them, and each change asks WhatsappRecentStatusDownload to refresh its delete
 * button. Tapping a tile opens WhatsappFullImageActivity with the file path, the file list and an
 * index. The RecyclerView adapter sits in a static field and keeps a per-row Model flag beside the
 * shared lists, while ImageAdapter repeats the same binding for a BaseAdapter and reads checked
 * state only from API.deleteList. The static skippedCount is shared by both adapters'
 * getFilesBefore and click handlers.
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
import com.lanvedor.video.status.downloader.WhatsappRecentStatusDownload;
import com.lanvedor.video.status.downloader.model.Model;
import com.lanvedor.video.status.downloader.support.API;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhatsappImageFragment extends Fragment {
    private static String TAG = WhatsappImageFragment.class.getSimpleName();
    /**
     * Set each time initObject builds a grid; being static, it keeps its previous value, or null,
     * when the file list is empty.
     */
    public static RecyclerViewMediaAdapter recyclerViewMediaAdapter;
    RelativeLayout gridLayout, rel_screen_loder, noNetworkLayout;
    /**
     * Files to display, assigned in onCreateView before initObject reads it.
     */
    ArrayList<File> inFiles;
    /**
     * Shared by every instance of both adapters: getFilesBefore resets and fills it, and the click
     * handlers subtract it from the tapped position.
     */
    static int skippedCount = 0;
    private List<Model> mModelList;
    private RecyclerView gridView;
    private GridLayoutManager mLayoutManager;

    /**
     * Builds 25 placeholder models labelled "TextView 1" to "TextView 25"; the grid adapter takes
     * its models from WhatsappRecentStatusDownload.mModelList instead.
     */
    private List<Model> getListData() {
        mModelList = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            Model item = new Model("TextView " + i);
            mModelList.add(item);
        }
        return mModelList;
    }

    private void initData() {

    }

    /**
     * Finds the layout's views and picks what to show: an empty inFiles shows relNoNetworkError
     * and hides the grid, otherwise the grid gets a three-column layout and a new adapter. inFiles
     * must be non-null here.
     */
    private void initObject(View view) {

        gridView = (RecyclerView) view.findViewById(R.id.grid_view);
        gridLayout = (RelativeLayout) view.findViewById(R.id.grid_layout);
        rel_screen_loder = (RelativeLayout) view.findViewById(R.id.rltv_nodata);
        noNetworkLayout = (RelativeLayout) view.findViewById(R.id.relNoNetworkError);
        Log.e(TAG, "length.....  " + WhatsappRecentStatusDownload.inFiles);
        if (inFiles.size() <= 0) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridView.setLayoutManager(mLayoutManager);
            // onBindViewHolder reads models and files by the same position, so
            // WhatsappRecentStatusDownload.mModelList must be at least as long as inFiles.
            recyclerViewMediaAdapter = new RecyclerViewMediaAdapter(WhatsappRecentStatusDownload.mModelList, inFiles, getActivity());
            gridView.setAdapter(recyclerViewMediaAdapter);
            recyclerViewMediaAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns a new fragment whose arguments are an empty Bundle.
     */
    public static WhatsappImageFragment newInstance(String text) {

        WhatsappImageFragment fragment = new WhatsappImageFragment();

        fragment.setArguments(new Bundle());
        return fragment;



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whatsappimagefragment, container, false);
        // Must run before initObject, which calls inFiles.size().
        inFiles = WhatsappRecentStatusDownload.getImageListFiles();
        initObject(view);
        initData();
        Log.e(TAG, "inFiles sdaf " + inFiles.size());
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class RecyclerViewMediaAdapter extends RecyclerView.Adapter<RecyclerViewMediaAdapter.FileHolder> {
        private ArrayList<File> filesList;
        private Activity activity;
        /**
         * Selection flag per row, paired with filesList by index.
         */
        private List<Model> mModelList;

        public RecyclerViewMediaAdapter(List<Model> modelList, ArrayList<File> files, Activity activity) {
            this.filesList = files;
            this.activity = activity;
            setHasStableIds(true);
            this.mModelList = modelList;
        }

        // Each row's id is its position, so recycled views are not matched to other rows.
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies every non-null entry of filesList and counts the null entries ahead of position
         * in skippedCount, since null fails instanceof. For [a, null, b] and position 2 it returns
         * [a, b] and leaves skippedCount at 1, so the tapped b is index 1 in the returned list.
         */
        ArrayList<File> getFilesBefore(int position) {
            skippedCount = 0;
            ArrayList<File> list = new ArrayList<>();
            for (int i = 0; i < filesList.size(); i++) {
                if (filesList.get(i) instanceof File) {
                    list.add(filesList.get(i));
                } else {
                    if (i < position) {
                        skippedCount++;
                    }
                }
            }
            return list;
        }


        @Override
        public int getItemCount() {
            return filesList.size();
        }



        @Override
        public void onBindViewHolder(final FileHolder holder, final int position) {

            final File mediaFile = filesList.get(position);
            final Model modelItem = mModelList.get(position);
            // Decodes the whole file at full size on every bind; if BitmapFactory returns null the
            // tile is left without an image.
            Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
            holder.imageView.setImageBitmap(bitmap);
            // Removes the listener left by this holder's previous row, so the setChecked below
            // restores this row's state without editing the selection lists for another file.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(mModelList.get(position).isSelected());

            // The shared delete button follows the selection, not the row bound most recently.
            WhatsappRecentStatusDownload.showDeleteButton();
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The contains check keeps a path from being added twice when a row is
                    // re-ticked.
                    if (isChecked == true) {
                        modelItem.setSelected(isChecked);

                        if (API.deleteList.contains(mediaFile.getAbsolutePath())) {

                        } else {
                            API.deleteList.add(mediaFile.getAbsolutePath());
                            API.NameList.add(mediaFile.getName());
                            WhatsappRecentStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully added in to deletelist");
                        }

                    } else {

                        modelItem.setSelected(isChecked);

                        // Path and name are removed together so the two API lists keep matching
                        // entries.
                        if (API.deleteList.contains(mediaFile.getAbsolutePath())) {
                            API.deleteList.remove(mediaFile.getAbsolutePath());
                            API.NameList.remove(mediaFile.getName());
                            WhatsappRecentStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully Remove in to deletelist");
                        } else {

                        }

                    }


                }
            });

            holder.lineMain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time and reads filesList when the tap
                    // happens.
                    File mediaFile = filesList.get(position);
                    Intent intent = new Intent(activity, WhatsappFullImageActivity.class);
                    // This logs skippedCount before getFilesBefore recomputes it, so it shows the
                    // count left by the previous call.
                    Log.e(TAG, "position------- " + String.valueOf(position - skippedCount));
                    intent.putExtra("Image", mediaFile.getAbsolutePath());
                    // getFilesBefore must run before the extras below because it resets
                    // skippedCount for this position; "position" and "List" both carry the index
                    // into "arraystatus", while "position1" keeps the raw adapter index.
                    intent.putExtra("arraystatus", getFilesBefore(position));
                    intent.putExtra("position", position - skippedCount);
                    intent.putExtra("List", position - skippedCount);
                    intent.putExtra("position1", position);

                    Bundle args = new Bundle();
                    // Puts the full list, nulls included, under "ARRAYLIST" in a nested Bundle,
                    // relying on ArrayList and File being Serializable.
                    args.putSerializable("ARRAYLIST", filesList);
                    intent.putExtra("BUNDLE", args);

                    activity.startActivity(intent);
                }
            });


        }

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new FileHolder(view);
        }


        /**
         * Row taps are handled by the lineMain listener set in onBindViewHolder; this holder's own
         * onClick does nothing.
         */
        public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView;
            RelativeLayout lineMain;
            CheckBox checkBox;

            public FileHolder(View v) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.iv_image);
                lineMain = (RelativeLayout) v.findViewById(R.id.line_main);
                checkBox = (CheckBox) v.findViewById(R.id.cb_select);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
            }
        }

        // marks every item as selected or unselected, and the selection with them
        public void selectAllItem(boolean isSelected) {
            try {
                if (filesList != null) {
                    // Both lists are emptied first, so selecting all never duplicates entries and
                    // deselecting all leaves them empty, including paths ticked through the other
                    // adapter.
                    API.deleteList.clear();
                    API.NameList.clear();
                    // Walks mModelList but indexes filesList, so filesList must be at least as
                    // long; an exception from a shorter list is caught below after the earlier
                    // entries were already added.
                    for (int i = 0; i < mModelList.size(); i++) {
                        mModelList.get(i).setSelected(isSelected);
                        if (isSelected) {
                            API.deleteList.add(filesList.get(i).getAbsolutePath());
                            API.NameList.add(filesList.get(i).getName());
                        }
                    }
                }
                // Rebinds every row so each checkbox shows its new flag.
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }


    /**
     * Binds the same item_image layout for a BaseAdapter, taking checked state only from
     * API.deleteList, with no Model flags. activity is static, so every instance uses the activity
     * passed to the most recent constructor.
     */
    public static class ImageAdapter extends BaseAdapter {

        private static Activity activity;
        private ArrayList<File> filesList;
        /**
         * Static and reassigned on every getView call, so it refers to the checkbox of the row
         * bound most recently.
         */
        public static CheckBox checkBox;

        public ImageAdapter(ArrayList<File> files, FragmentActivity activity) {
            this.filesList = files;
            ImageAdapter.activity = activity;
        }

        public class ViewHolder {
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

        public long getItemId(final int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no view is recycled; a recycled view keeps its children,
                // which are looked up again below.
                convertView = activity.getLayoutInflater().inflate(R.layout.item_image, parent, false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            RelativeLayout lineMain = (RelativeLayout) convertView.findViewById(R.id.line_main);
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            final File mediaFile = filesList.get(position);
            Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
            imageView.setImageBitmap(bitmap);
            // A reused convertView keeps another file's box and listener; the box shows this file.
            checkBox.setOnCheckedChangeListener(null);
            // A path already in the shared list shows as ticked, whichever adapter added it.
            checkBox.setChecked(API.deleteList.contains(mediaFile.getAbsolutePath()));

            WhatsappRecentStatusDownload.showDeleteButton();
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked == true) {
                        if (API.deleteList.contains(mediaFile.getAbsolutePath())) {

                        } else {
                            API.deleteList.add(mediaFile.getAbsolutePath());
                            API.NameList.add(mediaFile.getName());
                            WhatsappRecentStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully added in to deletelist");
                        }

                    } else {
                        if (API.deleteList.contains(mediaFile.getAbsolutePath())) {
                            API.deleteList.remove(mediaFile.getAbsolutePath());
                            API.NameList.remove(mediaFile.getName());
                            WhatsappRecentStatusDownload.showDeleteButton();
                            Log.e(TAG, "file successfully Remove in to deletelist");
                        } else {

                        }

                    }


                }
            });

            lineMain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    File mediaFile = filesList.get(position);
                    Intent intent = new Intent(activity, WhatsappFullImageActivity.class);
                    Log.e(TAG, "position------- " + String.valueOf(position - skippedCount));
                    intent.putExtra("Image", mediaFile.getAbsolutePath());
                    // Calls this class's own getFilesBefore, which writes the outer static
                    // skippedCount before the extras below read it.
                    intent.putExtra("arraystatus", getFilesBefore(position));
                    intent.putExtra("position", position - skippedCount);
                    intent.putExtra("List", position - skippedCount);
                    intent.putExtra("position1", position);
                    Bundle args = new Bundle();
                    args.putSerializable("ARRAYLIST", filesList);
                    intent.putExtra("BUNDLE", args);

                    activity.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Same logic as the RecyclerView adapter's getFilesBefore, run over this adapter's
         * filesList.
         */
        ArrayList<File> getFilesBefore(int position) {
            skippedCount = 0;
            ArrayList<File> list = new ArrayList<>();
            for (int i = 0; i < filesList.size(); i++) {
                if (filesList.get(i) instanceof File) {
                    list.add(filesList.get(i));
                } else {
                    if (i < position) {
                        skippedCount++;
                    }
                }
            }
            return list;
        }
    }
}
