/*
 * Holds one task entry of a plan as plain fields with getters and setters. Apart from the int
 * my_plan_id every value is kept as text, so no date or state parsing happens here.
 */
package com.zc.molihealth.ui.bean;

/**
 * @功能：[计划详情]
 */

public class MoliPlanTaskBean {
    /**
     * An int that reads 0 until set, while the string fields read null.
     */
    private int my_plan_id;//计划中心ID
    private String current;//当前步骤
    private String target_date;//目标
    private String task_day;//时间
    private String task_detail;//内容
    /**
     * Kept as a String, not an enum or int, so the class accepts any state text without checking
     * it.
     */
    private String task_state;//状态

    public String getTask_state() {
        return task_state;
    }

    public void setTask_state(String task_state) {
        this.task_state = task_state;
    }

    public int getMy_plan_id() {
        return my_plan_id;
    }

    public void setMy_plan_id(int my_plan_id) {
        this.my_plan_id = my_plan_id;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getTarget_date() {
        return target_date;
    }

    public void setTarget_date(String target_date) {
        this.target_date = target_date;
    }

    public String getTask_day() {
        return task_day;
    }

    public void setTask_day(String task_day) {
        this.task_day = task_day;
    }

    public String getTask_detail() {
        return task_detail;
    }

    public void setTask_detail(String task_detail) {
        this.task_detail = task_detail;
    }
}
