// Stand-in for the card library's card, written from the calls of ForumAccountFragment.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A card: a header and whatever a subclass adds below it. */
public class b_2 {
    private final Context context;
    protected i header;
    private boolean shadow = true;

    public b_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }

    /** Whether the card casts a shadow. */
    public void a(boolean shadow) {
        this.shadow = shadow;
    }

    /** Fills the card's view: the inflated header, filled by the header's hook. */
    public void fill(ViewGroup view) {
        view.setElevation(shadow ? 8 : 0);
        if (header != null) {
            View headerView = LayoutInflater.from(view.getContext()).inflate(header.layout, view, false);
            header.a(headerView);
            view.addView(headerView);
        }
    }
}
