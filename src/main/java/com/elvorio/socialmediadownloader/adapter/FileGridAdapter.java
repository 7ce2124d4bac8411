/*
 * Binds a list of selectable items to grid cells, treating each item's label as a file path. For
 * each cell it loads a preview image with Glide, shows a selection badge from the item's selected
 * flag, and, for video files, starts a background duration read. The holder's boundFile field ties
 * each asynchronous duration result to the file it was started for, so a result arriving after the
 * cell was recycled is ignored. formatDuration turns that duration, converted to seconds, into
 * clock text for the overlay.
 */
package com.elvorio.socialmediadownloader.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.model.SelectableItem;
import com.elvorio.socialmediadownloader.task.VideoDurationTask;
import com.elvorio.socialmediadownloader.util.AppUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter responsible for showing files in grid format.
 */
public class FileGridAdapter extends RecyclerView.Adapter<FileGridAdapter.GridViewHolder> {

    LayoutInflater inflater;
    Context context;
    /**
     * The adapter keeps the caller's list itself, so cells reflect its current contents only after
     * the caller notifies the adapter of changes.
     */
    ArrayList<SelectableItem> files;

    public FileGridAdapter(Context context, ArrayList<SelectableItem> files) {
        this.context = context;
        this.files = files;
        // One inflater is obtained from the context here and reused for every cell.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(inflater.inflate(R.layout.adapter_file_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        try {
            // The item's label is used directly as a filesystem path.
            File file = new File(files.get(position).getLabel());
            // The holder remembers its item, so a duration read for an earlier item is dropped.
            holder.boundFile = file;
            if (file.exists()) {
                Uri mediaUri = Uri.fromFile(file);
                String imgUrl = Uri.decode(mediaUri.toString());
                Glide.with(context).load(imgUrl).placeholder(R.drawable.icon_place_holder).into(holder.preview);
                if (AppUtils.getMimeType(file.getAbsolutePath()).toLowerCase().contains("video")) {
                    // The duration overlay is hidden before the read starts, so a recycled cell
                    // never shows the previous item's duration while the new one is loading.
                    holder.videoInfo.setVisibility(View.GONE);
                    new VideoDurationTask(context, file, new VideoDurationTask.DurationListener() {
                        @Override
                        public void onResult(boolean success, long duration) {
                            // The check compares references: each bind creates a new File, so any
                            // rebind of this holder, even to the same path, makes the older result
                            // stale and it is dropped.
                            if (holder.boundFile != file) return;
                            if (success) {
                                // The listener's duration is treated as milliseconds; for example
                                // 125000 becomes 125 seconds and is shown as "02:05".
                                holder.durationText.setText(formatDuration(duration / 1000));
                                holder.videoInfo.setVisibility(View.VISIBLE);
                            } else {
                                holder.videoInfo.setVisibility(View.GONE);
                            }
                        }
                    }).execute();
                } else {
                    // Non-video files never show the duration overlay.
                    holder.videoInfo.setVisibility(View.GONE);
                }
                if (files.get(position).isSelected()) {
                    holder.selectedBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedBadge.setVisibility(View.GONE);
                }
            } else {
                // A missing file shows the placeholder, not what the recycled holder showed last.
                Glide.clear(holder.preview);
                holder.preview.setImageResource(R.drawable.icon_place_holder);
                holder.videoInfo.setVisibility(View.GONE);
                holder.selectedBadge.setVisibility(files.get(position).isSelected() ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            // Any failure while binding is only logged, leaving the cell in whatever state it had
            // reached.
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class GridViewHolder extends RecyclerView.ViewHolder {

        ImageView preview;
        LinearLayout videoInfo, selectedBadge;
        TextView durationText;
        /**
         * Set on every bind and read by the duration callback; it is the only link between a
         * running duration task and the cell it should update.
         */
        File boundFile;

        public GridViewHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.rvPreviewImage);
            videoInfo = (LinearLayout) itemView.findViewById(R.id.llVideoInfo);
            durationText = (TextView) itemView.findViewById(R.id.txtDuration);
            selectedBadge = (LinearLayout) itemView.findViewById(R.id.llSelected);
        }
    }

    /**
     * Hours wrap at 24 because of the modulo, so 3725 seconds gives "1:02:05", 125 gives "02:05",
     * and 90000 (25 hours) gives "1:00:00".
     */
    public static String formatDuration(long seconds) {
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;

        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }
}
