package com.aries.view.smtp.tpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.view.smtp.EventSMTPData;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class EventMailTemplateTest {
	private static EventSMTPData event(String message) {
		return new EventSMTPData((short) 7, Collections.singletonList("Order"), "Shop", 0L, 0, "", "SERVICE_EXCEPTION", "",
				"FATAL", message, 1.5d, "BUSINESS", "", "/buy", 42L, "", null, (byte) 5, null);
	}

	@Test
	void fillsTheNamesOfTheRuleFormats() {
		EventMailTemplate mail = new EventMailTemplate(event("a<b"), "[%eventLevel] %targetName %unknown", "%domainName(%domainId): %message", true);

		assertEquals("[FATAL] Order %unknown", mail.getSubject());
		assertEquals("Shop(7): a&lt;b", mail.getContents());
	}

	@Test
	void textMailsKeepTheValuesAsTheyAre() {
		EventMailTemplate mail = new EventMailTemplate(event("a<b"), "%subject", "%message %txid", false);

		assertEquals("SERVICE_EXCEPTION", mail.getSubject());
		assertEquals("a<b 42", mail.getContents());
	}
}
