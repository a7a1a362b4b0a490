/*
 * Shows a privacy policy page inside a WebView under a themed toolbar. onCreate applies the stored
 * theme before inflating the layout, then starts the page load and shows the spinner. The inner
 * client hides the spinner when a page finishes, and shows it again when a followed link starts
 * loading in the same view. The back key steps back through the WebView's history before leaving
 * the activity, and the WebView is paused and resumed along with the activity.
 */
package com.lanvedor.video.status.downloader;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanvedor.video.status.downloader.support.MYPlayerUtility;

import java.lang.reflect.InvocationTargetException;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Set in onCreate; onKeyDown, onPause and onResume dereference it, so they rely on onCreate
     * having run first.
     */
    WebView webView;
    ProgressBar progressBar;
    /**
     * Theme index read by theme() from the "VALUES" preferences; it is 3 when none has been saved.
     */
    private int theme;
    private SharedPreferences sharedPreferences;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the chosen theme applies to the views being inflated.
        theme();
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Privacy Policy");
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow simply closes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

            webView = (WebView) findViewById(R.id.weblink);

            progressBar =  findViewById(R.id.loader);
            webView.setWebViewClient(new myWebClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("http://mediahub.example/feed/appversion_2/privicy_policy.html");
            // Stays visible until myWebClient.onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is no earlier page does the key
        // fall through to the default handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps every clicked link inside this WebView and toggles the activity's progressBar around
     * each load.
     */
    public class myWebClient extends WebViewClient

    {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            progressBar.setVisibility(View.VISIBLE);
            // Returning true after loading the url here tells the WebView not to handle the same
            // navigation itself.
            view.loadUrl(url);

            return true;
        }

    }



    @Override
    public void onPause() {
        super.onPause();
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        }
        catch(ClassNotFoundException cnfe)
        {}
        catch(NoSuchMethodException nsme)
        {}
        catch(InvocationTargetException ite)
        {}
        catch (IllegalAccessException eiae)
        {}
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }
    /**
     * Reads the saved theme index (default 3) and passes it to MYPlayerUtility.settingTheme for
     * this activity.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }

}
