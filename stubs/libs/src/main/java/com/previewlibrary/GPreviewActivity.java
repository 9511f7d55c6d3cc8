/*
 * Stand-in for the GPreview image preview library (not served): a full-screen pager with one page
 * (BasePhotoFragment or the builder's subclass of it) per image, opened at the chosen index.
 */
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;

public class GPreviewActivity extends FragmentActivity {

    static final String IMAGES = "imagePaths";
    static final String FRAGMENT = "className";
    static final String SINGLE_FLING = "isSingleFling";
    static final String INDEX = "position";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<IThumbViewInfo> images = getIntent().getParcelableArrayListExtra(IMAGES);
        final Class<? extends BasePhotoFragment> fragmentClass = getIntent().hasExtra(FRAGMENT)
                ? (Class<? extends BasePhotoFragment>) getIntent().getSerializableExtra(FRAGMENT) : BasePhotoFragment.class;
        final boolean singleFling = getIntent().getBooleanExtra(SINGLE_FLING, false);
        // Pages open without the library's zoom transition from the thumbnail bounds and without
        // its dot or number page indicator.
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return BasePhotoFragment.getInstance(fragmentClass, images.get(position), singleFling);
            }

            @Override
            public int getCount() {
                return images == null ? 0 : images.size();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(INDEX, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.clearMemory(this);
        }
    }
}
