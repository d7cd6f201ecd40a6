/*
 * Three callbacks: a positive action, a negative action, and a received text string.
 */
package com.renralia.hrmwbkslite.UtilityClass;

public interface DialogAction {

    void positiveAction();

    void negativeAction();

    void getTextInput(String textInput);

}
