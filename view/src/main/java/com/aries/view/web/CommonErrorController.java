/*
 * Serves the /error pages. Each handler records a configured status code on the request and
 * response, then either returns no view or redirects to a configured URL and names one of the
 * error views. All five handlers share changeStatusCode and read only static ConfigValue settings,
 * so every error page gets the same configured status code.
 */
package com.aries.view.web;

import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/error")
public class CommonErrorController {
	@RequestMapping("/exception")
	public ModelAndView pageErrorException(HttpServletRequest request, HttpServletResponse response, ModelAndView model) {
		// Exceptions reuse the error/401 view rather than a view of their own.
		return changeStatusCode(request, response, model, "error/401");
	}

    @RequestMapping("/401")
    public ModelAndView pageError401(HttpServletRequest request, HttpServletResponse response, ModelAndView model) {
    	return changeStatusCode(request, response, model, "error/401");
    }

    @RequestMapping("/403")
    public ModelAndView pageError403(HttpServletRequest request, HttpServletResponse response, ModelAndView model) {
    	return changeStatusCode(request, response, model, "error/403");
    }
    
    @RequestMapping("/404")
    public ModelAndView pageError404(HttpServletRequest request, HttpServletResponse response, ModelAndView model) {
    	return changeStatusCode(request, response, model, "error/404");
    }

    @RequestMapping("/405")
    public ModelAndView pageError405(HttpServletRequest request, HttpServletResponse response, ModelAndView model) {
    	return changeStatusCode(request, response, model, "error/405");
    }
     
    private ModelAndView changeStatusCode(HttpServletRequest request, HttpServletResponse response, ModelAndView model, String viewName) {
		// The configured code is stored under the servlet error attribute as well as being set on
		// the response.
		request.setAttribute("javax.servlet.error.status_code", getStatusCode());
        try {
        	// A code the container rejects with IllegalArgumentException leaves the response
        	// status as it was.
        	response.setStatus(getStatusCode());
		} catch (IllegalArgumentException e) {
			
		}
		// When this flag is set the handler returns null, so no error view is named and no
		// redirect is sent.
		if(ConfigValue.use_http_status_code_4xx_empty_page) return null;
		
		// The redirect is attempted first, and the view name is still set afterwards.
		sendRedirect(response);
    	model.setViewName(viewName);
        return model;
    }
    
    private void sendRedirect(HttpServletResponse response) {
    	String url = getRedirectUrl();
		if(url != null && url.length() > 0) {
			try {
				// A failing redirect is logged as a warning and does not stop the view from being
				// returned.
				response.sendRedirect(getRedirectUrl());
			} catch (IOException e) {
				Logger.warn(e);
			}
		}
	}
    
    private String getRedirectUrl() {
    	return ConfigValue.http_status_code_4xx_redirect_url;
    }

	private int getStatusCode() {
		return ConfigValue.http_status_code_4xx_redirect_code;
	}
}
