/*
 * Holds one button label as a string, which stays null until setButtonName assigns it.
 */
package com.renralia.hrmwbkslite.models2;

public class UserProfileGridButtonsModel {
    private String buttonName;

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }
}
