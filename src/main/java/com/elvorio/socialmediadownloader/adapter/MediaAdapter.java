/*
 * Shows a list of file paths as full-size items, choosing an image or a video layout for each path
 * from its MIME type. Images are displayed through Universal Image Loader. Video holders store the
 * file's Uri and act as Toro players: they build an ExoPlayer helper only when the Toro container
 * initializes them and drop it on release. Both layouts have share, download and delete buttons
 * that report the holder's adapter position to an OnItemActionListener. selectionMode decides
 * which of download or delete is visible, and it is read only when a holder is constructed.
 */
package com.elvorio.socialmediadownloader.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.image.ImageOptions;
import com.elvorio.socialmediadownloader.util.AppUtils;
import com.google.android.exoplayer2.ui.PlayerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerDispatcher;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.helper.ToroPlayerHelper;
import im.ene.toro.media.PlaybackInfo;

import im.ene.toro.widget.Container;
import im.ene.toro.widget.PressablePlayerSelector;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter Responsible for showing preview images and videos
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> paths;
    OnItemActionListener listener;
    /**
     * May be null; when present it becomes each video's control dispatcher, so play and pause from
     * the player controls go through the container's player selection.
     */
    PressablePlayerSelector container;
    LayoutInflater inflater;
    /**
     * Read only in the holder constructors, so changing it affects holders created afterwards;
     * existing holders keep their button visibility until they are recreated.
     */
    boolean selectionMode = false;

    public MediaAdapter(Context context, ArrayList<String> paths, PressablePlayerSelector container, OnItemActionListener listener) {
        this.paths = paths;
        this.listener = listener;
        this.container = container;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 are the values getItemViewType returns for image and video paths.
        if (viewType == 1) {
            return new ImageViewHolder(inflater.inflate(R.layout.adapter_media_image, parent, false));
        } else if (viewType == 2) {
            return new VideoViewHolder(inflater.inflate(R.layout.adapter_media_video, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            File file = new File(paths.get(position));
            // Only existing files are bound; for a missing file the holder's views are left
            // untouched.
            if (file.exists()) {
                // The holder's view type, not a second MIME check, picks the branch. For videos
                // only the Uri is stored here, and playback is set up later when Toro calls
                // initialize.
                if (holder.getItemViewType() == 1) {
                    ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                    Uri mediaUri = Uri.fromFile(file);
                    // Uri.decode undoes the percent-escaping that Uri.fromFile applies, so a space
                    // in the path appears again as a space in the string given to the image
                    // loader.
                    String imgUrl = Uri.decode(mediaUri.toString());
                    ImageLoader.getInstance().displayImage(imgUrl, imageViewHolder.preview, ImageOptions.buildDisplayOptions());
                } else if (holder.getItemViewType() == 2) {
                    ((VideoViewHolder) holder).setVideoUri(Uri.fromFile(file));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The MIME type is looked up per call. Image is tested before video, and any other type
        // falls back to the superclass value.
        if (AppUtils.getMimeType(paths.get(position)).toLowerCase().contains("image")) {
            return 1;
        } else if (AppUtils.getMimeType(paths.get(position)).toLowerCase().contains("video")) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Only the flag is stored; nothing is rebound here.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        this.selectionMode = isSelectionMode;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView preview;
        LinearLayout shareButton, downloadButton, deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            preview = (AppCompatImageView) itemView.findViewById(R.id.imgPreviewImage);
            shareButton = (LinearLayout) itemView.findViewById(R.id.llShare);
            downloadButton = (LinearLayout) itemView.findViewById(R.id.llDownload);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.llDelete);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows insertions and removals.
                    // It can be RecyclerView.NO_POSITION (-1) while the item is being removed, and
                    // that value is passed on unchanged.
                    listener.onShare(getAdapterPosition());
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownload(getAdapterPosition());
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(getAdapterPosition());
                }
            });

            // Download is offered in selection mode and delete otherwise, never both at once.
            if (selectionMode) {
                downloadButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ViewHolder for video content which plays video files
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {

        PlayerView playerView;
        LinearLayout shareButton, downloadButton, deleteButton;
        /**
         * Stored by onBindViewHolder and consumed only when a new player is built in initialize.
         */
        private Uri videoUri;
        /**
         * Null until initialize runs and again after release; play, pause and the status methods
         * check for null.
         */
        ToroPlayerHelper player;

        public VideoViewHolder(View itemView) {
            super(itemView);
            playerView = (PlayerView) itemView.findViewById(R.id.player);
            // Without a container the PlayerView keeps its default control dispatcher.
            if (container != null) {
                playerView.setControlDispatcher(new ExoPlayerDispatcher(container, this));
            }

            shareButton = (LinearLayout) itemView.findViewById(R.id.llShare);
            downloadButton = (LinearLayout) itemView.findViewById(R.id.llDownload);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.llDelete);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShare(getAdapterPosition());
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownload(getAdapterPosition());
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(getAdapterPosition());
                }
            });

            if (selectionMode) {
                downloadButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Releases the player and clears the reference, so the next call to initialize(container,
         * playbackInfo) builds a fresh one.
         */
        @Override
        public void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }

        void setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
        }

        @Override
        public void initialize(Container container, PlaybackInfo playbackInfo) {
            // The player is created lazily from the current videoUri. A later setVideoUri does not
            // reach an existing player until it has been released through release().
            if (player == null) {
                player = new ExoPlayerViewHelper(this, videoUri);
            }
            // Called on every initialize, so the playback info the container passes in is applied
            // even when the player already exists.
            player.initialize(container, playbackInfo);
        }

        @Override
        public View getPlayerView() {
            return playerView;
        }

        @Override
        public boolean wantsToPlay() {
            // The video wants to play only while at least 85 percent of the item is visible inside
            // its parent.
            return (ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85);
        }

        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Without a player the container receives a new default PlaybackInfo instead of null.
            return player != null ? player.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public int getPlayerOrder() {
            // The order is the adapter position, so the container ranks candidate players by their
            // place in the list.
            return getAdapterPosition();
        }

        @Override
        public boolean isPlaying() {
            // Reports false when no player exists.
            return player != null && player.isPlaying();
        }

        @Override
        public void pause() {
            // Pause and play do nothing until initialize has created a player.
            if (player != null) player.pause();
        }

        @Override
        public void play() {
            if (player != null) player.play();
        }
    }

    /**
     * Each index is an adapter position into paths and may be RecyclerView.NO_POSITION if a click
     * lands while the item is being removed.
     */
    public interface OnItemActionListener {
        void onShare(int index);

        void onDownload(int index);

        void onDelete(int index);
    }


}
