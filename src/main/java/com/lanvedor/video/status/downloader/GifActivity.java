/*
 * Shows a screen titled "Gif Status" in the saved theme, with a toolbar whose up arrow closes the
 * screen.
 */
package com.lanvedor.video.status.downloader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanvedor.video.status.downloader.support.MYPlayerUtility;

public class GifActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private int theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme();
        setContentView(R.layout.activity_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle("Gif Status");
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        getSupportFragmentManager().beginTransaction();
    }

    /**
     * Reads the "THEME" value from the private "VALUES" preferences, defaulting to 3, and applies
     * it; onCreate calls this before setContentView so that the layout is inflated with that
     * theme.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(GifActivity.this, theme);
    }
}
