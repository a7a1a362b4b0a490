/*
 * Binds a list of ModelVideoList entries to RecyclerView rows for search results: a non-null entry
 * becomes a video row with title and thumbnail, and a null entry becomes a progress row.
 * onCreateViewHolder inflates the layout for the type chosen by getItemViewType, and
 * onBindViewHolder fills video rows by casting the shared MainViewHolder to the matching subclass.
 * Tapping a row either sends a request through serverRequestVideoView and opens the entry's tag as
 * a URL, or starts VideoViewActivity with the entry. The list is held by reference, so changes the
 * caller makes show up once the adapter is notified.
 */
package com.lanvedor.video.status.downloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.VideoViewActivity;
import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate;
import com.lanvedor.video.status.downloader.support.RequestListenerUpdate;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoListAdapter extends RecyclerView.Adapter<SearchVideoListAdapter.MainViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; a null list entry maps to VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private List<Object> mDataset = new ArrayList<>();
    private String TAG = "VideoListAdapter";
    private Context mContext;
    /**
     * The same list object the caller passed in; getItemCount, getItemViewType and
     * onBindViewHolder all index into it directly, so adapter positions equal list indices here.
     */
    private ArrayList<ModelVideoList> modelVideoLists;
    private GoogleAds googleAds;
    public SearchVideoListAdapter(Context mContext, ArrayList<ModelVideoList> modelVideoLists) {
        this.mContext = mContext;
        this.modelVideoLists = modelVideoLists;
         googleAds = new GoogleAds(mContext);

    }
    /**
     * Returns the text after the last '/', e.g. "img/a.jpg" gives "a.jpg"; with no '/' lastIndexOf
     * gives -1, so the whole string comes back, and a null url throws inside the try and yields an
     * empty string.
     */
    String getFileName(String url) {
        String filenameWithoutPath = "";
        try {
            filenameWithoutPath = url.substring(url.lastIndexOf('/') + 1);
        } catch (Exception e) {
        }
        return filenameWithoutPath;
    }

    @Override
    public int getItemCount() {
        return modelVideoLists.size();
    }

    @Override
    public int getItemViewType(int position) {
            return (modelVideoLists.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    /**
     * Returns the prefix up to and including the last '/', e.g. "img/a.jpg" gives "img/"; with no
     * '/' the end index is 0 and the result is empty, and a null path prints the exception and
     * also yields an empty string.
     */
    String getDirectoryPath(String pathString) {
        String directoryPath = "";
        try {
            directoryPath = pathString.substring(0, pathString.lastIndexOf('/') + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directoryPath;
    }
    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // Progress rows have no data to bind, so only video rows are filled in.
        if (holder.getItemViewType() == VIEW_ITEM) {
            ModelVideoList dataTemp = modelVideoLists.get(position);
            ItemViewHeader viewHeader = (ItemViewHeader) holder;
            // Underscores in the name are shown as spaces, e.g. "good_morning" becomes "good
            // morning".
            viewHeader.txtVideoTitle.setText(dataTemp.getName().replace("_", " "));
            // Spaces are percent-encoded before the URL is split, so "img/my pic.jpg" becomes
            // "img/my%20pic.jpg" and the thumbnail requested is "img/200x200_my%20pic.jpg";
            // placeholder and error use the same drawable.
            String imgurl = dataTemp.getImgurl().replace(" ", "%20");
                // Thumbnails are stored beside the image with a "200x200_" file name prefix
                Picasso.with(mContext).load(getDirectoryPath(imgurl) + "200x200_" + getFileName(imgurl)).fit().placeholder(R.drawable.video_placeholder).error(R.drawable.video_placeholder).into(viewHeader.thumbnail);
            Log.d("imgurlimgurl",getDirectoryPath(imgurl) + "200x200_" + getFileName(imgurl));
            // The listener captures this entry and the bind-time position, and a recycled holder
            // gets a new listener on each bind.
            viewHeader.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Entries with status "3" are opened outside the app: a request carrying the
                    // entry id goes out, then the entry's tag is parsed as a URI and handed to
                    // whatever activity handles ACTION_VIEW.
                    if (dataTemp.getStatus().equals("3")){
                        serverRequestVideoView("http://status-api.example/api/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id="+dataTemp.getId());
                        String url = dataTemp.getTag();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    }else {
                        Intent viewIntent = new Intent(mContext, VideoViewActivity.class);
                        // The single entry travels under "array" and must be Serializable at
                        // runtime, or the cast throws ClassCastException.
                        viewIntent.putExtra("array", (Serializable) modelVideoLists.get(position));
                        viewIntent.putExtra("position", position);
                        mContext.startActivity(viewIntent);
                    }
                }
            });
        }
    }
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder holder = null;
        switch (viewType) {
            case VIEW_PROG:
                holder = new ProgressViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.spical_screen_progress, parent, false));
                break;
            case VIEW_ITEM:
                holder = new ItemViewHeader(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_video, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Nothing is sent when Helper reports no network; the success callback logs the response and
     * reads its "sucess" field, and a JSONException is printed rather than passed on.
     */
    public void serverRequestVideoView(String url) {
        if (url == "") {
            return;
        }
        Helper.getInstance().customeLog("REGISTER", url);
        if (Helper.getInstance().isNetworkAvailable(mContext)) {
            RequestHandlerUpdate.getInstance().makeRequest(url, new RequestListenerUpdate() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Helper.getInstance().customeLog("Res ", "Data" + response.toString());
                    if (response.toString() != "") {
                        try {
                            String sucess = response.getString("sucess");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }
    /**
     * Looks up the video row's views once per inflated view, so each bind only sets content.
     */
    public class ItemViewHeader extends MainViewHolder {
        ImageView thumbnail,shareButton,deleteButton;
        public TextView txtVideoTitle;
        LinearLayout clickLayout;

        public ItemViewHeader(View view) {
            super(view);
            txtVideoTitle = (TextView) view.findViewById(R.id.txtVideoTitle);
            thumbnail = (ImageView) view.findViewById(R.id.imgThumbVideo);
            shareButton = (ImageView) view.findViewById(R.id.imgShareWhatsappListItem);
            deleteButton = (ImageView) view.findViewById(R.id.imgDeleteVideo);
            clickLayout = (LinearLayout) view.findViewById(R.id.layoutItemClicked);
        }
    }

    /**
     * Row shown for a null entry; onBindViewHolder skips it, so it stays as inflated.
     */
    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
    /**
     * Holder for a row with an ad container; itemView is the view handed to super, so the lookup
     * works inside the constructor.
     */
    public class ItemViewNativeHeader extends MainViewHolder{
        FrameLayout adPlaceholder;

        public ItemViewNativeHeader(View view) {
            super(view);
            adPlaceholder = (FrameLayout) itemView.findViewById(R.id.fl_adplaceholder);
        }
    }
    /**
     * Common base type the adapter is declared over; onBindViewHolder casts it to the subclass
     * that matches getItemViewType.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {


        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }


}
