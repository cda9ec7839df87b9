package com.zc.molihealth.ui.view;

import com.zc.molihealth.ui.bean.MoliTaskBean;

/**
 * 监测Task的运行状态
 */

public interface TaskStatusCallback {
    /**
     * Task完成
     * @param message   信息
     * @param msg       任务
     */
    void onTaskDone(Object message,MoliTaskBean msg);


    /**
     * 监测Task的状态同步
     * @param isRun     是否在运行
     */
    void onTaskToggled(boolean isRun);


    /**
     * Task异常相关错误信息
     * @param code 错误码
     * @param title 标题
     * @param error 错误
     */
    void onTaskError(int code, String title, String error);

}
