/*
 * LiteOrm-annotated row of step_table: an auto-increment _id plus the date, the step count and
 * maxSteps, all kept as strings.
 */
package com.zc.molihealth.base.stepcounter.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 每日步数记录，一天一条
 */
@Table("step_table")
public class StepRecord {

    /**
     * Stored in column _id. A value of 0 before saving lets the database assign the id, and
     * StepCounterManager.save writes the new id back here.
     */
    @Column("_id")
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int id;

    /** 记录时间 yyyy-MM-dd HH:mm:ss，前 10 位为日期 */
    private String date;

    /**
     * Step counts are stored as TEXT, so readers have to parse them.
     */
    private String steps;

    private String maxSteps;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getMaxSteps() {
        return maxSteps;
    }

    public void setMaxSteps(String maxSteps) {
        this.maxSteps = maxSteps;
    }
}
