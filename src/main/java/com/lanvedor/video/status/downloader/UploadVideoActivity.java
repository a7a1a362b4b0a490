package com.lanvedor.video.status.downloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * Lets the user pick a video on the phone, name it, and upload both to the server.
 */
public class UploadVideoActivity extends AppCompatActivity {

    private static final int PICK_VIDEO = 1;
    private static final String UPLOAD_URL = "http://status-api.example/appversion_2/api.php?req=uploadstatus";

    private Uri videoUri;
    private TextView txtVideoName;
    private EditText etName;
    private Button btnUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme();
        setContentView(R.layout.activity_upload_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Upload Video");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtVideoName = (TextView) findViewById(R.id.txtVideoName);
        etName = (EditText) findViewById(R.id.etName);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        findViewById(R.id.btnChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_VIDEO);
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            videoUri = data.getData();
            txtVideoName.setText(videoUri.getLastPathSegment());
        }
    }

    private void upload() {
        String name = etName.getText().toString().trim();
        if (videoUri == null) {
            Toast.makeText(this, "Please select a video.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter a name.", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("name", name);
        try {
            params.put("video", getContentResolver().openInputStream(videoUri), videoUri.getLastPathSegment(), "video/mp4");
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "Video not found.", Toast.LENGTH_SHORT).show();
            return;
        }
        btnUpload.setEnabled(false);
        new AsyncHttpClient(false, 80, 443).post(UPLOAD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                btnUpload.setEnabled(true);
                try {
                    if ("1".equals(new JSONObject(new String(responseBody, "UTF-8")).getString("sucess"))) {
                        Toast.makeText(UploadVideoActivity.this, "Video uploaded.", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(UploadVideoActivity.this, "Upload failed.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                btnUpload.setEnabled(true);
                Toast.makeText(UploadVideoActivity.this, "Upload failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void theme() {
        SharedPreferences sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        MYPlayerUtility.settingTheme(this, sharedPreferences.getInt("THEME", 3));
    }
}
