// Stand-in for the image library's image view, written from the calls of ForumAccountFragment.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the image of its controller: a res: Uri shows that drawable, an http(s) URL is downloaded
 * off the main thread and shown when it arrives, and any other Uri goes to setImageURI.
 */
public class SimpleDraweeView extends ImageView {
    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    public void setController(final Controller controller) {
        this.controller = controller;
        final Uri uri = controller.uri;
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            new Thread(() -> {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(() -> {
                        // A later controller wins over a late download.
                        if (this.controller == controller) {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.w("SimpleDraweeView", "can't load " + uri, e);
                }
            }).start();
        } else {
            setImageURI(uri);
        }
    }

    /** What a view shows: the Uri of one image. */
    public static final class Controller {
        public final Uri uri;

        public Controller(Uri uri) {
            this.uri = uri;
        }
    }
}
