/*
 * Stand-in for the image preview library (com.previewlibrary), which is not served here:
 * what an image shown in the preview offers.
 */
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {

    /** The image's address. */
    String getUrl();

    /** Where the thumbnail stands on screen, for the zoom animation. */
    Rect getBounds();

    /** A video's address, or empty for an image. */
    String getVideoUrl();
}
