/*
 * Holds one menu entry as a label string, a switch flag and an int drawable value, each read and
 * written through a plain getter and setter. A new instance starts with null, false and 0.
 */
package com.renralia.hrmwbkslite.model;

public class AppMenuModel {

    private String buttonName;
    private boolean isSwitchButton;
    private int drawable;

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public boolean isSwitchButton() {
        return isSwitchButton;
    }

    public void setSwitchButton(boolean switchButton) {
        isSwitchButton = switchButton;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
