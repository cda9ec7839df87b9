/*
 * Holds one row of the home screen list, which is either a title row or the latest reading of one
 * health item, with every measurement kept as a string. getMoliHealthDatas turns a server JSON
 * object into such rows. On each row, type marks a title row (2) or a data row (1), and data_type
 * names the item, from 0 for step up to 7 for mood. Each data row fills only the fields of its own
 * item and leaves the rest null. setData_name is the only setter that changes its input.
 */
package com.zc.molihealth.ui.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据
 */
public class MoliHealthData {
    //体温、心情
    private String temperature, happy, angry;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHappy() {
        return happy;
    }

    public void setHappy(String happy) {
        this.happy = happy;
    }

    public String getAngry() {
        return angry;
    }

    public void setAngry(String angry) {
        this.angry = angry;
    }
    /**
     * Filled from the progress key on the step and sport rows only; every other row leaves it
     * null.
     */
    private String progress;
    //进度
    public String getProgress() {
        return progress;
    }
    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * The three sleep times are copied as given from the first sleep entry, and nothing checks
     * that they agree with one another.
     */
    private String getuptime;
    private String gotobedtime;
    private String sleeptime;
    //睡眠信息
    public String getGetuptime() {
        return getuptime;
    }

    public void setGetuptime(String getuptime) {
        this.getuptime = getuptime;
    }

    public String getGotobedtime() {
        return gotobedtime;
    }

    public void setGotobedtime(String gotobedtime) {
        this.gotobedtime = gotobedtime;
    }

    public String getSleeptime() {
        return sleeptime;
    }

    public void setSleeptime(String sleeptime) {
        this.sleeptime = sleeptime;
    }

    //心情内容

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    //血压
    private String bp_sbp;//高压
    private String bp_dbp;//低压
    private String bp_pulse;//心率

    //血糖
    private String bloodglucose;

    public String getBp_sbp() {
        return bp_sbp;
    }

    public void setBp_sbp(String bp_sbp) {
        this.bp_sbp = bp_sbp;
    }

    public String getBp_dbp() {
        return bp_dbp;
    }

    public void setBp_dbp(String bp_dbp) {
        this.bp_dbp = bp_dbp;
    }

    public String getBp_pulse() {
        return bp_pulse;
    }

    public void setBp_pulse(String bp_pulse) {
        this.bp_pulse = bp_pulse;
    }

    public String getBloodglucose() {
        return bloodglucose;
    }

    public void setBloodglucose(String bloodglucose) {
        this.bloodglucose = bloodglucose;
    }

    //计步
    private String step;
    /**
     * On the weight, blood pressure, blood glucose, sleep and temperature rows this holds the
     * evaluation text, or the not-measured placeholder when the server sends none; the mood row
     * leaves it null.
     */
    private String status;
    /**
     * Step goal from the step or sport entry, kept as the raw string.
     */
    private String target;
    //体重
    private String weight;

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    //项名称
    private String data_name;
    /**
     * The key this comes from depends on the item: uploadtime for most rows, bp_measure_time for
     * the blood pressure and blood glucose rows.
     */
    private String data_time;

    //心情

    private String mood;

     //体重
    private String evaluation;

    //运动
    private String device_id;//设备
    private String kcal;//卡路里
    private String minite;//分钟
     private String sport_type;//运动类型

    public String getData_name() {
        return data_name;
    }

    public void setData_name(String data_name) {
        // A null name is stored as an empty string, so after this setter runs getData_name does
        // not return null; a fresh instance still returns null until then.
        if (data_name == null) this.data_name="";
        else this.data_name = data_name;
    }

    //itemtype  : 标题 2 , 普通数据 1
    //datatype : 检测类型 0:计步 1:体重2:血压
    private int type;
    /**
     * getMoliHealthDatas uses more values than the comment above lists: 3 blood glucose, 4 sport,
     * 5 sleep, 6 temperature and 7 mood; the title row also gets 7.
     */
    private int data_type;
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getData_type() {
        return data_type;
    }


    public void setData_type(int data_type) {
        this.data_type = data_type;
    }



    public String getData_time() {
        return data_time;
    }

