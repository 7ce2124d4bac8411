/*
 * Builds Universal Image Loader display options: one placeholder drawable for loading, an empty
 * URI and failure, with memory and disk caching on and EXIF orientation taken into account.
 */
package com.elvorio.socialmediadownloader.image;

import com.elvorio.socialmediadownloader.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    public static DisplayImageOptions buildDisplayOptions() {
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.icon_place_holder);
        builder.showImageForEmptyUri(R.drawable.icon_place_holder);
        builder.showImageOnFail(R.drawable.icon_place_holder);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        return builder.build();
    }
}
