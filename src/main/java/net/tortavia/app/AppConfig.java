package net.tortavia.app;

/**
 * 接口地址
 */
public class AppConfig {

	/** 设备、家庭与咨询等接口的地址（以 action 区分） */
	public static final String URL_HOST = "http://api.example:8866/act/json_201411/deveice.jsp";
}
