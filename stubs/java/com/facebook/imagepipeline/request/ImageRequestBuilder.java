// Stand-in for the image library's request builder, written from the calls of ForumAccountFragment.
package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Builds the request for an image: here, its Uri. */
public final class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public Uri a() {
        return uri;
    }
}
