package com.zc.molihealth.ui.view;

import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;

import java.util.List;

/**
 * Repeats onSuccess, showErrorInfo and showProcess from BaseCallback without extending it, and
 * adds plan load, save and delete results.
 */
public interface PlanCallback {
    /**
     * 加载计划
     * @param planBeanList
     * @param msg
     */
    void onPlansLoaded(List<MoliPlanBean> planBeanList, MoliTaskBean msg);
    /**
     * 通用数据返回
     *
     * @param object 数据：泛型
     */
    void onSuccess(Object object);
    /**
     * 接口请求异常
     *
     * @param code  异常码
     * @param title 异常标题
     * @param error 异常描述
     */
    void showErrorInfo(int code, String title, String error);

    /**
     * 显示加载提示框
     *
     * @param isShow 是否显示
     */
    void showProcess(boolean isShow);

    /**
     * 计划更新回调
     * @param object
     */
    void onPlanSaved(Object object);


    /**
     * 计划删除回调
     * @param object
     */
    void onPlanDeleted(Object object);
}
