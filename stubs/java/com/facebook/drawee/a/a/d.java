// Stand-in for the image library's controller builder, written from the calls of ForumAccountFragment.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/** Builds the controller that shows the image of a request. */
public final class d extends com.facebook.drawee.c.b_2 {
    private Uri request;

    public d a(Uri request) {
        this.request = request;
        return this;
    }

    /** The controller that the new one replaces; a view shows only its latest one. */
    public d a(SimpleDraweeView.Controller oldController) {
        return this;
    }

    public SimpleDraweeView.Controller c() {
        return new SimpleDraweeView.Controller(request);
    }
}
