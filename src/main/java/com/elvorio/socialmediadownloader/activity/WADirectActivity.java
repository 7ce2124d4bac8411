package com.elvorio.socialmediadownloader.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.util.AppUtils;
import com.hbb20.CountryCodePicker;

public class WADirectActivity extends AppCompatActivity {

    EditText phoneInput;
    Button openChatButton;
    CountryCodePicker countryPicker;

    private TextView titleText;
    private ImageView backIcon, helpIcon;

    private AdView bannerAd;

    private void openWhatsAppChat(String number) {
        try {
            String url = String.format("whatsapp://send/?&phone=%s%s", countryPicker.getSelectedCountryCodeWithPlus(), number);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            AppUtils.showErrorDialog(this, "WhatsApp exist. Install latest verision of WhatsApp from play store to using this service");
        }
    }

    private void initViews() {
        countryPicker = findViewById(R.id.countryPicker);

        phoneInput = findViewById(R.id.etMobileNo);
        openChatButton = findViewById(R.id.btnOpenChat);
        titleText = findViewById(R.id.txtTitle);
        backIcon = findViewById(R.id.iconBack);
        helpIcon = findViewById(R.id.iconHelp);
        // The help icon is hidden because this screen has no tutorial card.
        helpIcon.setVisibility(View.GONE);
    }

    /**
     * The banner id comes from string resources. The listener only logs events, so a failed load
     * leaves an empty ad view in the container. The view is added to the container before loadAd
     * is called.
     */
    private void loadBannerAd(){
        bannerAd = new AdView(this, getString(R.string.ad_banner_id), AdSize.BANNER_HEIGHT_50);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FacebookAd", "Banner ad failed to load: " + adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("FacebookAd", "Banner ad loaded");
            }
            @Override
            public void onAdClicked(Ad ad) {
                Log.e("FacebookAd", "Banner ad clicked");
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("FacebookAd", "Banner ad impression logged!");
            }
        });
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
    }

    private void setupListeners() {
        titleText.setText("WhatsApp Direct");
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        openChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneInput.getText().toString();
                // Only empty input is rejected; any other text is passed to openWhatsAppChat.
                if (TextUtils.isEmpty(number)) {
                    phoneInput.setError("Please enter number");
                } else {
                    openWhatsAppChat(number);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wa_direct);

        initViews();
        setupListeners();
        // Runs after initViews and setupListeners, so a failed banner load doesn't affect the chat
        // button.
        loadBannerAd();
    }
}
