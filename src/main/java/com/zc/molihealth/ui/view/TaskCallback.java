package com.zc.molihealth.ui.view;

import com.zc.molihealth.ui.bean.MoliTaskBean;

/**
 * Task的回调
 */

public interface TaskCallback {
    /**
     * 通知服务器积分
     */
    void onTaskStatus(int type, String taskID, int duration);

    /**
     * 提示消息
     * @param message 消息内容
     * @param code    提示类型
     */
    void onTaskMessage(String message, int code);

    /**
     * 通用数据返回
     *
     * @param type     类型
     * @param content  数据：泛型
     * @param task     任务
     * @param coinType 币种
     */
    void onTaskResult(int type, Object content, MoliTaskBean task, int coinType);

    /**
     * @param isUpData 是否需要更新积分信息
     */
    void onTaskUpdate(int code, int isUpData, Object item);

    /**
     * 任务积分的错误
     * @param taskID        任务
     * @param code          错误码
     * @param error         提示
     */
    void showErrorInfo(int taskID, String code, String error);

    /**
     * Same role as BaseCallback.showProcess. This interface does not extend BaseCallback, so
     * implementations declare it here separately.
     */
    void showProcess(boolean isShow);


}
