/*
 * Immutable holder: the label is fixed at construction and has no setter, so a button's text
 * changes only through a new instance.
 */
package com.renralia.hrmwbkslite.models2;

/**
 * Holds only the label of one profile grid button.
 */
public class GridButtonsContent {
    private final String buttonText;

    public GridButtonsContent(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }
}
