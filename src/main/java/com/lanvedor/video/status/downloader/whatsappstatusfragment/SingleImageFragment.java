/*
 * Displays a single image file in a fragment, decoding it from a file path passed in the
 * fragment's arguments. newInstance packs the path, a position and a file list into the argument
 * Bundle. onCreateView reads them back, logs the position, and sets the decoded bitmap on the
 * image view.
 */
package com.lanvedor.video.status.downloader.whatsappstatusfragment;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvedor.video.status.downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SingleImageFragment extends Fragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_INDEX = "section_index";
    private static final String ARG_SECTION_LIST = "section_indexlist";
    private String TAG = "TAG";
    public SingleImageFragment()
    {
    }

    private String path;

    private List<File> arrayList;



    /**
     * The path is stored with putSerializable under the section-number key and is later read back
     * with getString. The list is passed as an ArrayList, which is Serializable and so fits in the
     * Bundle.
     */
    public static SingleImageFragment newInstance(String sectionNumber, int index,ArrayList<File> imagePath)
    {
        SingleImageFragment fragment = new SingleImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_INDEX, index);
        args.putSerializable(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable(ARG_SECTION_LIST,   imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.item_fragment_single_image, container, false);
        String path = getArguments().getString(ARG_SECTION_NUMBER);
        int position = getArguments().getInt(ARG_SECTION_INDEX);
        // The list is cast back to List<File> and kept in arrayList, but only the path affects
        // what is shown.
        arrayList = (List<File>) getArguments().getSerializable(ARG_SECTION_LIST);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_profile);
        RelativeLayout relativeView = (RelativeLayout) rootView.findViewById(R.id.relativeView);

        Log.e(TAG, "pos..... "+getArguments().getInt(ARG_SECTION_INDEX) );
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
        // the image view blank. The file is decoded at full size with no sampling options.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        return rootView;
    }

}
