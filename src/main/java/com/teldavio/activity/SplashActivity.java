/*
 * The launcher: fetches the takeaway's settings (GENERIC_API), stores them in LocalFile for the
 * home screen and checkout, then opens MainActivity and finishes. On an error it shows the message
 * with a retry button that asks again.
 */
package com.teldavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldavio.Localstorage.LocalFile;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.network.NetworkLoader;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements DownloadResponse {

    private ProgressBar progressBar;
    private View retryLyt;
    private TextView msgTxt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        retryLyt = findViewById(R.id.retryLyt);
        msgTxt = (TextView) findViewById(R.id.msgTxt);
        Button retryBtn = (Button) findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSettings();
            }
        });
        loadSettings();
    }

    private void loadSettings() {
        retryLyt.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        NetworkLoader loader = new NetworkLoader(this, this);
        loader.requestForDownloadWithGet(Constant.GENERIC_API + "?resid=" + Constant.RES_ID, "Loading");
    }

    @Override
    public void successResponse(JSONObject response) {
        try {
            LocalFile obj = new LocalFile(this);
            obj.setCommonObject(response.getJSONObject("common"));
            obj.setDeliveryTime(response.getJSONObject("delivery"));
            obj.setCollectionTime(response.getJSONObject("collection"));
            obj.setCodes(response.getJSONArray("codes"));
            obj.setOrderDiscount(response.getJSONObject("discounts"));
            obj.setCurrentDate(response.getString("current_date"));
        } catch (Exception e) {
            e.printStackTrace();
            errorResponse("Application error please contact your Takeaway.");
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void errorResponse(String response) {
        progressBar.setVisibility(View.GONE);
        msgTxt.setText(response);
        retryLyt.setVisibility(View.VISIBLE);
    }
}
