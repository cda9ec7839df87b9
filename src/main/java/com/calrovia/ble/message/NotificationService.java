package com.calrovia.ble.message;

public class NotificationService extends android.service.notification.NotificationListenerService {
}
