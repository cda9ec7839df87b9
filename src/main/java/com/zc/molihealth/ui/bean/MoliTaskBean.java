package com.zc.molihealth.ui.bean;

public class MoliTaskBean {
}
