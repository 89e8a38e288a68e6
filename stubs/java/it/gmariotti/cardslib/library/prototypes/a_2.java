// Stand-in for the card library's list card, written from the calls of ForumAccountFragment.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.ArrayList;
import java.util.List;

/** A card with a list of rows, each drawn from the layout d() and filled by a(row, view). */
public abstract class a_2 extends b_2 {
    private List<c> rows = new ArrayList<>();

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** Sets the card's options. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c> c();

    public abstract View a(c row, View view);

    /** The row layout. */
    public abstract int d();

    /** Sets the card up: the header, the options, then the rows. */
    public void A() {
        header = a();
        b();
        rows = c();
    }

    @Override
    public void fill(ViewGroup view) {
        super.fill(view);
        for (final c row : rows) {
            View rowView = a(row, LayoutInflater.from(view.getContext()).inflate(d(), view, false));
            rowView.setOnClickListener(v -> {
                if (row.listener != null) {
                    row.listener.a(row);
                }
            });
            view.addView(rowView);
        }
    }

    /** A row. */
    public static class c {
        d listener;
    }

    /** A row of a card, which a click on it hands to its listener. */
    public static class a_3 extends c {
        public a_3(b_2 card) {
        }

        public void a(d listener) {
            this.listener = listener;
        }
    }

    /** The click listener of a row. */
    public interface d {
        void a(c row);
    }
}