    public void setData_time(String data_time) {
        this.data_time = data_time;
    }


    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getKcal() {
        return kcal;
    }

    public void setKcal(String kcal) {
        this.kcal = kcal;
    }

    public String getSport_type() {
        return sport_type;
    }

    public void setSport_type(String sport_type) {
        this.sport_type = sport_type;
    }

    public String getMinite() {
        return minite;
    }

    public void setMinite(String minite) {
        this.minite = minite;
    }


    /**
     * 解析首页各检测项目的最新数据，第一项为标题
     */
    public List<MoliHealthData> getMoliHealthDatas(JSONObject jsonObject) {
        // Builds the home list as one title row, then at most one row per item in the fixed order
        // step, weight, blood pressure, blood glucose, sport, sleep, temperature, mood. An item
        // whose array is absent or empty adds no row. Only the first element of each array is
        // read, and it is taken as the latest. Every row is a new instance, and this object's own
        // fields are left untouched.
        List<MoliHealthData> datas = new ArrayList<>();
        //添加项目：健康
        if (jsonObject == null) return datas;

        // The title row is added before any array is read, so a non-null input always yields at
        // least one row, even when every item is missing.
        MoliHealthData healthName = new MoliHealthData();
        healthName.setType(2);//健康标识
        healthName.setData_type(7);
       datas.add(healthName);//添加标题

        // Fastjson's getJSONArray returns null for an absent key, and the check below then adds no
        // row for that item.
        JSONArray step = jsonObject.getJSONArray("step");
        if (step != null && step.size() > 0) {
            JSONObject job = step.getJSONObject(0);//取第一个对象
            // getJSONObject(0) gives null when the first element is JSON null, so that case also
            // adds no row.
            if (job != null) {
                MoliHealthData data = new MoliHealthData();
                // Fields are copied as strings without checks; a key missing from the entry leaves
                // that field null.
                data.setStep(job.getString("step"));
                data.setTarget(job.getString("target"));
                data.setData_time(job.getString("uploadtime"));

                data.setDevice_id(job.getString("device_id"));
                data.setKcal(job.getString("kcal"));
                data.setSport_type(job.getString("sport_type"));
                data.setMinite(job.getString("minite"));
                data.setProgress(job.getString("progress"));

                data.setData_name("计步");
                data.setType(1);//标识内容
                data.setData_type(0);
               datas.add(data);
            }
        }
        JSONArray weight = jsonObject.getJSONArray("weight");
        if (weight != null && weight.size() > 0) {
            JSONObject job = weight.getJSONObject(0);//取第一个对象
            if (job != null) {
                MoliHealthData data = new MoliHealthData();
                 // A missing or empty evaluation falls back to the placeholder, so status on a
                 // weight row is never null or empty.
                 String status = job.getString("evaluation");
                if (status != null && status.length() > 0)
                    data.setStatus(status);
                else
                    data.setStatus("未测量");

                data.setWeight(job.getString("weight").toString());
                data.setData_time(job.getString("uploadtime"));

                data.setData_name("体重");
                data.setType(1);//标识内容
                data.setData_type(1);
                datas.add(data);
            }
        }

        JSONArray bloodpress = jsonObject.getJSONArray("bloodpress");
        if (bloodpress != null && bloodpress.size() > 0) {
            JSONObject job = bloodpress.getJSONObject(0);//取第一个对象
            if (job != null) {
                MoliHealthData data = new MoliHealthData();
                data.setBp_dbp(job.getString("bp_dbp").toString());
                data.setBp_sbp(job.getString("bp_sbp").toString());
                data.setBp_pulse(job.getString("bp_pulse").toString());

                // Only the blood pressure status is trimmed, so a value of spaces alone, such as "
                // ", becomes the placeholder here; the other items keep a blank string as it is.
                String status = job.getString("blood_status") == null ? null : job.getString("blood_status").trim();
                if (status != null && status.length() > 0)
                    data.setStatus(status);
                else
                    data.setStatus("未测量");

                data.setData_time(job.getString("bp_measure_time"));

                data.setData_name("血压");
                data.setType(1);//标识内容
                data.setData_type(2);
               datas.add(data);
            }
        }

        JSONArray bloodglucose = jsonObject.getJSONArray("bloodglucose");
        if (bloodglucose != null && bloodglucose.size() > 0) {
            JSONObject job = bloodglucose.getJSONObject(0);//取第一个对象
            if (job != null) {
                MoliHealthData data = new MoliHealthData();
                data.setBloodglucose(job.getString("bloodglucose").toString());

                // The same key is read again in the set call below, and both reads give the same
                // value.
                String status = job.getString("bglucose_status");
                if (status != null && status.length() > 0)
                    data.setStatus(job.getString("bglucose_status").toString());
                else
                    data.setStatus("未测量");

                data.setData_time(job.getString("bp_measure_time"));

                data.setData_name("血糖");
                data.setType(1);//标识内容
                data.setData_type(3);
               datas.add(data);
            }
        }
        // The sport row reads the same keys as the step row but gets its own name and data_type 4.
        JSONArray sport = jsonObject.getJSONArray("sport");
        if (sport != null && sport.size() > 0) {
            JSONObject job = sport.getJSONObject(0);//取第一个对象
            if (job != null) {
                MoliHealthData data = new MoliHealthData();
                data.setStep(job.getString("step").toString());
                data.setTarget(job.getString("target").toString());//目标
                data.setData_time(job.getString("uploadtime"));
                data.setDevice_id(job.getString("device_id").toString());
                data.setKcal(job.getString("kcal").toString());
                data.setSport_type(job.getString("sport_type"));
                data.setMinite(job.getString("minite"));
                data.setProgress(job.getString("progress"));//完成进度
                data.setData_name("运动");
                data.setType(1);//标识内容
                data.setData_type(4);
                datas.add(data);
            }
        }
        JSONArray sleep = jsonObject.getJSONArray("sleep");
        if (sleep != null && sleep.size() > 0) {
            JSONObject job = sleep.getJSONObject(0);//取第一个对象
            if (job != null) {
                MoliHealthData data = new MoliHealthData();
                // Sleep takes its status from the status key, with the same fallback as weight.
                String status = job.getString("status");

                if (status != null && status.length() > 0)
                    data.setStatus(status);
                else
                    data.setStatus("未测量");

                data.setData_time(job.getString("uploadtime"));

                data.setSleeptime(job.getString("sleeptime"));//睡眠时间
                data.setGetuptime(job.getString("getuptime"));//起床时间
                data.setGotobedtime(job.getString("gotobedtime"));//上床时间

                data.setData_name("睡眠");
                data.setType(1);//标识内容
                data.setData_type(5);
                datas.add(data);
            }
        }
        JSONArray heat = jsonObject.getJSONArray("heat");
        if (heat != null && heat.size() > 0) {
            JSONObject job = heat.getJSONObject(0);//取第一个对象
            if (job != null) {
                MoliHealthData data = new MoliHealthData();
                // Temperature also reads status from the status key; the reading itself is stored
                // in temperature, not in weight or step.
                String  status = job.getString("status");

                if (status != null && status.length() > 0)
                    data.setStatus(status);
                else
                    data.setStatus("未测量");
                
                data.setTemperature(job.getString("temperature").toString());

                data.setData_time(job.getString("uploadtime"));
                data.setData_name("体温");
                data.setType(1);//标识内容
                data.setData_type(6);
                datas.add(data);
            }
        }

        JSONArray mood = jsonObject.getJSONArray("mood");
        if (mood != null && mood.size() > 0) {
            JSONObject job = mood.getJSONObject(0);//取第一个对象
            if (job != null) {
                MoliHealthData data = new MoliHealthData();
                String status = job.getString("mood");

                // For mood the fallback text goes into mood, not status, so status stays null on
                // this row.
                if (status != null && status.length() > 0)
                    data.setMood(status);
                else
                    data.setMood("未测量");
                data.setAngry(job.getString("angry").toString());
                data.setHappy(job.getString("happy").toString());
                data.setData_time(job.getString("uploadtime"));
                data.setData_name("心情");
                data.setType(1);//标识内容
                data.setData_type(7);
                datas.add(data);
            }
        }

        // Rows are in insertion order with the title at index 0, and each item appears at most
        // once.
        return datas;

    }

}
