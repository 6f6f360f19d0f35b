package com.aries.view.smtp.def;

/** How the connection to the SMTP server is secured: not at all, SSL from the start, or STARTTLS after greeting. */
public enum SMTPProtocolTypeDef {
	NONE, SSL, TLS
}
