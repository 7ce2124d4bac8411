/*
 * A home menu that opens one screen per button, plus a Saved button that builds its own intent.
 * Most buttons go through bindEntry, which starts a fixed activity class. Saved runs openSaved,
 * which lists the WhatsApp save folder in DownloadHelper.whatsappDir. It sorts the files newest
 * first and passes the whole list to SavedPreviewActivity, which opens on index 0. An empty or
 * unreadable folder gives a toast and starts no screen.
 */
package com.elvorio.socialmediadownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.download.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * The menu that the splash opens: one entry for each screen of the app.
 */
public class HomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Each call takes a button id from activity_home, so each id must be in that layout;
        // otherwise findViewById returns null and onCreate throws.
        bindEntry(R.id.btnInstagram, InstagramActivity.class);
        bindEntry(R.id.btnFacebook, FacebookActivity.class);
        bindEntry(R.id.btnTwitter, TwitterActivity.class);
        bindEntry(R.id.btnTikTok, TikTokActivity.class);
        bindEntry(R.id.btnLikee, LikeeActivity.class);
        bindEntry(R.id.btnShareChat, ShareChatActivity.class);
        bindEntry(R.id.btnRoposo, RoposoActivity.class);
        bindEntry(R.id.btnWhatsApp, WhatsAppActivity.class);
        bindEntry(R.id.btnWADirect, WADirectActivity.class);
        bindEntry(R.id.btnGallery, GalleryActivity.class);
        bindEntry(R.id.btnAbout, AboutUsActivity.class);
        // Saved is not bound through bindEntry because its intent carries the file list, which is
        // built when the button is clicked and not when the screen is created.
        findViewById(R.id.btnSaved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSaved();
            }
        });
    }

    /**
     * screen is final so the anonymous listener can capture it, and each listener keeps the class
     * it was bound with.
     */
    private void bindEntry(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }

    /**
     * Pages through the files saved into the WhatsApp folder, newest first.
     */
    private void openSaved() {
        // File.listFiles returns null when the folder is missing, is not a directory or cannot be
        // read, so the null check covers a fresh install that has saved nothing.
        File[] files = DownloadHelper.whatsappDir.listFiles();
        if (files == null || files.length == 0) {
            Toast.makeText(this, "No saved files yet!", Toast.LENGTH_SHORT).show();
            return;
        }
        // LASTMODIFIED_REVERSE puts the largest modification time first, so a file saved now comes
        // before one saved ten minutes ago.
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        Intent intent = new Intent(this, SavedPreviewActivity.class);
        // The array is copied into an ArrayList because ArrayList and File are both Serializable,
        // which lets the list travel as one intent extra.
        intent.putExtra("savedFileList", new ArrayList<>(Arrays.asList(files)));
        // Index 0 is the newest file after the sort above.
        intent.putExtra("position", 0);
        startActivity(intent);
    }
}
