/*
 * Reports how many images are currently selected, as an int count.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface ContentManagementCallback {

    void selectedImagesCount(int count);
}
