/*
 * Lists the files found in the WhatsApp status folder in a three-column grid. A tap opens a
 * preview, and a long press starts multi-select, after which the selection can be shared or copied
 * into DownloadHelper's whatsapp folder. loadStatuses checks storage permissions, chooses the
 * folder and runs MediaScanTask, which refills statusItems, the same list the adapter draws from.
 * Selection state lives in selectionMode, selectedCount and each item's selected flag. A
 * successful save calls loadStatuses again, which rescans and resets that state.
 */
package com.elvorio.socialmediadownloader.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.elvorio.socialmediadownloader.task.FileCopyTask;
import com.elvorio.socialmediadownloader.task.MediaScanTask;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class WhatsAppActivity extends AppCompatActivity {

    /**
     * While selectionMode is true, selectedCount should equal the number of selected items;
     * dropping to zero ends selection mode.
     */
    boolean selectionMode = false;
    int selectedCount = 0;
    private String statusDirPath;

    RecyclerView statusList;
    FileGridAdapter statusAdapter;
    /**
     * The adapter holds this same list instance, so it must be changed in place (clear, addAll)
     * and never reassigned, or the grid stops updating.
     */
    ArrayList<SelectableItem> statusItems;
    LinearLayout downloadButton, shareButton, deleteButton, bottomOptions, noDataLayout;

    private TextView titleText;
    private ImageView backIcon, helpIcon;


    /**
     * Resets the selection state and hides the bottom bar before scanning, because the rescan
     * replaces every item and its selected flag.
     */
    @SuppressLint("NewApi")
    private void loadStatuses(){
        selectionMode = false;
        selectedCount = 0;
        bottomOptions.setVisibility(View.GONE);

        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(AppUtils.hasPermissions(this, permissions)) {
            File statusDir = new File(Environment.getExternalStorageDirectory(), DownloadHelper.whatsappStatusSubPath);
            // The folder under external storage at whatsappStatusSubPath is preferred when it
            // exists. Otherwise whatsappStatusSourcePath is used without checking whether it
            // exists.
            statusDirPath = statusDir.exists() ? DownloadHelper.whatsappStatusSubPath : DownloadHelper.whatsappStatusSourcePath;
            MediaScanTask scanTask = new MediaScanTask(this, statusDirPath, new MediaScanTask.ScanListener() {
                @Override
                public void onResult(ArrayList<SelectableItem> items) {
                    // The previous items go first, so an empty or null scan leaves an empty grid
                    // under the no-data view.
                    statusItems.clear();
                    if (items != null && items.size() > 0) {
                        statusItems.addAll(items);
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    statusAdapter.notifyDataSetChanged();
                }
            });
            // The scan runs as a task; the listener above receives its result.
            scanTask.execute();
        }else {
            // 4665 must match the code checked in onRequestPermissionsResult, where a grant runs
            // the scan.
            requestPermissions(permissions, 4665);
        }
    }

    private void initViews() {
        DownloadHelper.createDownloadDirectories();
        noDataLayout = findViewById(R.id.llNoData);
        noDataLayout.setVisibility(View.GONE);
        statusList = findViewById(R.id.rvStatus);
        statusList.setLayoutManager(new GridLayoutManager(this, 3));
        statusItems = new ArrayList<>();
        statusAdapter = new FileGridAdapter(this, statusItems);
        statusList.setAdapter(statusAdapter);

        bottomOptions = findViewById(R.id.llBottomOption);
        bottomOptions.setVisibility(View.GONE);
        shareButton = findViewById(R.id.llShare);
        downloadButton = findViewById(R.id.llDownload);
        deleteButton = findViewById(R.id.llDelete);
        // Deleting is not offered on this screen, so only share and download remain in the bottom
        // bar.
        deleteButton.setVisibility(View.GONE);

        backIcon = findViewById(R.id.iconBack);
        titleText = findViewById(R.id.txtTitle);
        helpIcon = findViewById(R.id.iconHelp);

        helpIcon.setVisibility(View.GONE);
    }

    private void setupListeners() {
        titleText.setText("WhatsApp");
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ItemClickSupport.attach(statusList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // In selection mode a tap toggles one item. For example, with selectedCount at 1,
                // tapping that item deselects it, the count drops to 0, and selection mode ends
                // with the bar hidden.
                if(selectionMode){
                    boolean currState = statusItems.get(position).isSelected();
                    statusItems.get(position).setSelected(!currState);
                    statusAdapter.notifyItemChanged(position);
                    selectedCount = statusItems.get(position).isSelected() ? (selectedCount + 1) : (selectedCount - 1);
                    if(selectedCount == 0) {
                        selectionMode = false;
                        if(bottomOptions.getVisibility() == View.VISIBLE) bottomOptions.setVisibility(View.GONE);
                    }
                }else{
                    // Outside selection mode, every item's label is passed as a file path along
                    // with the tapped position, so the preview can page through all statuses
                    // starting at this one.
                    ArrayList<String> pathList = new ArrayList<>();
                    for(int i=0;i<statusItems.size();i++){
                        pathList.add(statusItems.get(i).getLabel());
                    }
                    Intent intent = new Intent(WhatsAppActivity.this, MediaPreviewActivity.class);
                    intent.putExtra("filePathList", pathList);
                    intent.putExtra("initPos", position);
                    intent.putExtra("fromWAStatus", true);
                    startActivity(intent);
                }
            }
        });
        ItemClickSupport.attach(statusList).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                // A long press only starts selection; during selection it returns false and is not
                // consumed.
                if(!selectionMode){
                    selectionMode = true;
                    selectedCount = 1;
                    statusItems.get(position).setSelected(true);
                    statusAdapter.notifyItemChanged(position);
                    if(bottomOptions.getVisibility() == View.GONE) bottomOptions.setVisibility(View.VISIBLE);
                    return true;
                }else return false;
            }
        });
        // Builds file Uris only for the selected items and shares them in one multiple-item
        // intent. Any exception, such as none from startActivity when no app accepts the intent,
        // becomes a toast.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("*/*");
                    ArrayList<Uri> uris = new ArrayList<>();
                    for(int i=0;i<statusItems.size();i++) {
                        if (statusItems.get(i).isSelected()) {
                            File file = new File(statusItems.get(i).getLabel());
                            Uri sourceFileUri = Uri.fromFile(file);
                            uris.add(sourceFileUri);
                        }
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(WhatsAppActivity.this, "Something may went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are checked again here because they can be revoked after the scan.
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if(AppUtils.hasPermissions(WhatsAppActivity.this, permissions)){
                    ArrayList<SelectableItem> selectedItems = new ArrayList<>();
                    for(int i=0;i<statusItems.size();i++){
                        if(statusItems.get(i).isSelected()) selectedItems.add(statusItems.get(i));
                    }
                    // With nothing selected, the click does nothing.
                    if(selectedItems.size() > 0) {
                        FileCopyTask copyTask = new FileCopyTask(WhatsAppActivity.this, selectedItems, DownloadHelper.whatsappDir, new FileCopyTask.CopyListener() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if(isSuccess) {
                                    Toast.makeText(WhatsAppActivity.this, "Status Saved Successfully!", Toast.LENGTH_SHORT).show();
                                    // Rescanning also clears the selection and hides the bottom
                                    // bar; the download is then counted, which may show an ad.
                                    loadStatuses();
                                    DownloadHelper.countDownloadAndShowAd(WhatsAppActivity.this);
                                }else Toast.makeText(WhatsAppActivity.this, "Something may went wrong, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        });
                        copyTask.execute();
                    }
                } else Toast.makeText(WhatsAppActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp);


        initViews();
        setupListeners();
        loadStatuses();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code used in loadStatuses is handled. Only a full grant triggers the scan, and
        // a denial leaves the grid empty with no message.
        if(requestCode == 4665){
            if(AppUtils.allGranted(grantResults)){
                loadStatuses();
            }
        }
    }
}
