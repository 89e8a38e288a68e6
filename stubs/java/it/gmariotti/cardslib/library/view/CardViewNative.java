// Stand-in for the card library's card view, written from the calls of ForumAccountFragment.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

/** Shows one card: its header, then its rows. */
public class CardViewNative extends LinearLayout {
    private Card card;

    /**
     * Here the card view is a vertical LinearLayout, where cardslib's is a CardView.
     */
    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        card.fill(this);
    }

    /** Replaces the card shown with another. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
