/*
 * Shows a full-screen splash and, after four seconds, opens HomeActivity if the storage and
 * phone-call permissions are all held, first resetting pref_media_count to 0. Otherwise it asks
 * for the permissions and opens home only when all of them are granted. A denial closes the
 * splash.
 */
package com.elvorio.socialmediadownloader.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.util.AppUtils;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_splash);
        scheduleNavigation();
    }

    private void scheduleNavigation(){
        // The Handler uses the looper of the thread that creates it, here the main thread, so
        // run() executes on the UI thread 4000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing opens once the user has left the splash.
                if (isFinishing()) return;
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE
                };
                if (AppUtils.hasPermissions(SplashActivity.this, permissions)){
                    // The counter is reset on every launch that reaches home, on both this path
                    // and the grant path below.
                    AppUtils.putIntPreference(SplashActivity.this,"pref_media_count", 0);
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the task, so back from home does
                    // not return to the splash.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else {
                    // Request code 1001 is matched in onRequestPermissionsResult below.
                    ActivityCompat.requestPermissions(SplashActivity.this, permissions, 1001);
                }
            }
        },4000);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001){
            if (AppUtils.allGranted(grantResults)){
                AppUtils.putIntPreference(this,"pref_media_count", 0);
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                // If any permission is refused, the splash closes without opening home.
                finish();
            }
        }
    }
}
