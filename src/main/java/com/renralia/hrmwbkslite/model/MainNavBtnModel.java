/*
 * Pairs a card's text with an int for its image. Both can be set at construction or later, and the
 * empty constructor leaves the text null and the int 0.
 */
package com.renralia.hrmwbkslite.model;

public class MainNavBtnModel {
    private String cardText;
    private int cardImageView;

    public MainNavBtnModel(){

    }

    public MainNavBtnModel(String cardText, int cardImageView) {
        this.cardText = cardText;
        this.cardImageView = cardImageView;
    }

    public String getCardText() {
        return cardText;
    }

    public void setCardText(String cardText) {
        this.cardText = cardText;
    }

    public int getCardImageView() {
        return cardImageView;
    }

    public void setCardImageView(int cardImageView) {
        this.cardImageView = cardImageView;
    }
}
