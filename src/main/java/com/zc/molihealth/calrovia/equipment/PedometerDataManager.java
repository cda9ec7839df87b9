/*
 * Stores pedometer readings in local tables through StepCounterManager and reads them back by day.
 * Each save method copies a device bean into its own persisted bean and writes it, then calls
 * deleteExpiredData with -5 and the matching table type, so each table is pruned right after a
 * write. queryRecord reads the same tables by date. For sleep it gathers a time window and passes
 * the joined hex data to the native LSSleepAnalyze, whose library is loaded when the class
 * initialises. Step totals live in a separate StepRecord table: saveDailySteps writes it,
 * getTodaySteps and uploadSteps read it, and all three treat the last row as the latest day.
 */
package com.zc.molihealth.calrovia.equipment;

import android.content.Context;

import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerHeartRateStatisticsData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerOxygen;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.zc.molihealth.base.stepcounter.bean.StepRecord;
import com.zc.molihealth.base.stepcounter.db.StepCounterManager;
import com.zc.molihealth.calrovia.equipment.bean.MoliHeartRate;
import com.zc.molihealth.calrovia.equipment.bean.MoliHeartRateStatisticsData;
import com.zc.molihealth.calrovia.equipment.bean.MoliPedometer;
import com.zc.molihealth.calrovia.equipment.bean.MoliPedometerInfo;
import com.zc.molihealth.calrovia.equipment.bean.MoliSleepAnalyzeResult;
import com.zc.molihealth.calrovia.equipment.bean.MoliSleepData;
import com.zc.molihealth.ui.presenter.StepDataCallback;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.UserUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 计步数据管理工具类，提供健康数据保存到数据库
 */
public class PedometerDataManager {

    /**
     * Created lazily by getInstance and null until then, so getExistingInstance can return null.
     */
    private static PedometerDataManager instance = null;
    /**
     * Used by clearHealthData to open the database; uploadSteps uses its own context parameter
     * instead. For the shared instance this is the context from the first getInstance call, and
     * later arguments are ignored.
     */
    private Context context;

    public PedometerDataManager(Context context) {
        this.context = context;
    }

    static {
        // Runs when the class is initialised, before analyzeSleep can create an LSSleepAnalyze; if
        // the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialise.
        System.loadLibrary("LSSleepAnalyze");
    }

