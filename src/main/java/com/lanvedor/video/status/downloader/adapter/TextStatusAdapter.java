/*
 * Shows a mixed list in which each GSTextStatus becomes a status row with its count and text, and
 * any other object becomes a progress row. Tapping a status opens SingleTextStatusView with a list
 * that holds only the statuses, with the tapped position remapped into that shorter list, and with
 * the paging values and category id given earlier through the setters. collectTextStatuses leaves
 * its count of skipped entries in the nonStatusCount field, and the click handler reads that count
 * right afterwards, so the two steps must stay in that order.
 */
package com.lanvedor.video.status.downloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.SingleTextStatusView;
import com.lanvedor.video.status.downloader.model.GSTextStatus;
import com.lanvedor.video.status.downloader.support.GoogleAds;

import java.util.ArrayList;

public class TextStatusAdapter extends RecyclerView.Adapter<TextStatusAdapter.MainViewHolder> {
    /**
     * View type ids; getItemViewType returns VIEW_ITEM for a GSTextStatus and VIEW_PROG for
     * anything else, and onCreateViewHolder also inflates an ad container for
     * NATIVE_EXPRESS_AD_VIEW_TYPE.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
    private Context context;
    private ArrayList<Object> arrayListStatus;
    private String activityType = "";
    private String TAG = "TextStatusAdapter";

    private GoogleAds googleAds;
    int id = 0;
    String categoryID = "0";
    SharedPreferences statusPreferences;
    /**
     * Paging values forwarded as extras on a tap; the listener reads these fields at click time,
     * so values set after binding still reach the next tap.
     */
    int total_rec = 0,page = 0,limit = 0;
    ArrayList<Integer> ads ;
    /**
     * Written by collectTextStatuses and read just after it in the click handler to shift the
     * tapped position.
     */
    int nonStatusCount;


    public TextStatusAdapter(Context context, ArrayList<Object> arrayListStatus) {
        this.context = context;
        this.arrayListStatus = arrayListStatus;
        statusPreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        googleAds = new GoogleAds(context);

    }

    // Collects only the text statuses and counts the other entries that come before the given position
    ArrayList<GSTextStatus> collectTextStatuses(int position) {
        ArrayList<GSTextStatus> gsStatusAll = new ArrayList<>();
        // Reset on each call, because the field outlives the call and counts from earlier taps
        // would otherwise add up.
        nonStatusCount = 0;
        // Example: for [S0, S1, X, S2, S3] and position 4 the result is [S0, S1, S2, S3] and
        // nonStatusCount is 1, since only X at index 2 lies before 4; the caller then sends
        // position 3, which is S3.
        for (int i =  0; i < arrayListStatus.size(); i++) {
            if (arrayListStatus.get(i) instanceof GSTextStatus) {
                gsStatusAll.add((GSTextStatus) arrayListStatus.get(i));
            } else if (position > i) {
                nonStatusCount++;

            }
        }
        return gsStatusAll;
    }

    @Override
    public int getItemCount() {
        return arrayListStatus.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (arrayListStatus.get(position) instanceof GSTextStatus) {
            Log.d("ViewType","GSStatus");
            return VIEW_ITEM;
        } else {
            Log.d("ViewType","Progressbar");
            return VIEW_PROG;
        }
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        // Only status rows and ad rows have binding work; progress rows are left as inflated.
        if (holder.getItemViewType() == VIEW_ITEM) {
            final GSTextStatus gsStatus = (GSTextStatus) arrayListStatus.get(position);
            CategoryViewHeader viewHeader = (CategoryViewHeader) holder;
            Log.e(TAG, "gsStatus.getS_count()  " + gsStatus.getS_count());
            viewHeader.countText.setText(gsStatus.getS_count());
            // Reads the stored "id" from the "status" preferences on each bind, getting 0 when it
            // was never saved.
            id = statusPreferences.getInt("id", 0);
            viewHeader.statusText.setText(gsStatus.getTextstatus());
            viewHeader.llClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent(context, SingleTextStatusView.class);
                    // This argument is evaluated before the next statement runs, so nonStatusCount
                    // is current when the position is shifted.
                    viewIntent.putExtra("arraystatus", collectTextStatuses(position));
                    viewIntent.putExtra("position", position-nonStatusCount);
                    viewIntent.putExtra("activityType", activityType);
                    viewIntent.putExtra("total_rec", total_rec);
                    viewIntent.putExtra("page", page);
                    viewIntent.putExtra("limit", limit);
                    viewIntent.putExtra("categoryID", categoryID);
                    context.startActivity(viewIntent);
                }
            });
        } else if (holder.getItemViewType() == NATIVE_EXPRESS_AD_VIEW_TYPE) {
        // A recycled ad holder can still carry child views from an earlier bind, so they are
        // cleared before reuse.
        NativeExpressAdViewHolder expressAdViewHolder = (NativeExpressAdViewHolder) holder;
        ViewGroup adCardView = (ViewGroup) expressAdViewHolder.itemView;
        if (adCardView.getChildCount() > 0) {
            adCardView.removeAllViews();
        }
    }
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder holder = null;
        switch (viewType) {
            case VIEW_PROG:
                holder = new ProgressViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.spical_screen_progress, parent, false));
                break;
            case VIEW_ITEM:
                holder = new CategoryViewHeader(LayoutInflater.from(context)
                        .inflate(R.layout.item_status_list, parent, false));
                break;
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
               // Inflated with the parent's context rather than the stored one; the container's
               // children are cleared again on each bind.
               View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
                holder =  new NativeExpressAdViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Status row holder: the text, the count and the clickable layout that starts
     * SingleTextStatusView.
     */
    public class CategoryViewHeader extends MainViewHolder {
        LinearLayout llClick;
        TextView statusText,countText;

        public CategoryViewHeader(View view) {
            super(view);
            statusText = (TextView) view.findViewById(R.id.txtStatus);
            countText = (TextView) view.findViewById(R.id.txtNumber);
            llClick = (LinearLayout) view.findViewById(R.id.llClick);

        }
    }
    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
    public class MainViewHolder extends RecyclerView.ViewHolder {


        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Stores the list reference as given.
     */
    public void setAds(ArrayList<Integer> ads){
        this.ads = ads;
    }
    /**
     * Plain holder whose itemView is the ad container itself, cast to ViewGroup in
     * onBindViewHolder.
     */
    public class NativeExpressAdViewHolder extends MainViewHolder {
        public NativeExpressAdViewHolder(View view) {
            super(view);
    }
}

    /**
     * Sent as the "categoryID" extra on a tap; it is "0" until set.
     */
    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }
    public void setTotalRecord(int total_rec){
        this.total_rec = total_rec;
    }
    public void setPage(int page){
        this.page = page;
    }
    public void setLimit(int limit){
        this.limit = limit;
    }
}
