/*
 * Shows the same mixed status list as the picture adapter, but loads each thumbnail as an animated
 * GIF through Glide. Other elements appear as progress rows. A tap collects the GSTextStatus items
 * and converts the adapter position into an index among them. It then starts SingleGifImagesView
 * with that list, the index, and the paging and category values stored by the setters. The
 * listener reads those fields when tapped, so later setter calls are still forwarded.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.SingleGifImagesView;
import com.lanvedor.video.status.downloader.model.GSTextStatus;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.SquareImageView;

import java.util.ArrayList;

public class GIFImagesStatusAdapter  extends RecyclerView.Adapter<GIFImagesStatusAdapter.MainViewHolder>  {
    private Context context ;
    private ArrayList<Object> arrayListStatus;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Holds the count of non-status elements before the tapped index. It is valid only right after
     * collectTextStatuses runs.
     */
    int nonStatusBefore;
    SharedPreferences statusPrefs;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
    private GoogleAds googleAds;
    private String activityType = "";


    int id = 0;
    /**
     * Paging values, forwarded unchanged as intent extras; each is 0 until its setter is called.
     */
    int total_rec=0,page=0,limit=0;
    ArrayList<Integer> ads;

    String categoryID = "0";

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View view) {
            super(view);
        }
    }

    public GIFImagesStatusAdapter(Context context, ArrayList<Object> arrayListStatus) {
        this.context = context ;
        this.arrayListStatus = arrayListStatus;
        statusPrefs = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        googleAds = new GoogleAds(context);

    }

    /**
     * Text after the last '/', or the whole string if there is none. A null argument yields "".
     */
    String getFileName(String s) {
        String fnm = "";
        try {
            fnm = s.substring(s.lastIndexOf('/') + 1);
        } catch (Exception ignored) {
        }
        return fnm;
    }

    /**
     * Prefix through the last '/', e.g. "x/y/" for "x/y/z.gif". It is "" when there is no '/' or
     * the argument is null.
     */
    String getDirectoryPath(String s) {
        String dnm = "";
        try {
            dnm = s.substring(0, s.lastIndexOf('/') + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dnm;
    }

    // Collects all text statuses and counts the non-status items before the clicked index
    ArrayList<GSTextStatus> collectTextStatuses(int clickedIndex){
        // Example: for [P, S, S, P, S] with clickedIndex 2 the list has three S items and the
        // count is 1, since only index 0 precedes the tap. The caller sends 2 - 1 = 1, the second
        // S.
        nonStatusBefore = 0;
        ArrayList<GSTextStatus> textStatuses = new ArrayList<>();
        for (int i = 0; i < arrayListStatus.size(); i++) {
            if(arrayListStatus.get(i) instanceof GSTextStatus){
                textStatuses.add((GSTextStatus) arrayListStatus.get(i));
            }else if(i < clickedIndex){
                nonStatusBefore += 1;
            }
        }
        return textStatuses;
    }

    @Override
    public int getItemCount() {
        return arrayListStatus.size();
    }


    @Override
    public int getItemViewType(int position) {
      // The position maps to 1 for a GSTextStatus element and 0 for anything else.
      if (arrayListStatus.get(position) instanceof GSTextStatus){
          Log.d("ViewType","GSStatus");
          return VIEW_ITEM;
      }
      else{
          Log.d("ViewType","Progressbar");
          return  VIEW_PROG ;

      }
    }



    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        if (holder.getItemViewType() == VIEW_ITEM) {
            final GSTextStatus gsFileModel = (GSTextStatus) arrayListStatus.get(position);
            // Safe to cast because VIEW_ITEM holders are always created as CategoryViewHeader.
            final CategoryViewHeader viewHeader = (CategoryViewHeader) holder;
            id = statusPrefs.getInt("id",0);

            // Spaces become %20 so the URL stays loadable.
            String url = gsFileModel.getImgurl().replace(" ","%20");
                // asGif() requests an animated GIF decode, and crossFade() fades it in over the
                // placeholder. DiskCacheStrategy.SOURCE keeps the downloaded original on disk, so
                // rebinding can skip the network.
                Glide.with(context).load(url).asGif().placeholder(R.drawable.ic_thumb_placeholder).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHeader.imageView);
            Log.d("imgurlimgurl",getDirectoryPath(url)+ "200x200_"+getFileName(url));


            viewHeader.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent intent = new Intent(context, SingleGifImagesView.class);
                        intent.putExtra("arraystatus", collectTextStatuses(position));
                        // Subtracting nonStatusBefore turns the adapter position into the index
                        // within the list passed above.
                        intent.putExtra("position", position - nonStatusBefore );
                        intent.putExtra("activityType",activityType );
                        intent.putExtra("total_rec",total_rec );
                        intent.putExtra("page",page );
                        intent.putExtra("limit",limit );
                        intent.putExtra("categoryID", categoryID);
                        context.startActivity(intent);
                }
            });

        } else if (holder.getItemViewType() == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            NativeExpressAdViewHolder expressAdViewHolder = (NativeExpressAdViewHolder) holder;
            // Empties a reused ad container so no earlier ad view stays in it.
            ViewGroup adCardView = (ViewGroup) expressAdViewHolder.itemView;
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
        }

    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_ITEM:
                // A SquareImageView thumbnail layout is used for status items.
                final View gifImageView = LayoutInflater.from(context).inflate(R.layout.item_gif_image_list, parent, false);
                return new CategoryViewHeader(gifImageView);

            case VIEW_PROG:
                return new ProgressViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.spical_screen_progress, parent, false));
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                View nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
                return new GIFImagesStatusAdapter.NativeExpressAdViewHolder(nativeExpressLayoutView);
        }

        return null;
    }


    public  class CategoryViewHeader extends MainViewHolder {
        SquareImageView imageView;
        LinearLayout llClick;

        public CategoryViewHeader(View view) {
            super(view);
            // The thumbnail must be a SquareImageView in this layout, or the cast fails.
            imageView = (SquareImageView) view.findViewById(R.id.thumbnail);
            llClick = (LinearLayout) view.findViewById(R.id.llClick);
        }
    }


    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    public class NativeExpressAdViewHolder extends MainViewHolder {

        public NativeExpressAdViewHolder(View v) {
            super(v);
        }
    }





    public void setAds(ArrayList<Integer> ads) {
        this.ads = ads;
    }

    /**
     * The category id defaults to "0" and is sent with each tap.
     */
    public  void setCategoryID(String categoryID){
        this.categoryID = categoryID ;
    }

    public void setTotalRecord(int total_rec) {
        this.total_rec = total_rec;
    }
    public void setPage(int page) {
        this.page = page;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }



}
