package com.elvorio.socialmediadownloader.image;

import com.elvorio.socialmediadownloader.R;

import f.d.a.b.c;

public class ImageOptions {

    /**
     * Same placeholder drawable is used for loading, empty and failed images.
     */
    public static c buildDisplayOptions() {
        final c.b builder = new c.b();
        builder.c(R.drawable.icon_place_holder);
        builder.a(R.drawable.icon_place_holder);
        builder.b(R.drawable.icon_place_holder);
        builder.a(true);
        builder.b(true);
        builder.c(true);
        return builder.a();
    }
}
