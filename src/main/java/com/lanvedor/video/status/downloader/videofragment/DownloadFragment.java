/*
 * Shows the favourite videos saved in Database as a list and lets the user open, delete or share
 * each one. onCreateView loads every stored record, reverses that order, sets the empty-state
 * layout and passes modelVideoListList to the inner adapter. The adapter keeps that same list
 * reference, so removals made in the delete dialog change what it shows. Binding loads a
 * "200x200_" thumbnail variant through Picasso. Deleting removes the database row, the list entry
 * and the matching file under Status/VidStatus on external storage, then updates the empty-state
 * layout.
 */
package com.lanvedor.video.status.downloader.videofragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.VideoViewActivity;
import com.lanvedor.video.status.downloader.database.Database;
import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.ImageStorage;
import com.lanvedor.video.status.downloader.support.SharingImage;
import com.lanvedor.video.status.downloader.support.SingleMediaScanner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Created in onCreateView and used again by the delete dialog to remove rows by id.
     */
    Database database;
    /**
     * Visible only while modelVideoListList is empty; checked again after each deletion.
     */
    RelativeLayout noFavouriteLayout;
    private RecyclerView download_recycler_view;
    private DownloadVideoListAdapter downloadVideoListAdapter;
    /**
     * The adapter holds this same list by reference, so the fragment's delete logic and the
     * adapter's binding always see one list.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;

    /**
     * Stores the section label in the arguments bundle, which the framework keeps when the
     * fragment is recreated.
     */
    public static DownloadFragment newInstance(String sectionNumber) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        getActivity().setTitle("Library");

        noFavouriteLayout = (RelativeLayout) rootView.findViewById(R.id.relNoFavouriteRecode);

        database = new Database(getActivity());
        // The list field outlives the view, so clearing it first stops a recreated view from
        // showing duplicate entries.
        modelVideoListList.clear();
        modelVideoListList.addAll(database.getAllFavouriteStatus());
        // Reverses whatever order getAllFavouriteStatus returns; rows returned as A, B, C are
        // shown as C, B, A.
        Collections.reverse(modelVideoListList);

        if (modelVideoListList.isEmpty()) {
            noFavouriteLayout.setVisibility(View.VISIBLE);
        } else {
            noFavouriteLayout.setVisibility(View.GONE);
        }
        download_recycler_view = (RecyclerView) rootView.findViewById(R.id.download_recycler_view);

        download_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());

        download_recycler_view.setLayoutManager(mLayoutManager);
        downloadVideoListAdapter = new DownloadVideoListAdapter(getActivity(), modelVideoListList);

        download_recycler_view.setAdapter(downloadVideoListAdapter);


        return rootView;
    }


    /**
     * Binds the fragment's list: a null entry becomes a progress row, and any other entry becomes
     * a video row with open, delete and share actions.
     */
    public class DownloadVideoListAdapter extends RecyclerView.Adapter<DownloadVideoListAdapter.MainViewHolder> {

        SharingImage sharingImage;
        private Context mContext;
        private ArrayList<ModelVideoList> modelVideoLists;
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        private GoogleAds googleAds;


        public DownloadVideoListAdapter(Context mContext, ArrayList<ModelVideoList> modelVideoLists) {
            this.mContext = mContext;
            this.modelVideoLists = modelVideoLists;
            sharingImage = new SharingImage(mContext);
            googleAds = new GoogleAds(mContext);

        }


        /**
         * Returns the text after the last '/', so "a/b/c.mp4" gives "c.mp4". A string with no '/'
         * is returned whole, because lastIndexOf gives -1 and adding 1 makes 0. Inputs of four
         * characters or fewer yield "", and a null input throws at length() before the try is
         * reached.
         */
        String getFileName(String fileName) {
            if (fileName.length() > 4) {
                try {
                    return fileName.substring(fileName.lastIndexOf('/') + 1);
                } catch (Exception e) {
                }
            }
            return "";
        }

        @Override
        public int getItemCount() {
            return modelVideoLists.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries map to VIEW_PROG, so a placeholder row can sit inside the list.
            return modelVideoLists.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        String getFolderPath(String fileName) {
            String folderPath = "";

            try {
                folderPath = fileName.substring(0, fileName.lastIndexOf('/') + 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return folderPath;
        }

        /**
         * Compares canonical paths, so ".." segments and links are resolved before the check.
         * Appending the separator stops a sibling such as "VidStatusOld/x" from matching
         * "VidStatus". An IOException while resolving paths yields false, and the caller then
         * deletes nothing.
         */
        private boolean isInsideFolder(File folder, File file) {
            try {
                String folderPath = folder.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(folderPath);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Does the same extraction as getFileName but has no length guard: "ab.c" gives "ab.c"
         * here, while getFileName returns "". A null input is caught and gives "".
         */
        String getLastSegment(String fileName) {
            String lastSegment = "";

            try {
                lastSegment = fileName.substring(fileName.lastIndexOf('/') + 1);

            } catch (Exception e) {
            }
            return lastSegment;
        }

        @Override
        public void onBindViewHolder(MainViewHolder holder, final int position) {

            // Only video rows are bound; progress rows keep their inflated layout unchanged.
            if (holder.getItemViewType() == VIEW_ITEM) {
                final ModelVideoList modelVideoList = modelVideoLists.get(position);

                final ItemViewHeader myViewHolder = (ItemViewHeader) holder;
                myViewHolder.txtVideoTitle.setText(modelVideoList.getName());

                // Spaces are turned into %20 before the thumbnail URL is built, so Picasso gets a
                // well-formed URL.
                String url = modelVideoList.getImgurl().replace(" ", "%20");


                Picasso.with(mContext).load(getFolderPath(url) + "200x200_" + getLastSegment(url)).fit()
                        .placeholder(R.drawable.bg_default_album_art_empity)
                        .error(R.drawable.bg_default_album_art_empity).into(myViewHolder.thumbnailImage);
                Log.d("imgurlimgurl", "" + url);

                myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes the whole item as the "array" extra, which compiles only because
                        // ModelVideoList is Parcelable or Serializable. The position used is the
                        // one captured when the row was bound.
                        Intent intent = new Intent(mContext, VideoViewActivity.class);
                        intent.putExtra("array", modelVideoLists.get(position));
                        mContext.startActivity(intent);

                    }
                });

                myViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Nothing is deleted until the user confirms; NO only cancels the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Confirm Delete...");
                        builder.setMessage("Are you sure you want delete this?");
                        builder.setIcon(R.mipmap.ic_delete);

                        builder.setPositiveButton(
                                "YES",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // Reads the item before removing it, so its id and URLs
                                        // are still available for the database delete and the file
                                        // removal below.
                                        ModelVideoList videoList = modelVideoListList.get(position);

                                        // The database row goes first, then the entry in the
                                        // shared list, so a later onCreateView will not load it
                                        // again.
                                        database.deleteFavouriteStatus(videoList.getId());
                                        modelVideoListList.remove(position);
                                        downloadVideoListAdapter.notifyDataSetChanged();

                                        notifyItemRemoved(position);


                                        // The name on disk is the item's name plus the extension
                                        // of the video URL's file name; for example, name "Sunset"
                                        // with ".../clip.mp4" gives "Sunset.mp4". If the file name
                                        // has no '.', substring(-1) throws and newFilename stays
                                        // "".
                                        String filename = getFileName(videoList.getVideourl());
                                        String newFilename = "";

                                        try {
                                            filename = getFileName(videoList.getVideourl());
                                            String extension = filename.substring(filename.lastIndexOf("."));
                                            newFilename = videoList.getName() + extension;
                                        } catch (Exception e) {

                                        }


                                        // With an empty newFilename, fileToDelete resolves to the
                                        // folder itself. Its canonical path lacks the trailing
                                        // separator, so isInsideFolder returns false and nothing
                                        // is deleted. A name containing ".." that resolves outside
                                        // Status/VidStatus is refused the same way.
                                        File videoFolder = new File(Environment.getExternalStorageDirectory(), "Status/VidStatus");
                                        File fileToDelete = new File(Environment.getExternalStorageDirectory(), "Status/VidStatus/" + newFilename);

                                        if (isInsideFolder(videoFolder, fileToDelete) && fileToDelete.exists()) {
                                            fileToDelete.delete();
                                        }

                                        // Constructed with the path of the file just targeted for
                                        // deletion; no reference to the scanner is kept.
                                        SingleMediaScanner singleMediaScanner = new SingleMediaScanner(getActivity(), fileToDelete);


                                        // Checks the empty-state layout again now that one entry
                                        // is gone.
                                        if (modelVideoListList.size() == 0) {
                                            noFavouriteLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            noFavouriteLayout.setVisibility(View.GONE);
                                        }

                                        notifyDataSetChanged();


                                    }
                                });

                        builder.setNegativeButton(
                                "NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        builder.show();

                    }
                });

                myViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Builds the lookup name like the saved-file pattern, but replaces '/'
                            // and '\' in the item name with '_'; for example, "a/b" with
                            // "clip.mp4" looks up "a_b.mp4". Any failure, such as a file name with
                            // no '.', is swallowed and nothing is shared.
                            ModelVideoList imageItem = modelVideoListList.get(position);
                            String filename = getFileName(imageItem.getVideourl());
                            File filePath = ImageStorage.getDownloadedImage(imageItem.getName().replace('/', '_').replace('\\', '_') + filename.substring(filename.lastIndexOf(".")));
                            sharingImage.whatsappShare(filePath);
                        } catch (Exception e) {
                        }
                    }
                });

            }
        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // getItemViewType produces only these two codes; any other value would return null.
            switch (viewType) {
                case VIEW_PROG:
                    return new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.spical_screen_progress, viewGroup, false));
                case VIEW_ITEM:
                    return new ItemViewHeader(LayoutInflater.from(mContext).inflate(R.layout.list_item_video, viewGroup, false));
            }
            return null;
        }


        /**
         * Common base type, so the adapter can hold either kind of row.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {

            public MainViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the row's views once per holder and makes the share and delete icons visible on
         * every row built here.
         */
        public class ItemViewHeader extends MainViewHolder {
            LinearLayout itemLayout;
            ImageView deleteButton;
            ImageView shareButton;
            ImageView thumbnailImage;
            public TextView txtVideoTitle;

            public ItemViewHeader(View itemView) {
                super(itemView);

                txtVideoTitle = (TextView) itemView.findViewById(R.id.txtVideoTitle);
                thumbnailImage = (ImageView) itemView.findViewById(R.id.imgThumbVideo);
                shareButton = (ImageView) itemView.findViewById(R.id.imgShareWhatsappListItem);
                deleteButton = (ImageView) itemView.findViewById(R.id.imgDeleteVideo);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.layoutItemClicked);


                shareButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Row used for null entries; it holds only its progress bar.
         */
        public class ProgressViewHolder extends MainViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }


        }
    }
}
