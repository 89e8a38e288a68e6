// Stand-in for the card library's card header, written from the calls of ForumAccountFragment.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card header, drawn from a layout. */
public class i {
    final int layout;
    /** The title. */
    protected String A;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public void a(String title) {
        A = title;
    }

    /** The hook that fills the inflated header view. */
    public void a(View view) {
    }
}
