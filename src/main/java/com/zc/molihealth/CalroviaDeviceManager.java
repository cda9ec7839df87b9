/*
 * Puts a vendor BLE manager and two Omron blood-pressure helpers behind one process-wide object.
 * startSearch scans for devices and passes each new device to the scan listener on the UI thread;
 * a timer ends the scan if nothing turns up. pairDevice either runs the vendor pairing handshake,
 * first writing the stored user and alarm settings to the device, or binds the device at once and
 * starts data reception. The receive callback then reports connection changes and pedometer
 * packets to the data listener. The search, pair and receive paths share the stored activity, the
 * listener fields and the vendor manager's status. release stops reception, saves the settings and
 * unregisters the Bluetooth receiver.
 */
package com.zc.molihealth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.PairCallback;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.calrovia.equipment.DeviceBindChecker;
import com.zc.molihealth.calrovia.equipment.DeviceBindTask;
import com.zc.molihealth.calrovia.equipment.bean.AlarmClockInfo;
import com.zc.molihealth.calrovia.equipment.bean.BleDeviceUserInfo;
import com.zc.molihealth.calrovia.equipment.bean.DeviceSettings;
import com.zc.molihealth.calrovia.equipment.bean.DistanceUnitType;
import com.zc.molihealth.calrovia.equipment.bean.GenderType;
import com.zc.molihealth.calrovia.equipment.bean.HourFormatType;
import com.zc.molihealth.calrovia.equipment.bean.PairedDeviceInfo;
import com.zc.molihealth.calrovia.equipment.bean.WeekStartType;
import com.zc.molihealth.calrovia.equipment.bean.WeightUnitType;
import com.zc.molihealth.omron.HEM7011T.BluetoothPairManager;
import com.zc.molihealth.omron.HEM7011T.BondListener;
import com.zc.molihealth.omron.HEM7011T.Hem7081Manager;
import com.zc.molihealth.omron.HEM7011T.SyncListener;
import com.zc.molihealth.ui.bean.MoliBlueToothBean;
import com.zc.molihealth.ui.bean.MoliOmronDataBean;
import com.zc.molihealth.ui.callback.BleDataListener;
import com.zc.molihealth.ui.callback.BleScanListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CalroviaDeviceManager {
    /**
     * Lazily created shared instance. Only the context from the first getInstance call is used.
     * peekInstance returns null until then.
     */
    private static CalroviaDeviceManager instance = null;
    private Context context;

	/**
	 * Reset to false by startSearch and set to true by the first non-null search result. The
	 * timeout task reads it to decide whether to end the scan.
	 */
	private boolean scanFound;
    /**
     * Set by startSearch. Every vendor callback posts its UI work through this activity, so while
     * it is null, search and pairing results are dropped.
     */
    private Activity activity;
    private BleScanListener scanView;
    private BleDataListener dataView;
    
    /**
     * Devices already passed to the scan listener during the current search. startSearch clears
     * it, and isDeviceListed checks it to hide repeats.
     */
    private ArrayList<LsDeviceInfo> scannedDevices;
    
    private LsDeviceInfo deviceInfo;
    /**
     * These name lists are matched case-insensitively by matchesAnyName and findDeviceByName.
     */
    private String[] mamboDeviceNames = new String[] { "Mambo", "Mambo Call", "Mambo HR" };
    private String[] mamboWatchNames = new String[] { "Mambo Watch" };
    private String[] scaleNames = new String[] { "LS_SCA16" };

    private BluetoothPairManager omronManager = null;
    private Hem7081Manager omronCollector = null;
    private MoliOmronDataBean omronDataBean = null;
    
    private LsBleManager bleManager;
    /**
     * Device types to search for. While null, getSearchDeviceTypes fills in a default set of six
     * types.
     */
    private List<DeviceType> deviceTypes;
    /**
     * Loaded again on each pairDevice call and written back by release. It stays null if release
     * runs before any pairing.
     */
    private DeviceSettings equipmentSettings;
    /**
     * Passed to the vendor search exactly as stored, so it is null unless setBroadcastType was
     * called.
     */
    private BroadcastType broadcastType;
 
    /**
     * Only one search timeout is kept. Arming a new one cancels the previous timer, and a search
     * result also cancels it.
     */
    private Timer searchTimer;
    /**
     * Set to true only when the vendor pairing handshake starts, and reset to false by
     * startSearch.
     */
    private boolean pairing;
    /**
     * Updated by the receive callback's connection-state events and passed on to the data
     * listener.
     */
    private boolean connected;

    public MoliOmronDataBean getOmronDataBean() {
		return omronDataBean;
	}

	public void setOmronDataBean(MoliOmronDataBean omronDataBean) {
		this.omronDataBean = omronDataBean;
	}

	/**
	 * Initializes the vendor manager and registers its Bluetooth broadcast receiver right away.
	 * The constructor is public, so building an object directly skips the shared instance and
	 * registers again.
	 */
	public CalroviaDeviceManager(Context context) {
        searchTimer = null;
        deviceTypes = null;
        broadcastType = null;

        pairing = false;
        connected = false;
        equipmentSettings = null;
        this.context = context;

        omronManager = BluetoothPairManager.getInstance(context);
        omronCollector = Hem7081Manager.getInstance(context);        
        bleManager = LsBleManager.getInstance();
        bleManager.initialize(context);
        bleManager.registerBluetoothBroadcastReceiver(context); 
    }
    
    public LsDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
    
    public void setDeviceInfo( LsDeviceInfo deviceInfo ) {
        this.deviceInfo = deviceInfo;
    }

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public List<DeviceType> getDeviceTypes() {
		return deviceTypes;
	}

	public void setDeviceTypes(List<DeviceType> deviceTypes) {
		this.deviceTypes = deviceTypes;
	}
    
    public BroadcastType getBroadcastType() {
    	return broadcastType;
    }
    
    public void setBroadcastType( BroadcastType broadcastType ) {
        this.broadcastType = broadcastType;
    }

	public String[] getMamboDeviceNames() {
		return mamboDeviceNames;
	}

	public void setMamboDeviceNames(String[] mamboDeviceNames) {
		this.mamboDeviceNames = mamboDeviceNames;
	}

	public String[] getMamboWatchNames() {
		return mamboWatchNames;
	}
	
	public String[] getScaleNames() {
		return scaleNames;
	}
	
	public void setScaleNames(String[] scaleNames) {
		this.scaleNames = scaleNames;
	}

	public void setMamboWatchNames(String[] mamboWatchNames) {
		this.mamboWatchNames = mamboWatchNames;
	}

	public void setScanView(BleScanListener scanView) {
		this.scanView = scanView;
	}
    
    public void setDataView( BleDataListener dataView ) {
        this.dataView = dataView;
    }
    
    /**
     * synchronized, so that two threads calling at once for the first time still create only one
     * instance.
     */
    public static synchronized CalroviaDeviceManager getInstance(Context context)
    {
        if ( instance == null )
        {
            instance = new CalroviaDeviceManager(context);
        }
        
        return instance;
    }
    
    public static CalroviaDeviceManager peekInstance()
    {
        return instance;
    }

    /**
     * Uses the application context, which is only consulted if no instance exists yet.
     */
    public static CalroviaDeviceManager getInstance()
    {
        return getInstance(AppContext.getAppContext());
    }
    
    /**
     * Reads the stored settings, using the class name as the key. If nothing is stored, it uses a
     * fresh DeviceSettings, so the apply methods always get an object, though its user info or
     * alarm may still be null.
     */
    private void loadEquipmentSettings()
    {
        equipmentSettings = DeviceBindChecker.readSettings(context, DeviceSettings.class.getName());
        if ( equipmentSettings == null )
        {
        	equipmentSettings = new DeviceSettings();
        }
    }
    
    /**
     * Copies the stored user profile into the vendor's pedometer object and sends it to the
     * device. It writes nothing when there is no stored user info.
     */
    private void applyPedometerUserInfo()
    {
        if (equipmentSettings == null || equipmentSettings.getUserInfo() == null)
        {
            return;
        }
        
        BleDeviceUserInfo bleDeviceUserInfo = equipmentSettings.getUserInfo();
        
        PedometerUserInfo pedometerUserInfo = new PedometerUserInfo();
        // The device always gets user number 1, whatever users it already holds.
        pedometerUserInfo.setProductUserNumber((byte)1);    //用户ID默认为1
        pedometerUserInfo.setWeight(bleDeviceUserInfo.getUserWeight());
        pedometerUserInfo.setHeight(bleDeviceUserInfo.getUserHeight());
        pedometerUserInfo.setAge(bleDeviceUserInfo.getUserAge());
        
        /*
         * 0：非运动员
         * 其他：运动员
         */
        if(bleDeviceUserInfo.getAthleteLevel() == 0)    
        {
            pedometerUserInfo.setAthlete(false);     
        }
        else
        {
            pedometerUserInfo.setAthlete(true);
        }
        
        pedometerUserInfo.setAthleteActivityLevel(bleDeviceUserInfo.getAthleteLevel());
        // Only FEMALE maps to female. Every other gender value, including null, is sent as male.
        if (bleDeviceUserInfo.getGender() == GenderType.FEMALE) {
            pedometerUserInfo.setUserGender(SexType.FEMALE);
        } else {
            pedometerUserInfo.setUserGender(SexType.MALE);
        }
        
        /*
         * 一周开始时间：1表从星期一开始，其他为2
         */
        if (bleDeviceUserInfo.getWeekStart() == WeekStartType.MONDAY)
        {
            pedometerUserInfo.setWeekStart(1);
        }
        else
        {
            pedometerUserInfo.setWeekStart(2);
        }
        
        pedometerUserInfo.setWeekTargetSteps(bleDeviceUserInfo.getMovingTarget());
        
        // Only HOUR_12 selects 12-hour time, and only KILOMETER below selects kilometers. Every
        // other value falls back to 24-hour time and miles.
        if (bleDeviceUserInfo.getHourFormat() == HourFormatType.HOUR_12)
        {
            pedometerUserInfo.setHourSystem(HourSystem.HOUR_12);
        }
        else
        {
            pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
        }
        
        if (bleDeviceUserInfo.getDistanceUnit() == DistanceUnitType.KILOMETER)
        {
            pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
        }
        else
        {
            pedometerUserInfo.setLengthUnit(LengthUnit.MILE);
        }
        
        System.out.println("配对过程，设置手环用户信息" + pedometerUserInfo.toString());
        bleManager.setPedometerUserInfo(pedometerUserInfo);
    }
    
    /**
     * Builds the scale user profile from the same stored user info and sends it through
     * setProductUserInfo. The unit is pounds only for LB and kilograms otherwise, and the athlete
     * flag follows the same level-0 rule as the pedometer.
     */
    private void applyWeightUserInfo()
    {
        if (equipmentSettings == null || equipmentSettings.getUserInfo() == null)
        {
            return;
        }
        
        BleDeviceUserInfo bleDeviceUserInfo = equipmentSettings.getUserInfo();
        
        WeightUserInfo weightUserInfo = new WeightUserInfo();
        weightUserInfo.setAge(bleDeviceUserInfo.getUserAge());
        weightUserInfo.setHeight(bleDeviceUserInfo.getUserHeight());
        weightUserInfo.setAthleteActivityLevel(bleDeviceUserInfo.getAthleteLevel());
        weightUserInfo.setGoalWeight(bleDeviceUserInfo.getWeightTarget());
        
        if (bleDeviceUserInfo.getWeightUnit() == WeightUnitType.LB)
        {
            weightUserInfo.setUnit(UnitType.UNIT_LB);
        }
        else
        {
            weightUserInfo.setUnit(UnitType.UNIT_KG);
        }
        
        if (bleDeviceUserInfo.getGender() == GenderType.FEMALE)
        {
            weightUserInfo.setSex(SexType.FEMALE);
        }
        else
        {
            weightUserInfo.setSex(SexType.MALE);
        }
        
        if(bleDeviceUserInfo.getAthleteLevel() == 0)
        {
            weightUserInfo.setAthlete(false);
        }
        else
        {
            weightUserInfo.setAthlete(true);
        }
        
        System.out.println("配对过程，设置体重秤用户信息" + weightUserInfo.toString());
        bleManager.setProductUserInfo(weightUserInfo);
    }
    
    /**
     * Writes the stored alarm into the pedometer's first alarm slot, switched on (1). Other slots
     * are not set. It does nothing when no alarm is stored.
     */
    private void applyPedometerAlarm()
    {
        if (equipmentSettings == null || equipmentSettings.getAlarmClock() == null)
        {
            return;
        }
        
        AlarmClockInfo alarmClockInfo = equipmentSettings.getAlarmClock();
        PedometerAlarmClock bleAlarmClock = new PedometerAlarmClock();
        
        bleAlarmClock.setSwitch1(1);
        bleAlarmClock.setDay1(alarmClockInfo.getAlarmDays());
        bleAlarmClock.setHour1(alarmClockInfo.getAlarmHour());
        bleAlarmClock.setMinute1(alarmClockInfo.getAlarmMinute());
        bleManager.setPedometerAlarmClock(bleAlarmClock);
    }


    /**
     * 判断设备列表是否已经存在设备
     * @param deviceName 设备Name
     * @param macAddress 设备Mac地址
     * @return true表示存在当前设备
     */
    private boolean isDeviceListed(String deviceName, String macAddress) {
        boolean isFound = false;
        //设备名为空的，不让其加入到列表
        if (deviceName == null || deviceName.length() == 0)
        {
            // Returning true means onSearchResults treats a device with no name as listed and
            // skips it.
            return true;
        }

        // A null or empty list means nothing is listed yet, so the device counts as new.
        if ((scannedDevices != null) && (scannedDevices.size()>0))
        {
            for (int i = 0; i < scannedDevices.size(); i++)
            {
                LsDeviceInfo device = scannedDevices.get(i);
                if (device == null)
                {
                    continue;
                }

                //A5设备使用蓝牙mac地址来区分设备
                if (device.getProtocolType().equals(ProtocolType.A5.toString()))
                {
                    if (device.getMacAddress().equals(macAddress))
                    {
                        isFound = true;
                        break;
                    }
                }
                else
                {
                    if (device.getDeviceName() != null && device.getDeviceName().equals(deviceName))
                    {
                        isFound = true;
                        break;
                    }
                }
            }
        }

        return isFound;
    }
    
    
    /**
     * If Bluetooth is off, this opens the system enable dialog with request code 3 and returns
     * false. The caller gets the user's answer in onActivityResult with that code. It returns true
     * only when Bluetooth is already on.
     */
    public boolean ensureBluetoothEnabled(Activity activity) {
        boolean bluetoothEnabled = true;
        if (!omronManager.isBluetoothOn()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableIntent, 3);

            bluetoothEnabled = false;
        }
        
        return bluetoothEnabled;
    }

    /**
     * Asks the pair manager for the bonded address of the fixed model string that
     * getOmronModelName also returns.
     */
    public String getOmronDeviceName() {
        return omronManager.getBondedAddress("HEM-7081-IT");
    }

    public String getOmronModelName() {
        return "HEM-7081-IT";
    }

    /**
     * Starts Omron bonding, and the listener receives the bonding events.
     */
    public void addOmronDataListener(BondListener bondListener) {
        omronManager.startBonding(bondListener);
    }
    
    /**
     * Passes the object to the pair manager's unbondAll.
     */
    public void addOmronObserver(Object object) {
        omronManager.unbondAll(object);
    }
    
    public void stopOmronSearch() {
        omronManager.stopBonding();
    }

    /**
     * Stops the collector's workers before unregistering the pair manager.
     */
    public void stopOmronMeasurement() {
        omronCollector.stopWorkers();
        omronManager.unregister();
    }

    /**
     * Stops the collector's workers and then unbonds all, passing the given bean.
     */
    public void disconnectDevice(MoliBlueToothBean bean) {
        omronCollector.stopWorkers();
        omronManager.unbondAll(bean);
    }

    public void addOmronStatusListener(SyncListener syncListener) {
        omronCollector.startMeasure(syncListener);
    }

    /**
     * The delay is searchTimeout plus 15000 ms; startSearch passes 0, so the scan ends after 15 s.
     * The task runs on the Timer thread and posts to the UI thread. It stops the scan and calls
     * onScanComplete only if no result has arrived. If no activity is set, it does nothing.
     */
    private void startSearchTimeout(int searchTimeout) {

        int nTimeout = searchTimeout + 15000;
        
        // Cancel any previous timeout if found.
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        // Start a new timeout for tracking search if no device found.
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!scanFound) {
                                bleManager.stopSearch();
                                if (scanView != null) {
                                	scanView.onScanComplete();
                                    Log.e("search", "run: 失败");
                                }
                            }
                        }
                    });
                }
            }
        }, nTimeout);
    }

    /**
     * Builds the default list once and reuses it afterwards. Calling setDeviceTypes(null) brings
     * back the default on the next call.
     */
    public List<DeviceType> getSearchDeviceTypes() {
        if (deviceTypes == null) {

            deviceTypes = new ArrayList();
            deviceTypes.add( DeviceType.SPHYGMOMANOMETER );
            deviceTypes.add( DeviceType.FAT_SCALE );
            deviceTypes.add( DeviceType.WEIGHT_SCALE );
            deviceTypes.add( DeviceType.HEIGHT_RULER );
            deviceTypes.add(DeviceType.PEDOMETER);
            deviceTypes.add(DeviceType.KITCHEN_SCALE);
        }

        System.err.println("当前扫描的设备类型："+deviceTypes.toString());
        return deviceTypes;
    }

    public BroadcastType getSearchBroadcastType() {
        System.err.println("当前扫描的广播类型："+broadcastType);
        return broadcastType;
    }

    public void stopSearch() {
        if (bleManager != null) {
            bleManager.stopSearch();
        }
    }

    /**
     * Returns the vendor manager's answer, or false when there is no manager.
     */
    public boolean addMeasureDevice(LsDeviceInfo device) {
        boolean deviceAdded = false;
                
        if (bleManager != null) {
            deviceAdded = bleManager.addMeasureDevice(device);
        }
                        
        return deviceAdded;
    }
    
    /**
     * Stops data reception if it is running, then removes the device from the vendor manager and
     * from the local paired-device store. It returns true whenever the manager exists, whatever
     * those calls do.
     */
    public boolean removeMeasureDevice(String deviceId) {
        boolean result = false;
        
        if (bleManager != null) {
            if (getManagerStatus() == ManagerStatus.DATA_RECEIVE.ordinal()) {
                bleManager.stopDataReceiveService();
            }
            bleManager.deleteMeasureDevice(deviceId);
            DeviceBindChecker.removePairedDevice(context, deviceId);
            
            result = true;
        }
        
        return result;
    }
    
    /**
     * Checks for BLE support first and then whether Bluetooth is on. A failed check shows a toast
     * and returns false.
     */
    public boolean startSearch(Activity activity) {
        boolean result = false;
        this.activity = activity;
        if (!bleManager.isSupportLowEnergy()) {
        	ViewInject.toast("当前手机不支持蓝牙4.0");
        } else if (!bleManager.isOpenBluetooth()){
        	ViewInject.toast("蓝牙未打开，请开启蓝牙！");
        } else {

            // Clearing the list means devices seen in an earlier search are reported again.
            if (scannedDevices == null) {
                scannedDevices = new ArrayList();
            } else {
                scannedDevices.clear();
            }

            // Data reception is stopped before the search starts, so that only one of the two
            // services is running.
            if (getManagerStatus() == ManagerStatus.DATA_RECEIVE.ordinal()) {
                bleManager.stopDataReceiveService();
            }

            scanFound = false;
            pairing = false;
            bleManager.searchLsDevice(searchCallback, getSearchDeviceTypes(), getSearchBroadcastType());
            startSearchTimeout(0);
            result = true;
        }
        
        return result;
    }
    

    /**
     * Stops any running search first. If receiving is true, it registers the device for
     * measurement and then starts the reception service, which uses receiveCallback. Otherwise it
     * only stops reception, so the device may be null, as release passes.
     */
    public void setDataReceiving(LsDeviceInfo bindDevice, boolean receiving) {
    	if (getManagerStatus() == ManagerStatus.DEVICE_SEARCH.ordinal()) {
            bleManager.stopSearch();
        }

        if (receiving) {
            bleManager.addMeasureDevice(bindDevice);
            bleManager.startDataReceiveService(receiveCallback);
        } else {
            bleManager.stopDataReceiveService();
        }
    }
    
    /**
     * Loads settings fresh on each call. Devices with pair status 1 go through the vendor
     * handshake, and the result arrives in pairCallback. A4 and GENERIC_FAT devices take their
     * name as device id. A5 and the listed other protocols take their broadcast ID. Both of those
     * groups are bound by DeviceBindTask and start receiving at once. Any other protocol returns
     * false.
     */
    public boolean pairDevice(LsDeviceInfo device) {
        // This local variable hides the field with the same name. Only the handshake branch sets
        // this.pairing.
        boolean pairing = true;
        loadEquipmentSettings();
        
        if (device.getPairStatus() == 1) {
        	
        	//手环配对，需要设置用户信息
            if( "04".equals( device.getDeviceType() ) )
            { 	
        	    applyPedometerAlarm();
                applyPedometerUserInfo();
            }
            
            //体重秤配对，需要设置用户信息
            if("02".equals( device.getDeviceType() ) ||
                "01".equals( device.getDeviceType() ))
            {
                applyWeightUserInfo();
            }
            
            this.pairing = true;
            bleManager.pairingWithDevice(device, pairCallback);
        } else if (device.getProtocolType().equals("A4") || device.getProtocolType().equals("GENERIC_FAT")) {    
        	// For example, an A4 device named "X" is stored with device id "X".
        	device.setDeviceId( device.getDeviceName() );
            new DeviceBindTask(context, device).execute(new String[0]);
            setDataReceiving( device, true ); 
        } else if (device.getProtocolType().equals("A5") || 
    			device.getProtocolType().equals(ProtocolType.WECHAT_WEIGHT_SCALE.toString()) || 
    			device.getProtocolType().equals(ProtocolType.WECHAT_PEDOMETER.toString()) || 
    			device.getProtocolType().equals(ProtocolType.APOLLO_UPGRADE.toString()) || 
    			device.getProtocolType().equals(ProtocolType.UNKNOWN.toString())||
    			device.getProtocolType().equals(ProtocolType.WECHAT_CALL_PEDOMETER.toString())) {
        	device.setDeviceId( device.getBroadcastID() );
            new DeviceBindTask(context, device).execute(new String[0]);
            setDataReceiving( device, true );
        } else {
            pairing = false;
        }        
        
        return pairing;
    }
    
    public void bindDeviceUser(String deviceId, int modeValue, String deviceModel) {        
        // The model string is trimmed, so a null model throws a NullPointerException.
        bleManager.bindDeviceUser(deviceId, modeValue, deviceModel.trim());
    }
 
    /**
     * Cancels the search timer and saves the current settings, which may be null. The shared
     * instance stays in place after this call.
     */
    public void release() {
    	setDataReceiving(null, false);
            
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        
        DeviceBindChecker.saveSettings(context, DeviceSettings.class.getName(), equipmentSettings);
        bleManager.unregisterBluetoothBroadcastReceiver();        
    }
    
    /**
     * Matches by broadcast ID against the stored paired devices. It returns false when nothing is
     * stored.
     */
    public boolean isPairedDevice( LsDeviceInfo device )
    {
        boolean paired = false;
        List<LsDeviceInfo> deviceList = getPairedDevices();
    
        if (deviceList != null && deviceList.size() > 0) {
            for (LsDeviceInfo deviceInfo2 : deviceList) {
                if (device.getBroadcastID().equals(deviceInfo2.getBroadcastID())) {
                    paired = true;
                    break;
                }
            }
        }
        
        return paired;
    }
    
    /**
     * Returns null, not an empty list, when nothing is stored. Null map values are skipped.
     */
    public List<LsDeviceInfo> getPairedDevices()
    {
        List<LsDeviceInfo> deviceList = null;
        
        String pairedDeviceFileName = PairedDeviceInfo.class.getName();            
        PairedDeviceInfo pairedDeviceInfo = DeviceBindChecker.readPairedDeviceInfo(AppContext.getAppContext(), pairedDeviceFileName);
        if (pairedDeviceInfo != null && pairedDeviceInfo.getPairedDeviceMap() != null) {
            deviceList = new ArrayList();
                                            
            for (Map.Entry<String, LsDeviceInfo> deviceEntry : pairedDeviceInfo.getPairedDeviceMap().entrySet()) {
                LsDeviceInfo deviceInfo = deviceEntry.getValue();
                if (deviceInfo != null) {
                    deviceList.add(deviceInfo);
                }
            }
        }
        
        return deviceList;
    }
    
    /**
     * Returns the ordinal of the vendor status, so callers compare it with ManagerStatus ordinals
     * and not with enum values.
     */
    public int getManagerStatus() {
        return bleManager.getLsBleManagerStatus().ordinal();
    }
    
    /**
     * On the vendor thread, a non-null result sets scanFound and cancels the timeout. Filtering
     * and adding happen on the UI thread, so scannedDevices is only read and written there.
     */
    private SearchCallback searchCallback = new SearchCallback()
    {
        @Override
        public void onSearchResults( final LsDeviceInfo device )
        {
            if( device != null )
            {
                scanFound = true;

                // Cancel search timer.
                if( searchTimer != null )
                {
                    searchTimer.cancel();
                }
                
                if( activity != null )
                {
                    activity.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The result is dropped when no scan listener is set or the device is
                            // already shown. A device without a name also counts as shown.
                            if (scanView == null || isDeviceListed(device.getDeviceName(), device.getMacAddress()))
                            {
                                return;
                            }
                            else
                            {
                                System.err.println("scan results " + device.toString());
                            }
                              
                            scannedDevices.add(device);
                            scanView.onDeviceFound(device);
                            Log.e("search", "run: 成功");
                        }
                    });
                }
            }
        }
    };
    
    /**
     * Each pairing event is posted to the UI thread and is lost when no activity is set.
     */
    private PairCallback pairCallback = new PairCallback()
    {
        //设备配对回调
        @Override
        public void onPairResults(final LsDeviceInfo deviceInfo, final int type)
        {
            if( activity != null )
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Binding runs only when type is 0 and a device is present. Every other
                        // combination shows the pairing-failure toast.
                        if( (deviceInfo != null) && ( type == 0 ) )
                        {
                            new DeviceBindTask(context, deviceInfo).execute(new String[0]);
                        }
                        else    //配对失败
                        {
                            ViewInject.toast("配对失败, 请重试！");
                        }
                    }
                });
            }
        }
        
        /**
         * 设备用户信息回调
         * @param deviceId 设备ID
         * @param userNumberList 设备已有的用户ID
         */
        @Override
        public void onDiscoverUserInfo(String deviceId, List userNumberList) {
            // Runs on the calling thread, not through the activity, and forwards the user number
            // list only when both the list and the scan listener exist.
            if (userNumberList != null && scanView != null) {
            	scanView.onDeviceListFound(userNumberList);
                Log.e("search", "run: 信息描述");
            }
        }
        
        //用户设备写入APP的配置，成功回调
        @Override
        public void onDeviceConfigInfoSettingSuccess(String deviceId, final ProductUserInfoType type) {
        	System.err.println("配对写入成功。 " + type);
       	 if( activity != null )
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    		ViewInject.toast("数据写入成功！" + String.valueOf(type));
                    }
                });
            }
        }
    };   

    /**
     * compare must not be null. Null entries in the list never match, because
     * equalsIgnoreCase(null) returns false.
     */
    public boolean containsIgnoreCase(String[] list, String compare) {
        for (String item : list) {
            if (compare.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the first device in list order whose name matches any entry, or null for a null
     * list, an empty list or no match.
     */
    public LsDeviceInfo findDeviceByName(List<LsDeviceInfo> deviceList, String[] deviceNames) {
        LsDeviceInfo result = null;
        if (deviceList != null && deviceList.size() > 0) {
            for (LsDeviceInfo device : deviceList) {
                if (matchesAnyName(device, deviceNames)) {
                    result = device;
                    break;
                }
            }
        }
        return result;
    }    
    
    /**
     * The device name must not be null, because equalsIgnoreCase is called on it.
     */
    public boolean matchesAnyName(LsDeviceInfo device, String[] deviceNames) {

        boolean result = false;
        for (String deviceName : deviceNames) {
            if (device.getDeviceName().equalsIgnoreCase(deviceName)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * These callbacks are invoked by the vendor manager and call the data listener directly,
     * without switching to the UI thread.
     */
    private ReceiveDataCallback receiveCallback = new ReceiveDataCallback()
    {
        
        //设备连接状态回调
        @Override
        public void onDeviceConnectStateChange( DeviceConnectState state, String deviceId )
        {
            String stateText = "未知";

            // States other than the three below leave connected as it was, and the listener then
            // gets the "unknown" text.
            if( state == DeviceConnectState.CONNECTED_SUCCESS )
            {
                connected = true;
                stateText = "蓝牙连接成功";
            }
            else if( state == DeviceConnectState.CONNECTED_FAILED )
            {
                connected = false;
                stateText = "蓝牙连接失败";
            }
            else if( state == DeviceConnectState.DISCONNECTED )
            {
                connected = false;
                stateText = "连接断开";
            }
            if( dataView != null )
            {
                dataView.onStateChanged( stateText, deviceId, connected );
            }
        }

        // 设备数据接收回调。Data为具体的数据实体对象
        @Override
        public void onReceivePedometerMeasureData(Object data, PacketProfile packetType, String deviceId)//计步
        {
            if( dataView != null )
            {
            	dataView.onPacketReceived(data, packetType, deviceId );
            }
        }

        @Override
        public void onReceivePedometerData( final PedometerData data )
        {
        }

        @Override
        public void onReceiveHeightData( final HeightData data )
        {

        }

        // Keeps the latest device info reported during reception, and getDeviceInfo returns it.
        @Override
        public void onReceiveDeviceInfo( LsDeviceInfo device )
        {
            deviceInfo = device;
        }
        
        @Override
        public void onReceiveBloodPressureData(
            final BloodPressureData data )
        {

        }
        
        @Override
        public void onReceiveWeightData_A3(
            final WeightData_A3 data )
        {

        }
        
        @Override
        public void onReceiveWeightDta_A2(
            final WeightData_A2 data )
        {

        }
        
        @Override
        public void onReceiveKitchenScaleData(
            final KitchenScaleData data )
        {
            
        }
        
        @Override
        public void onReceiveUserInfo(WeightUserInfo userInfo)
        {
            
        }

        @Override
        public void onDeviceConfigInfoSettingSuccess(String deviceId,
                String jsonString, ProductUserInfoType type) {
            
        }

        @Override
        public void onCallerServiceStateChange(
            String deviceIdentity,
            CallerServiceState serviceState )
        {
            // Only prints whether the caller service is available; no state is kept.
            if( serviceState == CallerServiceState.AVAILABLE )
            {
                System.err.println( "==========来电功能可用===========" );
            }
            else
            {
                System.err.println( "==========来电功能不可用==========" );
            }
        }
    };
}
