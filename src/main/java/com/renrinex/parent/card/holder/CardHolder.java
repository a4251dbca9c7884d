/*
 * Holds one row's card type, which stays -1 until set and decides the row layout in CardAdapter.
 */
package com.renrinex.parent.card.holder;

public class CardHolder {

    private int CardType = -1;

    public int getCardType() {
        return CardType;
    }

    public void setCardType(int cardType) {
        CardType = cardType;
    }
}
