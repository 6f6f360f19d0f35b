/*
 * Switches the interface language in two ways. changeLocale maps a path code to a Locale, stores
 * it in the session for Spring's SessionLocaleResolver and redirects to the index page. language
 * instead updates the logged-in user's language in the session and saves it through UserService.
 */
package com.aries.view.web;

import com.aries.view.domain.LoginUser;
import com.aries.view.service.UserService;
import com.aries.view.util.RequestUtils;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

@Controller
public class LocaleController extends BaseController {
    private final UserService userService;
    private static final String KOREA_LOCALE = "ko";
    private static final String ENGLISH_LOCALE = "en";

    @Autowired
    public LocaleController(UserService userService) {
        this.userService = userService;
    }

    @RequestMapping("/changeLocale/")
    public String changeLocale(WebRequest request) {
        // The path without a locale code always selects Korean.
        return this.changeLocale(KOREA_LOCALE, request);
    }

    @RequestMapping(value = "/language/{language}", method = RequestMethod.GET)
    @ResponseBody
    public boolean language(@PathVariable String language, ModelMap model, WebRequest request) {
        // Requires a logged-in session user. The session copy is updated and stored back before
        // the value is saved, and any language string is accepted as given.
        LoginUser loginUser = RequestUtils.getUser(request);
        loginUser.setLanguage(language);
        RequestUtils.getSession(request).setAttribute("ariesuser", loginUser);
        userService.saveLanguage(loginUser.getId(), language);
        return true;
    }

    @RequestMapping("/changeLocale/{locale}")
    public String changeLocale(@PathVariable String locale, WebRequest request) {
        // Only "ko" and "en" are recognized. Any other code, including a case variant such as
        // "EN", falls back to Korean.
        Locale LOCALE;
        
        if (KOREA_LOCALE.equals(locale)) {
            LOCALE = Locale.KOREAN;
        } else if (ENGLISH_LOCALE.equals(locale)) {
            LOCALE = Locale.ENGLISH;
        } else {
            LOCALE = Locale.KOREAN;
        }
        
        // Stored under the resolver's session attribute name, so the locale lasts for the whole
        // session rather than just this request.
        request.setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, LOCALE,
            				 WebRequest.SCOPE_SESSION);
        return "redirect:/index";
    }
}
