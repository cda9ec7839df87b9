package net.tortavia.app.ui;

/**
 * 上传接口的地址
 */
class HttpUtil {

	/** 上传头像; 回应的 mem_headpic 为头像的网址 */
	static final String URL_GET_FACE = "http://health.example:8866/act/json_201411/userdata.jsp?action=uploadHeadPic";
}
