/*
 * Stand-in for the GPreview image preview library (not served): one preview page, the image fitted
 * to the screen with a progress view (loading) until the registered loader reports back.
 */
package com.previewlibrary.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class BasePhotoFragment extends Fragment {

    /** Shown while the image loads. */
    protected View loading;
    protected ImageView imageView;

    public static BasePhotoFragment getInstance(Class<? extends BasePhotoFragment> fragmentClass, IThumbViewInfo image, boolean singleFling) {
        BasePhotoFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        Bundle arguments = new Bundle();
        arguments.putParcelable("image", image);
        arguments.putBoolean("singleFling", singleFling);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // This is a plain ImageView with no pinch zoom or drag. The video address is never read,
        // whereas the library's page zooms and shows a play button for videos.
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(inflater.getContext());
        root.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (getArguments().getBoolean("singleFling")) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IThumbViewInfo image = getArguments().getParcelable("image");
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader == null || image == null) {
            loading.setVisibility(View.GONE);
            return;
        }
        MySimpleTarget target = new MySimpleTarget() {
            @Override
            public void onResourceReady() {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                loading.setVisibility(View.GONE);
                if (errorDrawable != null) {
                    imageView.setImageDrawable(errorDrawable);
                }
            }
        };
        if (image.getUrl().toLowerCase().endsWith(".gif")) {
            loader.displayGifImage(this, image.getUrl(), imageView, target);
        } else {
            loader.displayImage(this, image.getUrl(), imageView, target);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.onStop(this);
        }
    }
}
