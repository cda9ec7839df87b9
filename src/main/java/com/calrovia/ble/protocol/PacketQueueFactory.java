/*
 * Builds the ordered queue of ProtocolMessage steps a worker walks through for a job. The steps
 * are chosen from the protocol name, the device type and which stored settings exist. Most steps
 * carry no command bytes; only the pedometer user info, alarm clock, UTC time and disconnect steps
 * get their command here. createQueue reads the settings from PushManager and delegates to create,
 * which routes WeChat and A5 protocols to the fixed pedometer queues and returns null where no
 * queue applies.
 */
package com.calrovia.ble.protocol;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.push.PushManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import static com.calrovia.ble.protocol.OperatingDirective.*;

/**
 * The steps of a job (pairing, data sync, upgrade) per protocol, each with the command it writes.
 * A worker takes them one by one after its link is up.
 */
public final class PacketQueueFactory {

    private PacketQueueFactory() {
    }

    /**
     * Each directive becomes one step with a null command, in argument order.
     */
    private static Queue<ProtocolMessage> steps(OperatingDirective... directives) {
        Queue<ProtocolMessage> queue = new LinkedList<ProtocolMessage>();
        for (OperatingDirective d : directives) {
            queue.add(new ProtocolMessage(d, null));
        }
        return queue;
    }

    private static void add(Queue<ProtocolMessage> queue, OperatingDirective directive, byte[] command) {
        queue.add(new ProtocolMessage(directive, command));
    }

    /**
     * The name must match a ProtocolType constant exactly; null or any other text maps to UNKNOWN
     * instead of throwing.
     */
    private static ProtocolType protocolOf(String protocolType) {
        if (protocolType == null) {
            return ProtocolType.UNKNOWN;
        }
        try {
            return ProtocolType.valueOf(protocolType);
        } catch (IllegalArgumentException e) {
            return ProtocolType.UNKNOWN;
        }
    }

    /** Steps of a pairing (DEVICE_PAIR) or a sync (DATA_RECEIVE) with the stored push settings. */
    public static Queue createQueue(String protocolType, LsDeviceInfo deviceInfo, ManagerStatus status) {
        // Any status other than DEVICE_PAIR is treated as a data sync when the stored settings are
        // read.
        DeviceWorkType type = status == ManagerStatus.DEVICE_PAIR ? DeviceWorkType.PAIR_DEVICE : DeviceWorkType.SYNC_DATA;
        PushManager push = PushManager.getInstance();
        PedometerUserInfo userInfo = push.getPedometerUserInfo(deviceInfo, type);
        return create(protocolType, deviceInfo, push.getPedometerAlarmClock(deviceInfo, type), userInfo,
                push.getWeightUserInfo(deviceInfo, type), push.getVibrationVoice(deviceInfo, type), push.getUserInfoMap(userInfo), status);
    }

