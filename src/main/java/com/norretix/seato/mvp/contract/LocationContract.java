package com.norretix.seato.mvp.contract;

import com.norretix.seato.mvp.base.BaseView;
import com.norretix.seato.mvp.base.HttpCallback;
import com.norretix.seato.mvp.model.entity.LastLocationEntity;

/**
 * @function 位置
 */

public interface LocationContract {

    /**
     * Cannot share an implementing class with LogView, whose payload type differs.
     */
    interface LastLocationView extends BaseView, HttpCallback<LastLocationEntity> {
    }

    interface LogView extends BaseView, HttpCallback<String> {
    }
}
