/*
 * Store contract for an in-store review prompt, the store details page and product lookup.
 * DefaultStorePlugin only logs an error for each of these.
 */
package com.drataro.core.plugin;

import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.core.base.IBasePlugin;

import java.util.List;

public interface IStorePlugin extends IBasePlugin {

    /***
     * 商店评分弹窗
     */
    void showStoreReview(StatusCallback pStatusCallback);

    /**
     * 商店详情评分
     */
    void showStoreDetails(StatusCallback pStatusCallback);

    /**
     * 获取商店商品信息
     * @param pProductIds 产品id
     * @param pResultCallback 商店商品集合
     */
    void getProductDetailsList(String pProductIds, ResultCallback<List<WallePayInfo>> pResultCallback);
}
