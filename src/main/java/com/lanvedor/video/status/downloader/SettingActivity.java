/*
 * Settings screen whose theme row opens a ColorChooserDialog. Each colour picked is stored at once
 * as an index from 1 to 10 under "THEME" in the "VALUES" preferences by setThemeFragment. Saving
 * starts MainActivity with no transition animation, then closes this screen and the dialog.
 * theme() here and in the other activities reads that key before inflating their layouts, so a
 * screen shows the new choice once it is created again.
 */
package com.lanvedor.video.status.downloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvedor.video.status.downloader.support.ColorChooserDialog;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;

public class SettingActivity extends AppCompatActivity {
   RelativeLayout themeLayout;
    private SharedPreferences sharedPreferences;
    private int theme;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; it also assigns sharedPreferences, so the next assignment
        // fetches the same "VALUES" file again.
        theme();
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Settings");
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        themeLayout = (RelativeLayout) findViewById(R.id.LLtheme);
        // Each tap creates and shows a new dialog instance.
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction();

                final ColorChooserDialog fr = new ColorChooserDialog();
                fr.setOnItemChoose(new ColorChooserDialog.OnItemChoose() {
                    @Override
                    public void onClick(int themepos) {
                        // Every pick is written straight away, before the user saves.
                        setThemeFragment(themepos);

                    }

                    @Override
                    public void onSaveChange() {
                        // Starts MainActivity fresh so it inflates with the newly stored theme;
                        // overridePendingTransition(0, 0) suppresses the switch animation.
                        startActivity(new Intent(SettingActivity.this, MainActivity.class));
                        finish();
                        overridePendingTransition(0, 0);
                        fr.dismiss();
                    }
                });
                fr.show(fm, "fragment_color_chooser");
            }
        });
    }
    /**
     * Stores themepos under "THEME" only when it is between 1 and 10; for example, 7 stores 7,
     * while 0 or 11 falls to default and keeps the old value. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public void setThemeFragment(int themepos) {
        sharedPreferences.edit();
        switch (themepos) {
            case 1:
                sharedPreferences.edit().putInt("THEME", 1).apply();
                break;
            case 2:
                sharedPreferences.edit().putInt("THEME", 2).apply();
                break;
            case 3:
                sharedPreferences.edit().putInt("THEME", 3).apply();
                break;
            case 4:
                sharedPreferences.edit().putInt("THEME", 4).apply();
                break;
            case 5:
                sharedPreferences.edit().putInt("THEME", 5).apply();
                break;
            case 6:
                sharedPreferences.edit().putInt("THEME", 6).apply();
                break;
            case 7:
                sharedPreferences.edit().putInt("THEME", 7).apply();
                break;
            case 8:
                sharedPreferences.edit().putInt("THEME", 8).apply();
                break;
            case 9:
                sharedPreferences.edit().putInt("THEME", 9).apply();
                break;
            case 10:
                sharedPreferences.edit().putInt("THEME", 10).apply();
                break;
            default:
        }
    }

    /**
     * Reads the saved theme index (default 3) and applies it before this screen's layout is
     * inflated.
     */
    public  void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }
}
