// Stand-in for the card library's card header, written from the calls of ForumAccountFragment.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/** A card header, drawn from a layout. */
public class CardHeader {
    final int layout;
    /** The title. */
    protected String mTitle;

    public CardHeader(Context context, int layout) {
        this.layout = layout;
    }

    /**
     * Unlike cardslib's header, this stub never draws the stored title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /** The hook that fills the inflated header view. */
    public void setupInnerViewElements(View view) {
    }
}
