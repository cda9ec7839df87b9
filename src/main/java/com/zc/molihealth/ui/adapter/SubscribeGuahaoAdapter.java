package com.zc.molihealth.ui.adapter;

/**
 * 预约挂号订单列表的适配器（挂号页目前以网页显示，未使用列表）
 */
public class SubscribeGuahaoAdapter {
}
