/*
 * Shows one piece of text, passed in through the fragment arguments, in the TextView of its own
 * layout.
 */
package com.lanvedor.video.status.downloader.textfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvedor.video.status.downloader.R;

public class SingleTextFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static SingleTextFragment newInstance(String sectionNumber) {
        SingleTextFragment fragment = new SingleTextFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString, which works because the stored
        // value is a String.
        args.putSerializable(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_fragment_single_text, container, false);
        // Expects the fragment to come from newInstance, which sets the arguments read here.
        String text = getArguments().getString(ARG_SECTION_NUMBER);
        TextView txtSMS = (TextView) rootView.findViewById(R.id.txtSMS);
        txtSMS.setText(text);
        return rootView;
    }
}
