/*
 * Mutable holder for one blood pressure reading: systolic, diastolic and pulse as shorts, plus a
 * timestamp, an index and valid and flagged markers. Values are set and read through plain
 * accessors with no range or consistency checks, so the fields stay at false or 0 until they are
 * set.
 */
package com.zc.molihealth.omron.HEM7011T;

public class MeasurementRecord {
    private boolean valid;// 是否有效结果
    private boolean flagged;
    private int index;
    private short systolic; // 收缩压
    private short diastolic; // 舒张压
    private short pulse; // 脉搏
    private long timestamp; // 时间戳

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public short getPulse() {
        return pulse;
    }

    public void setPulse(short pulse) {
        this.pulse = pulse;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public short getSystolic() {
        return systolic;
    }

    public void setSystolic(short systolic) {
        this.systolic = systolic;
    }

    public short getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(short diastolic) {
        this.diastolic = diastolic;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

}