    /**
     * Only opens the database named "healthData" with the stored context; no rows are deleted
     * here.
     */
    public void clearHealthData() {
        StepCounterManager.openDatabase(context,"healthData");
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context argument matters
     * only on the call that creates it.
     */
    public static synchronized PedometerDataManager getInstance(Context context) {
        if (instance == null)
            instance = new PedometerDataManager(context);
        return instance;
    }

    /**
     * Creates nothing; returns null if getInstance has not run yet.
     */
    public static PedometerDataManager getExistingInstance() {
        return instance;
    }


    /**
     * Takes seconds since the epoch and multiplies by 1000 for Date, formatting in the default
     * time zone; e.g. utc 60 gives the epoch moment plus one minute. A new SimpleDateFormat is
     * built per call.
     */
    public static String formatTime(long utc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date(utc * 1000);
        String sDateTime = sdf.format(dt);
        return sDateTime;
    }

    /**
     * 查询当日记录表中已有的数据
     *
     * @return 计步总数
     */
    public int getTodaySteps() {

        int steps = 0;

        // The last row is taken as the most recent day, which relies on rows coming back in
        // insertion order as saveDailySteps appends them.
        List<StepRecord> stepRecordList = StepCounterManager.queryAll(StepRecord.class);

        if (stepRecordList.size() >= 1) {

            String date = stepRecordList.get(stepRecordList.size() - 1).getDate();
            // The first ten characters are the day part compared with DateUtils.getTodayDate; a
            // shorter date string throws StringIndexOutOfBoundsException.
            date = date.substring(0, 10);
            String nowTime = DateUtils.getTodayDate();


            if (date.equals(nowTime)) {
                if (stepRecordList.get(stepRecordList.size() - 1).getSteps() != null && stepRecordList.get(stepRecordList.size() - 1).getSteps().length() > 0) {
                    String stepts = stepRecordList.get(stepRecordList.size() - 1).getSteps();
                    // Steps are stored as text, so a non-numeric value throws
                    // NumberFormatException; a null or empty value leaves the result at 0.
                    steps = Integer.parseInt(stepts);
                }
            }
        }
        return steps;
    }

    /**
     * 返回当日记录的步数并传送昨日的数据
     *
     * @param context    Context
     * @param isSync     同步回调
     * @return 当天的计步总数
     */
    public int uploadSteps(Context context, StepDataCallback isSync) {

        int steps = 0;

        // Reads the last row the same way as getTodaySteps, but also pushes a past total through
        // the callback.
        List<StepRecord> stepRecordList = StepCounterManager.queryAll(StepRecord.class);

        if (stepRecordList.size() >= 1) {

            StepRecord stepRecord = stepRecordList.get(stepRecordList.size() - 1);
            if (stepRecord != null) {
                //当前步数记录是今日的
                if (stepRecord.getDate().substring(0, 10).equals(DateUtils.getTodayDate())) {
                    if (stepRecord.getSteps() != null && stepRecord.getSteps().length() > 0) {
                        String stepts = stepRecord.getSteps();
                        steps = Integer.parseInt(stepts);
                    }

                    //倒数第二条为昨日记录，上传昨日步数
                    if (stepRecordList.size() >= 2) {

                        // The row before today's is sent with its own stored date; it is simply
                        // the preceding row, so if a day has no row the upload carries an older
                        // date.
                        StepRecord yesterdyStepRecord = stepRecordList.get(stepRecordList.size() - 2);
                        if (yesterdyStepRecord.getSteps() != null && yesterdyStepRecord.getSteps().length() > 0) {
                            String yesterdaySteps = yesterdyStepRecord.getSteps();
                            isSync.uploadSport(Integer.parseInt(yesterdaySteps), "android", 3, yesterdyStepRecord.getDate());
                        }
                    }
                } else {
                    //最后一条记录不是今日的，且来源不是"1"时上传该记录
                    if (stepRecord.getSteps() != null && stepRecord.getSteps().length() > 0 && UserUtils.getUser(context).getSource() != null && !UserUtils.getUser(context).getSource().equals("1")) {
                        // With no row for today, the last row is uploaded instead and 0 is
                        // returned, but only when the user's source is non-null and differs from
                        // "1".
                        isSync.uploadSport(Integer.parseInt(stepRecord.getSteps()), "android", 3, stepRecord.getDate());

                    }

                }

            }

        }
        // Today's steps, or 0 if the last row belongs to another day or holds no steps.
        return steps;
    }

    /**
     * 保存当天的步数数据，没有今天的记录则新增一条
     *
     * @param steps    步数
     * @param maxSteps 极值
     */
    public static void saveDailySteps(int steps, int maxSteps) {
        // Today's row is found by looking only at the last row: an empty table or a last row from
        // another day gets a new row, and a last row from today is overwritten.
        List<StepRecord> stepRecordList = StepCounterManager.queryAll(StepRecord.class);
        if (stepRecordList.size() == 0 || (stepRecordList.isEmpty())) {

            StepRecord rd = new StepRecord();
            rd.setSteps(steps + "");
            rd.setDate(DateUtils.getNowTime());
            rd.setMaxSteps(maxSteps + "");
            StepCounterManager.save(rd);

        } else {
            //数据既有,表中最后一条记录对应得日期是不是今日
            if (stepRecordList.size() >= 1) {

                String date = stepRecordList.get(stepRecordList.size() - 1).getDate();
                date = date.substring(0, 10);
                String nowTime = DateUtils.getTodayDate();


                // Updates today's row in place and refreshes its date to the current time, so the
                // date column holds the time of the latest save.
                if (date.equals(nowTime)) {
                    StepRecord rd = stepRecordList.get(stepRecordList.size() - 1);
                    rd.setSteps(steps + "");
                    rd.setDate(DateUtils.getNowTime());
                    // rd's steps were just set to steps, so maxSteps is stored only when it
                    // exceeds the new count. For example, steps 5000 with maxSteps 8000 stores
                    // "8000", while steps 9000 with maxSteps 8000 keeps the earlier value.
                    if (Integer.parseInt(rd.getSteps()) < maxSteps)
                        rd.setMaxSteps(maxSteps + "");
                    StepCounterManager.update(rd);

                } else {
                    // The last row is from an earlier day, so a fresh row starts today with both
                    // values as given.
                    StepRecord rd = new StepRecord();
                    rd.setSteps(steps + "");
                    rd.setDate(DateUtils.getNowTime());
                    rd.setMaxSteps(maxSteps + "");
                    StepCounterManager.save(rd);

                }
            }

        }
    }

    /**
     * 保存计步信息到数据库
     *
     * @param pedometerInfo 计步器信息
     */
    public void savePedometerInfo(PedometerInfo pedometerInfo) {
        // A null argument writes nothing.
        if (pedometerInfo != null) {
            MoliPedometerInfo moliPedometerInfo = new MoliPedometerInfo();
            moliPedometerInfo.setMacAddress(pedometerInfo.getMacAddress());
            moliPedometerInfo.setModelNumber(pedometerInfo.getModelNumber());
            moliPedometerInfo.setCurrentTimeZone(pedometerInfo.getCurrentTimeZone());
            moliPedometerInfo.setDisableDetectionEndTime(pedometerInfo.getDisableDetectionEndTime());
            moliPedometerInfo.setEnableHeartRateDetection(pedometerInfo.isEnableHeartRateDetection());
            moliPedometerInfo.setDisableDetectionStartTime(pedometerInfo.getDisableDetectionStartTime());
            moliPedometerInfo.setHardwareVersion(pedometerInfo.getHardwareVersion());
            moliPedometerInfo.setSoftwareVersion(pedometerInfo.getSoftwareVersion());
            StepCounterManager.save(moliPedometerInfo);
        }
    }

    /**
     * 保存计步数据到数据库
     *
     * @param list 列表
     */
    public void savePedometerData(List<PedometerData> list) {
        // Logs before the null check, so null or empty input is still printed.
        JsonUtils.printJson(list);

        if (list != null && list.size() > 0) {
            List<MoliPedometer> moliPedometerList = new ArrayList<>();
            for (PedometerData data : list) {
                MoliPedometer moliPedometer = new MoliPedometer();
                moliPedometer.setDeviceId(data.getDeviceId());
                moliPedometer.setBroadcastId(data.getBroadcastId());
                moliPedometer.setBattery(data.getBattery());
                moliPedometer.setBatteryVoltage(data.getBatteryVoltage());
                moliPedometer.setCalories(data.getCalories());
                moliPedometer.setExerciseTime(data.getExerciseTime());
                moliPedometer.setExamount(data.getExamount());
                moliPedometer.setIntensityLevel(data.getIntensityLevel());
                moliPedometer.setMeasureTime(data.getMeasureTime());
                // The measure time is also kept as a date-time string, which queryRecord matches
                // with LIKE and deleteExpiredData compares against a cutoff day followed by
                // 00:00:00.
                moliPedometer.setDate(DateUtils.formatDateTime(data.getMeasureTime()));
                moliPedometer.setRunSteps(data.getRunSteps());
                moliPedometer.setSleepStatus(data.getSleepStatus());
                moliPedometer.setUserNo(data.getUserNo());
                moliPedometer.setUtc(data.getUtc());
                moliPedometer.setWalkSteps(data.getWalkSteps());
                moliPedometer.setDistance(data.getDistance());
                moliPedometerList.add(moliPedometer);
            }
            // All converted rows are saved in one call after the loop, and pruning follows only
            // when the list was non-empty.
            StepCounterManager.save(moliPedometerList);

            deleteExpiredData(-5, 0);
        }
    }

    /**
     * 存入实体表
     *
     * @param pedometerHeartRateData 实体类
     */
    public void saveHeartRateData(PedometerHeartRateData pedometerHeartRateData) {
        if (pedometerHeartRateData != null) {
            JsonUtils.printJson(pedometerHeartRateData);
            MoliHeartRate moliHeartRate = new MoliHeartRate();
            moliHeartRate.setDeviceId(pedometerHeartRateData.getDeviceId());
            moliHeartRate.setBroadcastId(pedometerHeartRateData.getBroadcastId());
            moliHeartRate.setRemainCount(pedometerHeartRateData.getRemainCount());
            moliHeartRate.setSendingPeriod(pedometerHeartRateData.getSendingPeriod());
            moliHeartRate.setDeltaUtc(pedometerHeartRateData.getDeltaUtc());
            moliHeartRate.setUtc(pedometerHeartRateData.getUtc());
            moliHeartRate.setMeasureTime(pedometerHeartRateData.getMeasureTime());
            // The heart-rate date comes from DateUtils.formatDate rather than formatDateTime. This
            // matches queryRecord type 1, which looks rows up by exact day, and deleteExpiredData
            // type 1, which compares them with a bare day.
            moliHeartRate.setDate(DateUtils.formatDate(pedometerHeartRateData.getMeasureTime()));
            // Each rate is followed by an underscore, e.g. 72 and 75 become "72_75_", so strings
            // from later batches can be appended directly in saveHeartRate.
            String heartRates = "";
            for (Integer hr : pedometerHeartRateData.getHeartRates()) {
                heartRates += Integer.toString(hr) + "_";
            }
            moliHeartRate.setHeartRates(heartRates);
            // Goes through saveHeartRate, so a batch may be merged into an existing row rather
            // than saved as a new one.
            saveHeartRate(moliHeartRate);

            deleteExpiredData(-5, 1);
        }
    }

    /**
     * 保存睡眠数据入库
     *
     * @param pedometerSleepData 实体类
     */
    public void saveSleepData(PedometerSleepData pedometerSleepData) {
        if (pedometerSleepData != null) {
            JsonUtils.printJson(pedometerSleepData);
            MoliSleepData moliSleepData = new MoliSleepData();
            moliSleepData.setDeviceId(pedometerSleepData.getDeviceId());
            moliSleepData.setBroadcastId(pedometerSleepData.getBroadcastId());
            moliSleepData.setMeasureTime(pedometerSleepData.getMeasureTime());
            moliSleepData.setDate(DateUtils.formatDateTime(pedometerSleepData.getMeasureTime()));
            moliSleepData.setDeltaUtc(pedometerSleepData.getDeltaUtc());
            moliSleepData.setUtc(pedometerSleepData.getUtc());
            moliSleepData.setRemainCount(pedometerSleepData.getRemainCount());
            moliSleepData.setSendingPeriod(pedometerSleepData.getSendingPeriod());
            // Each sleep value becomes lowercase hex, and values below 16 get a leading zero so
            // they take two digits: 10 becomes "0a" and 200 becomes "c8". analyzeSleep later joins
            // these strings across rows.
            String sleepData = "";
            for (Integer sleep : pedometerSleepData.getSleeps()) {
                if (sleep < 16) {
                    sleepData += "0" + Integer.toHexString(sleep);
                } else
                    sleepData += Integer.toHexString(sleep);
            }
            moliSleepData.setSleepData(sleepData);
            StepCounterManager.save(moliSleepData);

            // Prunes sleep rows dated before the cutoff day after each save.
            deleteExpiredData(-5, 2);
        }
    }

    /**
     * 保存心率详细信息入库
     * @param pedometerHeartRateStatisticsData 实体类
     */
    public void saveHeartRateStatistics(PedometerHeartRateStatisticsData pedometerHeartRateStatisticsData) {
        if (pedometerHeartRateStatisticsData != null) {
            JsonUtils.printJson(pedometerHeartRateStatisticsData);
            MoliHeartRateStatisticsData moliHeartRateStatisticsData = new MoliHeartRateStatisticsData();
            moliHeartRateStatisticsData.setDeviceId(pedometerHeartRateStatisticsData.getDeviceId());
            moliHeartRateStatisticsData.setBroadcastId(pedometerHeartRateStatisticsData.getBroadcastId());
            moliHeartRateStatisticsData.setMeasureTime(pedometerHeartRateStatisticsData.getMeasureTime());
            moliHeartRateStatisticsData.setUtc(pedometerHeartRateStatisticsData.getUtc());
            moliHeartRateStatisticsData.setHeartRateRange1(pedometerHeartRateStatisticsData.getHeartRateRange1());
            moliHeartRateStatisticsData.setHeartRateRange2(pedometerHeartRateStatisticsData.getHeartRateRange2());
            moliHeartRateStatisticsData.setHeartRateRange3(pedometerHeartRateStatisticsData.getHeartRateRange3());
            // This date-time string is what queryRecord type 3 matches with LIKE and what
            // deleteExpiredData type 3 compares with the cutoff.
            moliHeartRateStatisticsData.setDate(DateUtils.formatDateTime(pedometerHeartRateStatisticsData.getMeasureTime()));
            StepCounterManager.save(moliHeartRateStatisticsData);

            deleteExpiredData(-5, 3);
        }
    }

    /**
     * @param swimmingData 实体类
     */
    public void onSwimmingData(SwimmingData swimmingData) {

    }

    /**
     * @param oxygenData 实体类
     */
    public void onOxygenData(PedometerOxygen oxygenData) {

    }

    /**
     * @param runningStatus 实体类
     */
    public void onRunningStatus(PedometerRunningStatus runningStatus) {

    }

    /**
     * @param runningData 实体类
     */
    public void onRunningCalorieData(PedometerRunningCalorieData runningData) {

    }

    /**
     * 保存心率对象
     *
     * @param moliHeartRate 实体类
     */
    public void saveHeartRate(MoliHeartRate moliHeartRate) {
        // Finds rows dated today, using the current time rather than moliHeartRate's own date; if
        // none exist, the object is saved as a new row.
        List<MoliHeartRate> stepRecordList = StepCounterManager.queryByColumn(MoliHeartRate.class, "date", new String[]{DateUtils.getNowTime().substring(0, 10)});
        if (stepRecordList.size() == 0 || (stepRecordList.isEmpty())) {
            StepCounterManager.save(moliHeartRate);
        } else {
            if (stepRecordList.size() >= 1) {
                // Appends the new underscore-terminated rates to the last of today's rows, e.g.
                // "72_75_" plus "80_" gives "72_75_80_". The whole queried list is passed to
                // update, though only its last element changed, and the other fields of
                // moliHeartRate are dropped in this branch.
                String heartRates = stepRecordList.get(stepRecordList.size() - 1).getHeartRates();
                heartRates += moliHeartRate.getHeartRates();
                stepRecordList.get(stepRecordList.size() - 1).setHeartRates(heartRates);
                StepCounterManager.update(stepRecordList);
            }
        }
    }

    /**
     * 从数据库中查询记录
     *
     * @param type      字段类型，0：计步表，1：心率表，2：睡眠表，3：心率详细表
     * @param condition 时间
     * @return 查询到的记录
     */
    public Object queryRecord(int type, String condition) {
        Object record = null;
        // condition must hold at least ten characters, and its first ten are taken as the day for
        // every type.
        String date = condition.substring(0, 10).trim();

        if (type == 0) {
            // A LIKE pattern with % on both sides matches any date string containing the day, so
            // the date-time strings from savePedometerData match; the last matching row is
            // returned.
            List<MoliPedometer> moliPedometerList = StepCounterManager.queryWhere(MoliPedometer.class, "date LIKE ?", new String[]{"%" + date + "%"});
            if (moliPedometerList != null && moliPedometerList.size() > 0)
                record = moliPedometerList.get(moliPedometerList.size() - 1);
        } else if (type == 1) {
            // Heart-rate dates are stored as bare days, so an exact column match is used.
            List<MoliHeartRate> moliHeartRateList = StepCounterManager.queryByColumn(MoliHeartRate.class, "date", new String[]{date});
            if (moliHeartRateList != null && moliHeartRateList.size() > 0)
                record = moliHeartRateList.get(moliHeartRateList.size() - 1);
        } else if (type == 2) {
            // The window runs from 18:00 on the day before condition's day to 14:00 on
            // condition's day. Unlike the other types, this returns a list of results or null.
            List<MoliSleepData> moliSleepDataList = StepCounterManager.queryWhere(MoliSleepData.class, "date BETWEEN ? AND ?", new String[]{previousDay(condition.substring(0, 10)) + " 18:00:00", condition.substring(0, 10) + " 14:00:00"});
            // analyzeSleep returns null for an empty window or when the native analysis yields
            // nothing.
            record = analyzeSleep(moliSleepDataList);
        } else if (type == 3) {
            // Uses the same LIKE matching as type 0, on the statistics table.
            List<MoliHeartRateStatisticsData> moliHeartRateStatisticsDataList = StepCounterManager.queryWhere(MoliHeartRateStatisticsData.class, "date LIKE ?", new String[]{"%" + date + "%"});
            if (moliHeartRateStatisticsDataList != null && moliHeartRateStatisticsDataList.size() > 0)
                record = moliHeartRateStatisticsDataList.get(moliHeartRateStatisticsDataList.size() - 1);
        }
        // Null for types other than 0 to 3 or when nothing matches; callers cast the result
        // according to type.
        return record;
    }

    /**
     * Subtracts one calendar day from a yyyy-MM-dd string, so the first of a month rolls back to
     * the last day of the previous month. If day does not parse, it falls back to the day before
     * today via DateUtils.getOffsetDateTime(-1).
     */
    private static String previousDay(String day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(day));
            c.add(Calendar.DAY_OF_MONTH, -1);
            return sdf.format(c.getTime());
        } catch (ParseException e) {
            return DateUtils.getOffsetDateTime(-1).substring(0, 10);
        }
    }

    /**
     * 删除过期的数据
     *
     * @param day  天数
     * @param type 类型：0：计步表，1：心率表，2：睡眠表，3：心率详细表
     */
    public void deleteExpiredData(int day, int type) {
        // The cutoff is the first ten characters of DateUtils.getOffsetDateTime(day); the save
        // methods pass -5. Rows with a date string that sorts below the cutoff are removed.
        String date = DateUtils.getOffsetDateTime(day).substring(0, 10);
        if (type == 0) {
            // Appending " 00:00:00" makes the cutoff comparable with date-time strings, so a row
            // timed at any point on the cutoff day is kept.
            StepCounterManager.deleteWhere(MoliPedometer.class, "date < ?", new String[]{date + " 00:00:00"});
        } else if (type == 1) {
            // Heart-rate dates are bare days, so the cutoff is compared without a time part.
            StepCounterManager.deleteWhere(MoliHeartRate.class, "date < ?", new String[]{date});
        } else if (type == 2) {
            StepCounterManager.deleteWhere(MoliSleepData.class, "date < ?", new String[]{date + " 00:00:00"});
        } else if (type == 3) {
            StepCounterManager.deleteWhere(MoliHeartRateStatisticsData.class, "date < ?", new String[]{date + " 00:00:00"});
        }
    }

    /**
     * 特征分析 calrovia
     *
     * @param moliSleepDataList 批量睡眠数据
     * @return 分析结果
     */
    public ArrayList<MoliSleepAnalyzeResult> analyzeSleep(List<MoliSleepData> moliSleepDataList) {
        ArrayList<MoliSleepAnalyzeResult> moliSleepAnalyzeResultList = null;
        // Null or empty input gives null, not an empty list.
        if (moliSleepDataList != null && moliSleepDataList.size() > 0) {
            // The rows' hex strings are joined in query order into one sequence, and the first
            // row's utc is passed as the start of the whole sequence.
            String sleepFractionTotal = "";
            for (MoliSleepData moliSleepData : moliSleepDataList) {
                sleepFractionTotal += moliSleepData.getSleepData();
            }

            LSSleepAnalyze sa = new LSSleepAnalyze();
            // The native analyser returns sleep and get-up times in epoch seconds, which
            // formatTime turns into strings.
            ArrayList<LSSleepAnalyzeResult> arrSleepResult = sa.sleepAnalyze(sleepFractionTotal, moliSleepDataList.get(0).getUtc(), 300, 8);
            // Results keep the analyser's order; each one is tagged with the first row's device
            // id, and the durations are stored as strings.
            if (arrSleepResult != null && arrSleepResult.size() > 0) {
                moliSleepAnalyzeResultList = new ArrayList<>();
                for (LSSleepAnalyzeResult result : arrSleepResult) {
                    MoliSleepAnalyzeResult moliSleepAnalyzeResult = new MoliSleepAnalyzeResult();
                    moliSleepAnalyzeResult.setDeviceId(moliSleepDataList.get(0).getDeviceId());
                    String sleepTime = formatTime(result.sleepTimeUTC);
                    String getupTime = formatTime(result.getupTimeUTC);
                    moliSleepAnalyzeResult.setSleepTimeStr(sleepTime);
                    moliSleepAnalyzeResult.setGetupTimeStr(getupTime);
                    moliSleepAnalyzeResult.setLightSleepTime(result.lightSleepTime + "");
                    moliSleepAnalyzeResult.setAwakeSleepTime(result.awakeSleepTime + "");
                    moliSleepAnalyzeResult.setDeepSleepTime(result.deepSleepTime + "");
                    moliSleepAnalyzeResultList.add(moliSleepAnalyzeResult);
                }
            }
        }
        return moliSleepAnalyzeResultList;
    }

    /**
     * 查询这一天的最大行走步数
     *
     * @param date 日期
     */
    public void queryMaxWalkSteps(String date) {
        date = date.substring(0, 10);
        List<MoliPedometer> moliPedometerList = StepCounterManager.queryByColumn(MoliPedometer.class, "walkSteps", new String[]{"(select max(walkSteps) from pedometer_table where date = ?)"});
        if (moliPedometerList != null && moliPedometerList.size() > 0) {

        }
    }

    public List<String> calculateHeartRateZones(String[] arrHeartRate, String birthday) {
        // Age falls back to 40 when outside 1 to 70; if DateUtils.getAge throws, the exception is
        // printed and age stays 0.
        int age = 0;
        try {
            age = DateUtils.getAge(birthday);
            if (age > 70 || age < 1)
                age = 40;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //计算三个脉率区间范围
        int hzLow = (220 - age) * 60;
        // The zone limits are 60%, 70% and 85% of 220 minus age, scaled by 100 so the comparisons
        // stay in integers; for age 40 they are 10800, 12600 and 15300.
        int hzMiddle = (220 - age) * 70;
        int hzHigh = (220 - age) * 85;

        //脉率计算
        int hcLowHz = 0, hcMiddleHz = 0, hcHighHz = 0;
        // Each rate is multiplied by 100 to match that scale, and each zone hit adds 5. With age
        // 40, rates of 110, 130 and 160 fall in the low, middle and high zones, and rates below
        // 108 are not counted. A non-numeric entry throws NumberFormatException.
        for (int i = 0; i < arrHeartRate.length - 1; i++) {
            int hr = Integer.parseInt(arrHeartRate[i]) * 100;//遍历每个值，计算脉率
            //与三个区间值进行比较，落入那个区间就加5
            if (hr >= hzLow && hr < hzMiddle) {
                hcLowHz += 5;
            } else if (hr >= hzMiddle && hr < hzHigh) {
                hcMiddleHz += 5;
            } else if (hr >= hzHigh) {
                hcHighHz += 5;
            }
        }//end for
        //热身、燃脂、心肺
        List<String> heartRateZoneList = new ArrayList<>();
        heartRateZoneList.add(hcLowHz + "");
        heartRateZoneList.add(hcMiddleHz + "");
        heartRateZoneList.add(hcHighHz + "");
        return heartRateZoneList;
    }
}
