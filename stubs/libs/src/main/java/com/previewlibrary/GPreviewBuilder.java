/*
 * Stand-in for the GPreview image preview library (not served): opens the preview screen on the
 * given images.
 */
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;

public final class GPreviewBuilder {

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    /** The preview screen: GPreviewActivity or a subclass declared in the manifest. */
    public GPreviewBuilder to(Class<? extends GPreviewActivity> activityClass) {
        intent.setClass(activity, activityClass);
        return this;
    }

    public <E extends IThumbViewInfo> GPreviewBuilder setSingleData(E image) {
        ArrayList<IThumbViewInfo> images = new ArrayList<>();
        images.add(image);
        intent.putParcelableArrayListExtra(GPreviewActivity.IMAGES, images);
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends BasePhotoFragment> fragmentClass) {
        intent.putExtra(GPreviewActivity.FRAGMENT, fragmentClass);
        return this;
    }

    /** True: a tap on the preview closes it. */
    public GPreviewBuilder setSingleFling(boolean singleFling) {
        intent.putExtra(GPreviewActivity.SINGLE_FLING, singleFling);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(GPreviewActivity.INDEX, index);
        return this;
    }

    /** Drag-down-to-close: the stand-in's pages have no such gesture, so false is what they do. */
    public GPreviewBuilder setDrag(boolean drag) {
        return this;
    }

    public void start() {
        // The system's default activity transition plays here, unlike the library, which turns it
        // off so its own zoom-in can show.
        activity.startActivity(intent);
    }
}
