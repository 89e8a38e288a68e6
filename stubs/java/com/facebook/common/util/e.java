// Stand-in for the image library's Uri helper, written from the calls of ForumAccountFragment.
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    private e() {
    }

    /** The res: Uri of a drawable resource id. */
    public static Uri a(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }
}
