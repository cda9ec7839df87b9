package com.zc.molihealth.utils;

import java.util.Properties;

/**   
 * <p>Title: MailConfig</p>    
 * <p>Description: 发送 邮件的配置类 </p>   
 */
public class MailConfig {

	private String host;// smtp服务器地址
	/**
	 * The port is kept as text because it goes straight into Properties. The default is 25.
	 */
	private String port = "25"; // smtp服务器端口
	private boolean auth = true; // 是否需要认证
	private String[] recipients; // 收件人
	
	private String sender; // 发件人
	private String senderName; // 发件人显示名称
	private String username; // 账号
	private String password; // 密码 
	// 邮件内容
	private String subject; // 主题
	private String content; // 内容

	//将参数配置到Properties对象中
	public Properties toProperties() {
		// Only host, port and auth go into the properties. Sender, credentials, recipients,
		// subject and content are read through the getters instead.
		Properties p = new Properties();
		// Properties is a Hashtable, so a null host makes put throw NullPointerException.
		p.put("mail.smtp.host", host);
		p.put("mail.smtp.port", port);
		// The flag is stored as the text "true" or "false", the same as the other values.
		p.put("mail.smtp.auth", auth ? "true" : "false");
		return p;
	}
	
	
	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}
	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}
	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}
	/**
	 * @return the auth
	 */
	public boolean isAuth() {
		return auth;
	}
	/**
	 * @param auth the auth to set
	 */
	public void setAuth(boolean auth) {
		this.auth = auth;
	}
	/**
	 * @return the recipients
	 */
	public String[] getRecipients() {
		// This returns the stored array itself, so changes the caller makes to it show up here.
		return recipients;
	}
	/**
	 * @param recipients the recipients to set
	 */
	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}
	/**
	 * @return the sender
	 */
	public String getSender() {
		return sender;
	}
	/**
	 * @param sender the sender to set
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}
	/**
	 * @return the senderName
	 */
	public String getSenderName() {
		return senderName;
	}
	/**
	 * @param senderName the senderName to set
	 */
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}
	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	
}
