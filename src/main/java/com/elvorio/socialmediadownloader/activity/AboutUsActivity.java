/*
 * Builds an about screen whose views each open a way to reach the app's contacts: a feedback email
 * carrying device details, the website, a phone call, a chat link, a video call, and the in-app
 * privacy policy screen. onCreate inflates the layout, then initViews looks up every view before
 * setListeners attaches the handlers, so those two must run in that order. The call handler asks
 * for CALL_PHONE under request code 1001, and onRequestPermissionsResult replays the call click
 * once that request is fully granted.
 */
package com.elvorio.socialmediadownloader.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.lang.reflect.Field;

public class AboutUsActivity extends AppCompatActivity {
    private CardView emailCard, privacyCard, websiteCard;
    private ImageView backIcon, callIcon, whatsAppIcon, skypeIcon;

    /**
     * Builds a send intent addressed to the feedback address from resources, with the app name as
     * subject and a body such as " Device : X  Model : Y  Android Version : Q", where the last
     * part is the name passed in; the chooser lets the user pick the mail app, and the catch shows
     * a toast when no app can handle it.
     */
    private void sendFeedbackEmail(String name) {
        String email = getString(R.string.feedback_mail_id);
        String[] recipients = {email};
        String deviceInfo = " Device : "+Build.DEVICE+"  Model : "+Build.MODEL+"  Android Version : "+name;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);

        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Every field is filled here and then used by setListeners, so this must run first; each id
     * must exist in activity_about_us, or the later setOnClickListener calls throw
     * NullPointerException.
     */
    private void initViews() {
        emailCard = findViewById(R.id.cardEmail);
        backIcon = findViewById(R.id.iconBack);
        callIcon = findViewById(R.id.imgCall);
        whatsAppIcon = findViewById(R.id.imgWhatsApp);
        skypeIcon = findViewById(R.id.imgSkype);
        privacyCard = findViewById(R.id.cardPrivacy);
        websiteCard = findViewById(R.id.cardWebSite);
    }

    private void setListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name of the running Android version, taken from the VERSION_CODES constants
                Field[] fields = Build.VERSION_CODES.class.getFields();
                // The field whose value is SDK_INT: getFields comes in no set order.
                String name = "";
                // If no constant matches, name stays empty; if several constants share the value,
                // the one seen last wins.
                for (Field field : fields) {
                    try {
                        // getInt(null) reads the static value; fields that are not ints throw and
                        // are skipped by the catch.
                        if (field.getInt(null) == Build.VERSION.SDK_INT) {
                            name = field.getName();
                        }
                    } catch (Exception e) {
                        // not an API level constant
                    }
                }
                sendFeedbackEmail(name);

            }
        });
        websiteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 try{
                        // The address comes from the web_site string resource, and ACTION_VIEW
                        // lets whichever app handles its scheme open it.
                        Intent i  = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.web_site)));
                        startActivity(i);
                    }catch (ActivityNotFoundException ae){
                        // No app can open the address.
                        Toast.makeText(AboutUsActivity.this, "App not found.", Toast.LENGTH_SHORT).show();
                    }
            }
        });

        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onClick(View view) {
                // ACTION_CALL dials at once rather than showing the dialer, so it needs the
                // CALL_PHONE permission at run time; without it the permission is asked for, and
                // onRequestPermissionsResult calls once it is granted.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+getResources().getString(R.string.contact)));
                if (AppUtils.hasPermissions(AboutUsActivity.this, Manifest.permission.CALL_PHONE)) {
                    startActivity(callIntent);
                } else {
                    // The callIntent built above is dropped here; the retry rebuilds it through
                    // performClick.
                    ActivityCompat.requestPermissions(AboutUsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1001);
                }
            }
        });

        whatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onClick(View v) {
                PackageManager packageManager = getPackageManager();
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    // The link carries the contact number from resources as its phone query
                    // parameter.
                    String url = "https://api.whatsapp.com/send?phone="+getResources().getString(R.string.contact);
                    i.setType("text/plain");
                    i.setPackage("com.whatsapp");
                    i.setData(Uri.parse(url));
                    // resolveActivity checks whether the pinned package has an activity for this
                    // data and type, so a missing app gives a toast instead of an
                    // ActivityNotFoundException; other failures are only logged by the catch.
                    if (i.resolveActivity(packageManager) != null) {
                        startActivity(i);
                    }else{
                        Toast.makeText(AboutUsActivity.this, "App not found.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        skypeIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View view) {
                // Installation is checked first because this startActivity call has no catch
                // around it.
                if(isSkypeInstalled()){
                    Intent skypeIntent = new Intent(Intent.ACTION_VIEW);
                    // The URI asks for a voice call to the user name from resources, with
                    // video=false.
                    skypeIntent.setData(Uri.parse("skype:"+getResources().getString(R.string.skype_username)+"?call&video=false"));
                    startActivity(skypeIntent);
                }else{
                    Toast.makeText(AboutUsActivity.this, "App not found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        privacyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AboutUsActivity.this, PrivacyPolicyAcitivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException means it is
     * not installed, and any other exception propagates to the caller.
     */
    public boolean isSkypeInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled; performClick reruns the call listener, which now
        // finds the permission and starts the call. A denial does nothing, and the next tap asks
        // again.
        if (requestCode == 1001 && AppUtils.allGranted(grantResults)) {
            callIcon.performClick();
        }
    }
}
