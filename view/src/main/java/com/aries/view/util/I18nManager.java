package com.aries.view.util;

import com.aries.view.config.ConfigValue;
import com.aries.view.domain.LoginUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/** The view's messages (classpath resource/i18n/message_LANG.properties, as the Spring message source reads them). */
public class I18nManager {
	private static final String DEFAULT_LANGUAGE = "en";
	private static final Map<String, Properties> messages = new ConcurrentHashMap<>();

	public static String get(String key) {
		return get(DEFAULT_LANGUAGE, key);
	}

	public static String get(LoginUser user, String key) {
		return get(user == null ? null : user.getLanguage(), key);
	}

	/** the message in the language, else in English, else the key itself */
	public static String get(String language, String key) {
		String value = messagesOf(language == null ? DEFAULT_LANGUAGE : language).getProperty(key);
		if (value == null && !DEFAULT_LANGUAGE.equals(language)) value = messagesOf(DEFAULT_LANGUAGE).getProperty(key);
		return value == null ? key : value;
	}

	/** the first of the browser's languages the view supports, else English */
	public static String getBestLanguage(HttpServletRequest request) {
		Enumeration<Locale> locales = request.getLocales();
		while (locales != null && locales.hasMoreElements()) {
			String language = locales.nextElement().getLanguage();
			for (String supported : ConfigValue.supported_languages) {
				if (supported.equals(language)) return language;
			}
		}
		return DEFAULT_LANGUAGE;
	}

	private static Properties messagesOf(String language) {
		return messages.computeIfAbsent(language, l -> {
			Properties props = new Properties();
			try (InputStream in = I18nManager.class.getClassLoader().getResourceAsStream("resource/i18n/message_" + l + ".properties")) {
				if (in != null) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				// no messages for this language: keys are shown
			}
			return props;
		});
	}
}
