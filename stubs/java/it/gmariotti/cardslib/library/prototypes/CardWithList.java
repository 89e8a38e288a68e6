// Stand-in for the card library's list card, written from the calls of ForumAccountFragment.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * A card with a list of rows, each drawn from the layout getChildLayoutId() and filled by
 * setupChildView(row, view).
 */
public abstract class CardWithList extends Card {
    private List<ListObject> rows = new ArrayList<>();

    public CardWithList(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract CardHeader initCardHeader();

    /** Sets the card's options. */
    protected abstract void initCard();

    /** The rows. */
    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(ListObject row, View view);

    /** The row layout. */
    public abstract int getChildLayoutId();

    /** Sets the card up: the header, the options, then the rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    @Override
    public void fill(ViewGroup view) {
        super.fill(view);
        for (final ListObject row : rows) {
            View rowView = setupChildView(row, LayoutInflater.from(view.getContext()).inflate(getChildLayoutId(), view, false));
            rowView.setOnClickListener(v -> {
                if (row.listener != null) {
                    row.listener.onItemClick(row);
                }
            });
            view.addView(rowView);
        }
    }

    /** A row. */
    public static class ListObject {
        OnItemClickListener listener;
    }

    /** A row of a card, which a click on it hands to its listener. */
    public static class DefaultListObject extends ListObject {
        /**
         * The card passed in is ignored here.
         */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    /** The click listener of a row. */
    public interface OnItemClickListener {
        /**
         * Cardslib's listener also gets the list view, the clicked view and the position, but this
         * stub passes only the row.
         */
        void onItemClick(ListObject row);
    }
}
