/*
 * Binds ModelVideoList entries to RecyclerView rows and, once the list has more than five entries,
 * inserts one native ad row at adapter position 5. getItemCount adds the extra row, and entry maps
 * adapter positions back to list indices, so getItemViewType and onBindViewHolder both read the
 * list through it. A non-null entry gives a video row and a null entry gives a progress row. Ad
 * rows are filled by GoogleAds.refreshAd, which receives the context cast to Activity, so the
 * adapter has to be built with an Activity.
 */
package com.lanvedor.video.status.downloader.adapter;

import android.app.Activity;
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

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MainViewHolder> {
    /**
     * View type ids returned by getItemViewType; AD_TYPE goes only to adapter position 5.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private final int AD_TYPE = 2;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private List<Object> mDataset = new ArrayList<>();
    private String TAG = "VideoListAdapter";
    private Context mContext;
    /**
     * Held by reference; past the ad its indices differ from adapter positions, so lookups go
     * through entry.
     */
    private ArrayList<ModelVideoList> modelVideoLists;
    private GoogleAds googleAds;
    public VideoListAdapter(Context mContext, ArrayList<ModelVideoList> modelVideoLists) {
        this.mContext = mContext;
        this.modelVideoLists = modelVideoLists;
         googleAds = new GoogleAds(mContext);

    }

    /**
     * Example: 5 entries give 5 rows and no ad; 6 entries give 7 rows, with the ad at row 5 and
     * entry 5 at row 6.
     */
    @Override
    public int getItemCount() {
        // One row more for the ad once the list reaches the sixth row
        return modelVideoLists.size() > 5 ? modelVideoLists.size() + 1 : modelVideoLists.size();
    }

    // The entries from the sixth on sit one row lower, below the ad
    private int entry(int position) {
        // Example: position 4 maps to 4, 6 to 5 and 7 to 6. Position 5 would map to 5, but it is
        // never looked up, because both callers test for the ad row first.
        return position > 5 ? position - 1 : position;
    }

    /**
     * The position == 5 test short-circuits the list lookup; otherwise a null entry at the shifted
     * index gives a progress row.
     */
    @Override
    public int getItemViewType(int position) {
            // The sixth row always shows a native ad
            return (position == 5 ? AD_TYPE :modelVideoLists.get(entry(position)) != null ? VIEW_ITEM :VIEW_PROG);
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        Log.e(TAG,"position   "+position);

        // The ad is refreshed on every bind, and the Activity cast throws ClassCastException if
        // the adapter was built with a non-Activity context.
        if (holder.getItemViewType() == AD_TYPE) {
            ItemViewNativeHeader itemViewNativeHeader = (ItemViewNativeHeader) holder;
            GoogleAds.refreshAd((Activity) mContext,itemViewNativeHeader.adPlaceholder);
        }

        if (holder.getItemViewType() == VIEW_ITEM) {
            // entry shifts the index for rows below the ad, so row 6 shows list entry 5.
            ModelVideoList dataTemp = modelVideoLists.get(entry(position));
            ItemViewHeader viewHeader = (ItemViewHeader) holder;
            viewHeader.txtVideoTitle.setText(dataTemp.getName().replace("_", " "));
            // Spaces are encoded as %20 and the full image URL is loaded as is, with one drawable
            // used for both placeholder and error.
            String imgurl = dataTemp.getImgurl().replace(" ", "%20");
                Picasso.with(mContext).load(imgurl).fit().placeholder(R.drawable.video_placeholder).error(R.drawable.video_placeholder).into(viewHeader.thumbnail);
            viewHeader.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status "3" entries send a request carrying the entry id, then open the
                    // entry's tag as a URI in whatever activity handles ACTION_VIEW; other entries
                    // start VideoViewActivity.
                    if (dataTemp.getStatus().equals("3")){
                        serverRequestVideoView("http://status-api.example/api/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id="+dataTemp.getId());
                        String url = dataTemp.getTag();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    }else {
                        Intent viewIntent = new Intent(mContext, VideoViewActivity.class);
                        // The entry travels under "array" and must be Serializable at runtime, or
                        // the cast throws ClassCastException.
                        viewIntent.putExtra("array", (Serializable) modelVideoLists.get(entry(position)));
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
            case AD_TYPE:
                holder = new ItemViewNativeHeader(LayoutInflater.from(mContext)
                        .inflate(R.layout.activity_native_content_ad, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Returns without sending when Helper reports no network; on success the response is logged
     * and its "sucess" field read, and a JSONException is printed rather than thrown.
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
    public class ItemViewNativeHeader extends MainViewHolder{
        /**
         * Field initializers run after super(view) has set itemView, so this lookup finds the
         * container in the inflated ad layout.
         */
        FrameLayout adPlaceholder = (FrameLayout) itemView.findViewById(R.id.fl_adplaceholder);
        public ItemViewNativeHeader(View view){
            super(view);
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
     * Row for a null entry; onBindViewHolder has nothing to bind for it.
     */
    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
    /**
     * Shared base the adapter is typed on; onBindViewHolder casts it according to getItemViewType.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {


        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }


}
