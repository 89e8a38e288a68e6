// Stand-in for the card library's card, written from the calls of ForumAccountFragment.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A card: a header and whatever a subclass adds below it. */
public class Card {
    private final Context context;
    protected CardHeader header;
    private boolean shadow = true;

    /**
     * Carries only a header and a shadow flag; cardslib's Card also handles clicks, expanding and
     * swiping.
     */
    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Whether the card casts a shadow. */
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    /** Fills the card's view: the inflated header, filled by the header's hook. */
    public void fill(ViewGroup view) {
        view.setElevation(shadow ? 8 : 0);
        if (header != null) {
            View headerView = LayoutInflater.from(view.getContext()).inflate(header.layout, view, false);
            header.setupInnerViewElements(headerView);
            view.addView(headerView);
        }
    }
}
