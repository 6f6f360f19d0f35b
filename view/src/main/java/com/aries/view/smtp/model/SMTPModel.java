package com.aries.view.smtp.model;

import com.aries.view.smtp.def.SMTPProtocolTypeDef;

/** An SMTP server and the mail addresses one mail goes from and to. */
public class SMTPModel {
	private String host;
	private int port;
	private String id;
	private String password;
	private SMTPProtocolTypeDef protocol = SMTPProtocolTypeDef.NONE;
	private boolean debug;
	private boolean useAuth;
	private String alias;
	private String[] receiver = new String[0];
	private String sender;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public SMTPProtocolTypeDef getProtocol() {
		return protocol;
	}

	public void setProtocol(SMTPProtocolTypeDef protocol) {
		this.protocol = protocol;
	}

	public boolean getDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean getUseAuth() {
		return useAuth;
	}

	public void setUseAuth(boolean useAuth) {
		this.useAuth = useAuth;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String[] getReceiver() {
		return receiver;
	}

	public void setReceiver(String[] receiver) {
		this.receiver = receiver;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
}
