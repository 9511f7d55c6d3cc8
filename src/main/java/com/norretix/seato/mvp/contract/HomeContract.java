/*
 * Groups the home-section view callbacks, each binding BaseView's loading and error hooks to an
 * HttpCallback of one payload type, with results delivered through onSuccess or onFailure. Since
 * the payload types differ, a single class cannot implement two of these views whose payload types
 * are not the same.
 */
package com.norretix.seato.mvp.contract;

import com.norretix.seato.mvp.base.BaseView;
import com.norretix.seato.mvp.base.HttpCallback;
import com.norretix.seato.mvp.model.entity.AreaEntity;
import com.norretix.seato.mvp.model.entity.BankEntity;
import com.norretix.seato.mvp.model.entity.BannerEntity;
import com.norretix.seato.mvp.model.entity.CategoryEntity;
import com.norretix.seato.mvp.model.entity.CircleEntity;
import com.norretix.seato.mvp.model.entity.ListEntity;
import com.norretix.seato.mvp.model.entity.NearByPortEntity;
import com.norretix.seato.mvp.model.entity.NewYearRedPackageBean;
import com.norretix.seato.mvp.model.entity.PortEntity;
import com.norretix.seato.mvp.model.entity.UploadEntity;
import com.norretix.seato.mvp.model.entity.VersionEntity;

import java.util.List;

/**
 * @function 接口层
 */

public interface HomeContract {

    /**
     * NearByPortView gets one NearByPortEntity, while PortListView below gets its ports wrapped in
     * a ListEntity.
     */
    interface NearByPortView extends BaseView, HttpCallback<NearByPortEntity> {
    }

    interface PortListView extends BaseView, HttpCallback<ListEntity<PortEntity>> {
    }

    interface AreaListView extends BaseView, HttpCallback<ListEntity<AreaEntity>> {
    }

    /**
     * HomeBannerView and BannerView both take a bare List of BannerEntity, so a class implementing
     * both receives either result in the same onSuccess.
     */
    interface HomeBannerView extends BaseView, HttpCallback<List<BannerEntity>> {
    }

    interface BannerView extends BaseView, HttpCallback<List<BannerEntity>> {
    }

    interface CircleListView extends BaseView, HttpCallback<ListEntity<CircleEntity>> {
    }

    interface CategoryListView extends BaseView, HttpCallback<ListEntity<CategoryEntity>> {
    }

    interface UploadView extends BaseView, HttpCallback<UploadEntity> {
    }

    interface VersionView extends BaseView, HttpCallback<VersionEntity> {
    }

    interface BankListView extends BaseView, HttpCallback<ListEntity<BankEntity>> {
    }
    interface NewYearRedPackageView extends BaseView, HttpCallback<NewYearRedPackageBean> {
    }


}
