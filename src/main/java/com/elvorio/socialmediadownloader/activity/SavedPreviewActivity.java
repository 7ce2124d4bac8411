/*
 * Shows saved files in a swipeable pager and handles the share, delete and play actions that the
 * pager's adapter reports back through OnPreviewActionListener. onCreate reads the file list and
 * the start page from the launching intent, then gives that list to the adapter. Deleting needs
 * both storage permissions. With them, a confirmation dialog opens at once. Without them, the page
 * index is stored in the position field and the same dialog opens from onRequestPermissionsResult
 * after the grant. Once any file has been deleted, leaving the screen returns RESULT_OK.
 */
package com.elvorio.socialmediadownloader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.adapter.SavedPreviewAdapter;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedPreviewActivity extends AppCompatActivity implements SavedPreviewAdapter.OnPreviewActionListener{
    ViewPager pager;
    /**
     * Comes from the intent extra and is passed to the adapter. An entry is removed from it only
     * after its file is deleted from disk.
     */
    ArrayList<File> savedFiles;
    /**
     * Holds the start page on launch, and later the page whose delete is waiting for a permission
     * grant.
     */
    int position;
    SavedPreviewAdapter adapter;
    /**
     * Set by the first successful delete; it makes onBackPressed return RESULT_OK instead of plain
     * back navigation.
     */
    boolean fileDeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_preview);
        // readIntentExtras must run first, because setupPager hands savedFiles to the adapter and
        // jumps to position.
        readIntentExtras();
        setupPager();
    }
    private void setupPager(){
        pager = (ViewPager) findViewById(R.id.pagerSavedPreview);
        adapter = new SavedPreviewAdapter(this, savedFiles, this);
        pager.setAdapter(adapter);
        // Opens on the page the caller asked for; with no position extra this is page 0.
        pager.setCurrentItem(position);
    }
    private void readIntentExtras()
    {
        if (getIntent().hasExtra("savedFileList")){
            // Unchecked cast: the caller must have put a serializable ArrayList of File under this
            // key.
            savedFiles = (ArrayList<File>)getIntent().getSerializableExtra("savedFileList");
            position = getIntent().getIntExtra("position",0);
        }
        else {
            finish();
        }
    }

    @Override
    public void onShare(int position) {
        //Share the file using intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(savedFiles.get(position));
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    @Override
    public void onDelete(final int position) {
        // hasPermissions is checked against the whole array, so both must be held for the dialog
        // to open directly.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (AppUtils.hasPermissions(this,permissions)){
            //If permission is granted
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                // Runs on Yes and uses the final parameter position, not the field. If the file is
                // already gone from disk, the list stays as it is and no message is shown. For
                // example, deleting index 1 of 3 files leaves 2 entries, and deleting the single
                // remaining file also finishes with RESULT_OK.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //if confirmed to delete
                    if (savedFiles.get(position).exists()){
                        //if the file exist, delete the file
                        if (savedFiles.get(position).delete()){
                            //if successfully deleted,
                            fileDeleted = true;
                            //Remove the file from the list
                            savedFiles.remove(position);
                            //reload the adapter
                            adapter.notifyDataSetChanged();
                            //If no file remains, go back to previous screen
                            if (savedFiles.size()==0){
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                        else{
                            //Error delete the file
                            AppUtils.showMessageDialog(
                                    SavedPreviewActivity.this,
                                    getString(R.string.app_name),
                                    "Error occured during delete this file!"
                            );
                        }
                    }
                }
            };
            // No only closes the dialog; the file and the list are left as they are.
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            // The Yes and No labels belong to yesListener and noListener, in that order.
            AppUtils.showConfirmDialog(
                    this,
                    getString(R.string.app_name),
                    "Are you sure you want to delete this file?",
                    true,
                    "Yes",
                    "No",
                    yesListener,
                    noListener
            );
        }
        else {
            // The code 1001 must match the check in onRequestPermissionsResult, which deletes
            // this page once access is granted.
            this.position = position;
            // The delete resumes only if every requested permission comes back granted. A denial
            // ends the delete with no message.
            ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    1001
            );
        }
    }

    @Override
    public void onPlay(int position) {
        //When user clicks  play
        DownloadHelper.countDownloadAndShowAd(this);
        //Just play the file with video player
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(savedFiles.get(position)));
        intent.setDataAndType(Uri.fromFile(savedFiles.get(position)), "video/*");
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        //when use taps on back button
        if (fileDeleted){
            //If file was deleted, just return result to the previous activity
            Intent intent = new Intent();
            // Returns RESULT_OK even when files remain, so the caller learns that the list changed
            // on disk.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else {
            // With no delete, the default back navigation runs and no result is set here.
            super.onBackPressed();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored.
        if (requestCode == 1001){
            if (AppUtils.allGranted(grantResults)){
                // Here position is the field, set by onDelete to the page it was asked for.
                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    // Same steps as the Yes listener in onDelete, but indexed by the position
                    // field, which still holds the page from the request. Changing one copy
                    // without the other makes the two delete paths behave differently.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //if confirmed to delete
                        if (savedFiles.get(position).exists()){
                            //if the file exist, delete the file
                            if (savedFiles.get(position).delete()){
                                //if successfully deleted,
                                fileDeleted = true;
                                //Remove the file from the list
                                savedFiles.remove(position);
                                //reload the adapter
                                adapter.notifyDataSetChanged();
                                //If no file remains, go back to previous screen
                                if (savedFiles.size()==0){
                                    Intent intent = new Intent();
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }
                            else{
                                //Error delete the file
                                AppUtils.showMessageDialog(
                                        SavedPreviewActivity.this,
                                        getString(R.string.app_name),
                                        "Error occured during delete this file!"
                                );
                            }
                        }
                    }
                };
                // No only closes the dialog, as in onDelete.
                DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                AppUtils.showConfirmDialog(
                        this,
                        getString(R.string.app_name),
                        "Are you sure you want to delete this file?",
                        true,
                        "Yes",
                        "No",
                        yesListener,
                        noListener
                );
            }
        }
    }
}
