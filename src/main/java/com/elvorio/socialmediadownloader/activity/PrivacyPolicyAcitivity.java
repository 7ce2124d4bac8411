/*
 * Shows the privacy policy page in a WebView, loading the address stored in
 * R.string.privacy_policy with JavaScript and automatic image loading enabled; the back icon
 * closes the screen through onBackPressed.
 */
package com.elvorio.socialmediadownloader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elvorio.socialmediadownloader.R;

public class PrivacyPolicyAcitivity extends AppCompatActivity {

    private WebView webView;

    private ImageView backIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        webView = findViewById(R.id.webView);

        backIcon = findViewById(R.id.iconBack);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Overlay scrollbars are drawn inside the content area instead of taking layout width.
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(getResources().getString(R.string.privacy_policy));
    }
}
