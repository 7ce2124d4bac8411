/*
 * Shows downloaded media for one of eight sources as a three-column grid, with one tab per source.
 * The selected tab's position picks a folder name that loadFiles appends to the downloads
 * directory name. MediaScanTask scans that folder in the background, and its result refills the
 * files list the adapter draws from. A tap opens a pager-style preview over all listed paths. A
 * long press starts selection mode, where taps toggle items and selectedCount tracks them, and the
 * bottom bar's share and delete act on the selected items. bindViews must run before
 * setupListeners, because the listeners use the bound views and setupListeners also loads the
 * first tab.
 */
package com.elvorio.socialmediadownloader.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.adapter.FileGridAdapter;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.download.ItemClickSupport;
import com.elvorio.socialmediadownloader.model.SelectableItem;
import com.elvorio.socialmediadownloader.task.FileDeleteTask;
import com.elvorio.socialmediadownloader.task.MediaScanTask;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    TabLayout tabLayout;
    RecyclerView filesView;
    ArrayList<SelectableItem> files;
    FileGridAdapter adapter;

    LinearLayout bottomOptions, shareLayout, deleteLayout, downloadLayout, noDataLayout;

    boolean selectionMode = false;
    int selectedCount = 0;

    private ImageView backIcon, helpIcon;
    private TextView titleText;

    /**
     * requestPermissions below needs API 23, so the lint check is suppressed; the tab index must
     * follow the tab order built in bindViews.
     */
    @SuppressLint("NewApi")
    private void loadFiles(int type) {
        // The folder name is joined by plain string concatenation, with no separator added here;
        // unknown indexes fall back to the first tab's folder.
        String path = Environment.DIRECTORY_DOWNLOADS;
        switch (type) {
            case 0: // whatsapp
                path += DownloadHelper.whatsappFolder;
                break;
            case 1: //facebook
                path += DownloadHelper.facebookFolder;
                break;
            case 2: // instagram
                path += DownloadHelper.instagramFolder;
                break;
            case 3: // likee
                path += DownloadHelper.likeeFolder;
                break;
            case 4: // twitter
                path += DownloadHelper.twitterFolder;
                break;
            case 5: // share chat
                path += DownloadHelper.shareChatFolder;
                break;
            case 6: //tik tok
                path += DownloadHelper.tikTokFolder;
                break;
            case 7: //roposo
                path += DownloadHelper.roposoFolder;
                break;
            default:
                path += DownloadHelper.whatsappFolder;
                break;
        }
        // Any earlier selection is dropped because the list is about to be replaced; the items
        // themselves keep their flags until the scan result clears them.
        selectionMode = false;
        selectedCount = 0;
        bottomOptions.setVisibility(View.GONE);

        // Without both storage permissions nothing is scanned; the request code 7841 makes
        // onRequestPermissionsResult reload the current tab once access is granted.
        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (AppUtils.hasPermissions(this, permissions)) {
            new MediaScanTask(this, path, new MediaScanTask.ScanListener() {
                @Override
                public void onResult(ArrayList<SelectableItem> filePathList) {
                    // The previous tab's files go first, so an empty or null result leaves an
                    // empty grid under the empty view.
                    files.clear();
                    if (filePathList != null && filePathList.size() > 0) {
                        files.addAll(filePathList);
                        noDataLayout.setVisibility(View.GONE);
                    }else noDataLayout.setVisibility(View.VISIBLE);
                    // The whole data set is reported as changed because the list was cleared and
                    // refilled rather than edited item by item.
                    adapter.notifyDataSetChanged();
                }
            }).execute();
        }else requestPermissions(permissions, 7841);
    }

    private void bindViews(){
        tabLayout = (TabLayout) findViewById(R.id.tabType);
        // Tabs are added in the same order as the cases in loadFiles, so tab position 0 to 7 maps
        // straight to a source folder; reordering here needs the switch reordered too.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Whatsapp");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Facebook");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Instagram");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Likee");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Twitter");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Share chat");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("TikTok");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Roposo");
        tabLayout.addTab(tab);

        titleText = (TextView) findViewById(R.id.txtTitle);

        backIcon = (ImageView) findViewById(R.id.iconBack);
        helpIcon = (ImageView) findViewById(R.id.iconHelp);

        noDataLayout = (LinearLayout) findViewById(R.id.llNoData);
        noDataLayout.setVisibility(View.GONE);


        filesView = (RecyclerView) findViewById(R.id.rvFiles);
        filesView.setLayoutManager(new GridLayoutManager(this, 3));
        // loadFiles never reassigns this list; it clears and refills it, then notifies the adapter
        // that was built with it.
        files = new ArrayList<>();

        adapter = new FileGridAdapter(this, files);
        filesView.setAdapter(adapter);

        bottomOptions = (LinearLayout) findViewById(R.id.llBottomOption);
        bottomOptions.setVisibility(View.GONE);
        shareLayout = (LinearLayout) findViewById(R.id.llShare);
        downloadLayout = (LinearLayout) findViewById(R.id.llDownload);
        // This screen only offers share and delete on a selection, so the download option stays
        // hidden.
        downloadLayout.setVisibility(View.GONE);
        deleteLayout = (LinearLayout) findViewById(R.id.llDelete);

        helpIcon.setVisibility(View.GONE);
    }

    private void setupListeners(){
        titleText.setText("Gallery");

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The first tab is loaded directly, because the selection listener is attached only after
        // this call.
        loadFiles(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadFiles(tabLayout.getSelectedTabPosition());
            }
        });

        ItemClickSupport.attach(filesView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view) {
                // In selection mode a tap flips the item and adjusts the count, e.g. with two
                // selected, tapping one of them gives 1, and tapping the other gives 0, which
                // leaves selection mode and hides the bar.
                if(selectionMode){
                    files.get(position).setSelected(!files.get(position).isSelected());
                    adapter.notifyItemChanged(position);
                    selectedCount = files.get(position).isSelected() ? selectedCount + 1 : selectedCount - 1;
                    if(selectedCount == 0){
                        selectionMode = false;
                        if(bottomOptions.getVisibility() == View.VISIBLE) bottomOptions.setVisibility(View.GONE);
                    }
                }else {
                    // Each label is used as a file path, the same way share builds files from it;
                    // the whole list goes to the preview so it can page from the tapped position.
                    ArrayList<String> pathList = new ArrayList<>();
                    for(int i=0; i<files.size(); i++){
                        pathList.add(files.get(i).getLabel());
                    }
                    Intent intent = new Intent(GalleryActivity.this, MediaPreviewActivity.class);
                    intent.putExtra("filePathList", pathList);
                    intent.putExtra("initPos", position);
                    intent.putExtra("fromWAStatus", false);
                    // Request code 4654 is matched in onActivityResult, which rescans the current
                    // tab when the preview returns RESULT_OK.
                    startActivityForResult(intent, 4654);
                }
            }
        });

        ItemClickSupport.attach(filesView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View view) {
                // A long press only starts selection mode, with the pressed item as the first and
                // only selected one; during selection it returns false and changes nothing.
                if(!selectionMode){
                    selectionMode = true;
                    selectedCount = 1;
                    files.get(position).setSelected(true);
                    adapter.notifyItemChanged(position);
                    if(bottomOptions.getVisibility() == View.GONE) bottomOptions.setVisibility(View.VISIBLE);
                    return true;
                } else return false;
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    // A wildcard type lets one send carry a mix of images and videos; every
                    // selected item becomes a file Uri, and selection mode is left as it is after
                    // sharing.
                    intent.setType("*/*");
                    ArrayList<Uri> fileUris = new ArrayList<>();
                    for(int i=0; i<files.size(); i++){
                        if(files.get(i).isSelected()){
                            File dest = new File(files.get(i).getLabel());
                            Uri uri = Uri.fromFile(dest);
                            fileUris.add(uri);
                        }
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                    // Any failure while building or starting the share, such as no app handling
                    // the intent, only shows a toast.
                    Toast.makeText(GalleryActivity.this, "Something may went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Unlike loadFiles, a missing permission here is not requested; the user only gets
                // a toast.
                if (AppUtils.hasPermissions(GalleryActivity.this, permissions)) {
                    AppUtils.showConfirmDialog(GalleryActivity.this, getString(R.string.app_name), "Are you sure you want to delete this media?",
                            true, "Yes", "No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ArrayList<SelectableItem> filePathList = new ArrayList<>();
                                    // The selected items are gathered when "Yes" is pressed, and
                                    // the task runs only if at least one is selected.
                                    for(int i=0; i<files.size(); i++) if(files.get(i).isSelected()) filePathList.add(files.get(i));
                                    if(filePathList.size() > 0) {
                                        new FileDeleteTask(GalleryActivity.this, filePathList, new FileDeleteTask.DeleteListener() {
                                            @Override
                                            public void onResult(boolean success) {
                                                if(success){
                                                    Toast.makeText(GalleryActivity.this, "Media Deleted Successfully!", Toast.LENGTH_SHORT).show();
                                                    // Reloading the current tab after a successful
                                                    // delete both refreshes the grid and resets
                                                    // selection mode and the bottom bar.
                                                    loadFiles(tabLayout.getSelectedTabPosition());
                                                    DownloadHelper.countDownloadAndShowAd(GalleryActivity.this);
                                                }else Toast.makeText(GalleryActivity.this, "Something may went wrong, Please try again", Toast.LENGTH_SHORT).show();
                                            }
                                        }).execute();

                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    Toast.makeText(GalleryActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only the preview launched with 4654 triggers a reload, and only on RESULT_OK; other
        // results keep the grid as it is.
        if(reqCode == 4654){
            if(resCode == RESULT_OK){
                loadFiles(tabLayout.getSelectedTabPosition());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        bindViews();
        setupListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission is refused the empty view is shown, because the grid was never filled.
        if (requestCode == 7841) {
            if (AppUtils.allGranted(grantResults)) {
                loadFiles(tabLayout.getSelectedTabPosition());
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
