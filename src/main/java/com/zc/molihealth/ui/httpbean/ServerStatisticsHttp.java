package com.zc.molihealth.ui.httpbean;

public class ServerStatisticsHttp {
}
