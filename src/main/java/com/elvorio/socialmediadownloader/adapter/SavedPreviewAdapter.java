/*
 * Pages through saved files in a ViewPager, inflating one page per file with a preview image
 * loaded through Universal Image Loader. Files whose name suggests a video type also get a visible
 * play button. Share, play and delete buttons call an OnPreviewActionListener with the page's
 * position through SafeClickListener. Because getItemPosition always returns POSITION_NONE, every
 * data change notification destroys and rebuilds all pages, which keeps the positions captured by
 * the click listeners in step with the list.
 */
package com.elvorio.socialmediadownloader.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.image.ImageOptions;
import com.elvorio.socialmediadownloader.ui.SafeClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class SavedPreviewAdapter extends PagerAdapter {

    ArrayList<File> files;
    OnPreviewActionListener listener;
    LayoutInflater inflater;

    public SavedPreviewAdapter(Context context, ArrayList<File> files, OnPreviewActionListener listener) {
        this.files = files;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The type is guessed from the name alone, not the file contents; a name with no recognised
     * extension gives null and counts as not a video.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone makes the pager rebuild all pages after notifyDataSetChanged,
        // for example after a deleted file is removed from the list.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.adapter_saved_preview, container, false);

        ImageView preview = (ImageView) itemView.findViewById(R.id.imgPreviewImage);

        LinearLayout shareButton = (LinearLayout) itemView.findViewById(R.id.llShare);
        LinearLayout playButton = (LinearLayout) itemView.findViewById(R.id.llPlayVideo);
        LinearLayout deleteButton = (LinearLayout) itemView.findViewById(R.id.llDelete);

        Uri mediaUri = Uri.fromFile(files.get(position));
        String imgUrl = Uri.decode(mediaUri.toString());
        // The preview is loaded for videos as well; the play button is the only difference between
        // the two kinds.
        ImageLoader.getInstance().displayImage(imgUrl, preview, ImageOptions.buildDisplayOptions());
        if (isVideoFile(files.get(position).getAbsolutePath())) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }

        shareButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onShare(position);
            }
        });
        playButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onPlay(position);
            }
        });
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDelete(position);
            }
        });

        // The pager expects the page to be attached to the container here, and the same view is
        // returned as the page's key object.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view returned by instantiateItem, cast to LinearLayout, so the
        // page layout's root must be a LinearLayout or this cast fails.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by identity, since the key object is the page view itself.
        return view == object;
    }

    public interface OnPreviewActionListener {
        void onShare(int position);

        void onDelete(int position);

        void onPlay(int position);
    }
}
