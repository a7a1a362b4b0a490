package com.lanvedor.video.status.downloader.support;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.lanvedor.video.status.downloader.R;

/** Shows the ten theme colours; a tap reports its position (1 to 10), Save reports the save. */
public class ColorChooserDialog extends DialogFragment {

    private static final int[] COLORS = {R.color.theme1, R.color.theme2, R.color.theme3,
            R.color.theme4, R.color.theme5, R.color.theme6, R.color.theme7, R.color.theme8,
            R.color.theme9, R.color.theme10};

    private OnItemChoose onItemChoose;

    public interface OnItemChoose {
        void onClick(int themepos);

        void onSaveChange();
    }

    public void setOnItemChoose(OnItemChoose onItemChoose) {
        this.onItemChoose = onItemChoose;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_color_chooser, container, false);
        GridLayout colors = (GridLayout) rootView.findViewById(R.id.colors);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < COLORS.length; i++) {
            final int themepos = i + 1;
            View color = new View(getActivity());
            color.setBackgroundColor(ContextCompat.getColor(getActivity(), COLORS[i]));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            colors.addView(color, params);
            color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemChoose != null)
                        onItemChoose.onClick(themepos);
                }
            });
        }
        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChoose != null)
                    onItemChoose.onSaveChange();
            }
        });
        return rootView;
    }
}
