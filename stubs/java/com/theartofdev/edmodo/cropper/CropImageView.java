// Stand-in for the Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper), which no registry
// serves here. Only the Guidelines value the app names; no crop view is shown (see CropImageActivity).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    /**
     * Only ON; the library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