    public static Queue create(String protocolType, LsDeviceInfo deviceInfo, PedometerAlarmClock alarmClock, PedometerUserInfo userInfo,
                               WeightUserInfo weightUserInfo, VibrationVoice vibrationVoice, Map userInfoMap, ManagerStatus status) {
        ProtocolType protocol = protocolOf(protocolType);
        // These protocols ignore every setting argument and get the fixed queue for their link
        // type.
        if (protocol == ProtocolType.A5 || protocol == ProtocolType.WECHAT_PEDOMETER || protocol == ProtocolType.WECHAT_CALL_PEDOMETER
                || protocol == ProtocolType.WECHAT_WEIGHT_SCALE) {
            return create(protocol);
        }
        if (protocol == ProtocolType.KITCHEN_PROTOCOL || protocol == ProtocolType.GENERIC_FAT) {
            return steps(OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE, OPERATING_WAITING_TO_RECEIVE_DATA);
        }
        // No queue exists for these protocols, and CentreDevice.pairDevice refuses a null queue.
        if (protocol == ProtocolType.UNKNOWN || protocol == ProtocolType.UPGRADE || protocol == ProtocolType.APOLLO_UPGRADE) {
            return null;
        }
        // Device type 04 marks a pedometer, and a null deviceInfo counts as not one. This flag
        // decides between the pedometer steps and the scale steps below.
        boolean pedometer = deviceInfo != null && "04".equals(deviceInfo.getDeviceType());
        Queue<ProtocolMessage> queue = new LinkedList<ProtocolMessage>();
        add(queue, OPERATING_READ_DEVICE_INFO, null);
        add(queue, OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS, null);
        // Only pairing reads the password and writes the broadcast id; a sync goes straight to the
        // random-number exchange.
        if (status == ManagerStatus.DEVICE_PAIR) {
            add(queue, OPERATING_RECEIVE_PASSWORD, null);
            add(queue, OPERATING_WRITE_BROADCAST_ID, null);
        }
        add(queue, OPERATING_RECEIVE_RANDOM_NUMBER, null);
        add(queue, OPERATING_WRITE_XOR_RESULTS, null);
        // Scales bind a user number during pairing, and pedometers skip this step.
        if (status == ManagerStatus.DEVICE_PAIR && !pedometer) {
            add(queue, OPERATING_WRITE_BIND_USER_NUMBER, null);
        }
        // A pedometer's user info command is built now. A scale's user info step has no command,
        // and its vibration step is added only together with user info.
        if (pedometer && userInfo != null) {
            add(queue, OPERATING_WRITE_USER_INFO, PedometerCommands.buildUserInfoCommand(userInfo));
        } else if (!pedometer && weightUserInfo != null) {
            add(queue, OPERATING_WRITE_USER_INFO, null);
            if (vibrationVoice != null) {
                add(queue, OPERATING_WRITE_VIBRATION_VOICE, null);
            }
        }
        if (pedometer && alarmClock != null) {
            List<PedometerAlarmClock> clocks = new ArrayList<PedometerAlarmClock>();
            clocks.add(alarmClock);
            add(queue, OPERATING_WRITE_ALARM_CLOCK, PedometerCommands.buildAlarmClockCommand(true, clocks));
        }
        // UTC time is written on every job in this branch. Example: pairing a scale on A3_3 with
        // weight info and vibration set gives read info, notify, password, broadcast id, random
        // number, XOR, bind user, user info, vibration, UTC, start measure, disconnect and paired
        // results, which is 13 steps.
        add(queue, OPERATING_WRITE_UTC_TIME, PedometerCommands.buildUtcCommand());
        if (protocol == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL || protocol == ProtocolType.A3_3) {
            add(queue, OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE, null);
        }
        // Pairing ends by writing the disconnect command and handling the pairing result; a sync
        // instead waits for data and then processes the upload.
        if (status == ManagerStatus.DEVICE_PAIR) {
            add(queue, OPERATING_WRITE_DISCONNECT, PedometerCommands.buildEnableDisconnectCommand());
            add(queue, OPERATING_PAIRED_RESULTS_PROCESS, null);
        } else {
            add(queue, OPERATING_WAITING_TO_RECEIVE_DATA, null);
            add(queue, OPERATING_UPLOADED_RESULTS_PROCESS, null);
        }
        return queue;
    }

    /** Steps a pedometer link runs once its services are known. */
    public static Queue create(ProtocolType protocol) {
        // A5 answers the auth request only. Every other protocol that reaches here also answers
        // the WeChat init request, so it gets five steps instead of four.
        if (protocol == ProtocolType.A5) {
            return steps(OPERATING_READ_DEVICE_INFO, OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, OPERATING_WRITE_AUTH_RESPONSE,
                    OPERATING_WAITING_TO_RECEIVE_DATA);
        }
        return steps(OPERATING_READ_DEVICE_INFO, OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT,
                OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT, OPERATING_WAITING_TO_RECEIVE_DATA);
    }

    /** Firmware upgrade of a pedometer: into upgrade mode, then the DFU steps. */
    public static Queue createPedometerQueue() {
        // Nine fixed steps: indicate, switch to upgrade mode, then start, init, image size,
        // receive image, file data, validate, and activate and reset.
        return steps(OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE, OPERATING_WRITE_START_DFU_COMMAND,
                OPERATING_WRITE_INIT_DFU_COMMAND, OPERATING_WRITE_IMAGE_SIZE_COMMAND, OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND,
                OPERATING_WRITE_FILE_DATA_TO_DEVICE, OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND, OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND);
    }

    /** Firmware upgrade of a Mombo Plus (Apollo). */
    public static Queue createMomboQueue() {
        // The Apollo upgrade answers WeChat auth before switching mode, then sends file data
        // followed by the completion, verify, confirm and start-upgrading notices.
        return steps(OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT, OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE,
                OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO, OPERATING_WRITE_FILE_DATA_TO_DEVICE, WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE,
                OPERATING_WRITE_START_VERIFY_FOR_APOLLO, OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO, WRITE_SEND_NOFITY_FOR_START_UPGRADING);
    }

    /** Steps after reconnecting to a device already in upgrade mode. */
    public static Queue createDefaultQueue() {
        return steps(OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, OPERATING_WAITING_TO_RECEIVE_DATA);
    }

    /** Steps to a device that still has to be put into upgrade mode. */
    public static Queue createAlternateQueue() {
        return steps(OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE);
    }
}
