package com.lanvedor.video.status.downloader;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.commonfragment.GifStatusFragment;
import com.lanvedor.video.status.downloader.commonfragment.ImageStatusFragment;
import com.lanvedor.video.status.downloader.commonfragment.TextStatusFragment;
import com.lanvedor.video.status.downloader.commonfragment.VideoStatusFragment;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;

/**
 * Home screen: the Video, Pictures, Text and GIF sections in tabs, and a menu for the screens
 * that nothing else opens.
 */
public class MainActivity extends AppCompatActivity {

    private static final String[] TITLES = {"Video", "Pictures", "Text", "GIF"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // Every section keeps its view, so the containers its back stack entries use stay attached.
        pager.setOffscreenPageLimit(TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return VideoStatusFragment.newInstance(TITLES[0]);
                    case 1:
                        return ImageStatusFragment.newInstance(TITLES[1]);
                    case 2:
                        return TextStatusFragment.newInstance(TITLES[2]);
                    default:
                        return GifStatusFragment.newInstance(TITLES[3]);
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.menu_setting:
                screen = SettingActivity.class;
                break;
            case R.id.menu_moreapp:
                screen = MoreAppActivity.class;
                break;
            case R.id.menu_privacy:
                screen = PrivacyPolicyActivity.class;
                break;
            case R.id.menu_whatsapp:
                // Like the sections' WhatsApp tab: ask for storage first (code 3), else open.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    return true;
                }
                screen = WhatsappStatusDownload.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    /**
     * The sections' WhatsApp tab asks for storage with request code 3; the saver opens once it is
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, WhatsappStatusDownload.class));
            } else {
                Toast.makeText(this, "Storage permission is needed to save statuses.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void theme() {
        SharedPreferences sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        MYPlayerUtility.settingTheme(this, sharedPreferences.getInt("THEME", 3));
    }
}
