/*
 * Servlet filter that reads URL patterns from an XML file at init and uses them to decide what
 * happens to each request. Url elements with filters="none" fill one list and all others fill the
 * second. For each request it first stores the session user and sets headers. A path that matches
 * the first list either passes down the chain or, for static resources, is forwarded with any
 * "/patch..." segment removed. Any other path passes only if it matches the second list; a path
 * matching neither list gets no chain call and no output. init fills both lists, so doFilter
 * depends on it having run.
 */
package com.aries.view.filter;

import com.aries.view.Logger;
import com.aries.view.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FrontFilter implements Filter {

	/**
	 * Each entry is a regex made from a pattern attribute, with every "**" turned into ".*" and
	 * the rest used unchanged.
	 */
	private final List<String> noneCheckPatterns = new ArrayList<>();
	private final List<String> checkPatterns     = new ArrayList<>();

	@Override
	public void init(FilterConfig filterConfig) {
		String configLocation = filterConfig.getInitParameter("configLocation");

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
        	// external entities are not resolved
        	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
	        // The file path joins the web app's real root path with the configLocation init
	        // parameter.
	        Document document = documentBuilder.parse(new File( filterConfig.getServletContext().getRealPath("/") + File.separator + configLocation));
	        NodeList nodeList = document.getElementsByTagName("http");
	        if(nodeList == null ) {
	        	return;
	        }
	        for( int i = 0 ; i < nodeList.getLength() ; i++) {
	        	Element element = (Element)nodeList.item(i);
	        	NodeList urlList = element.getElementsByTagName("url");
	        	for( int j = 0 ; urlList != null && j < urlList.getLength() ; j++) {
	        		Element url = (Element)urlList.item(j);
	        		if( "none".equals(url.getAttribute("filters")) ) {
	        			noneCheckPatterns.add(url.getAttribute("pattern").replace("**", ".*"));
	        		}
	        		else {
	        			checkPatterns.add(url.getAttribute("pattern").replace("**", ".*"));
	        		}
	        	}
	        }
        }
        catch( Exception e ) {
        	// Parse errors are only logged, so one or both lists may stay partly or fully empty
        	// and more paths fall into the no-match case.
        	Logger.warn(e);
        }
	}

	@Override
	public void destroy() {
		// nothing
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // getSession() creates a session when none exists, so config always gets one.
        HttpSession session = request.getSession();
        String path = request.getServletPath();

        config(request, response, session);
        
		// Each indexOf test uses <= 0, so a marker found at index 0 counts as absent.
		if( noneCheckPattern(path) ) {
	        // static resources are forwarded with the "/patch..." segment removed
	        if( request.getRequestURI().indexOf("/css2/") <= 0 && request.getRequestURI().indexOf(".css") <= 0
	        		&& request.getRequestURI().indexOf(".js")  <= 0
	        		&& request.getRequestURI().indexOf(".ico") <= 0    // favicon pattern
	        		&& request.getRequestURI().indexOf("/jui/") <= 0
	        		) {
	    		filterChain.doFilter(servletRequest, servletResponse);
	        }
	        else {
	        	// replaceAll removes every "/patch" followed by digits and dots; for example
	        	// "/patch1.2/css/a.css" is forwarded as "/css/a.css".
	        	RequestDispatcher dispatcher = servletRequest.getRequestDispatcher(request.getRequestURI().replaceAll("/patch[0-9.]*", ""));
	    		dispatcher.forward(request, response);
	        }
		}
		else {
			// A path matching neither list is dropped here without a response body.
			if( checkPattern(path) ) {
				filterChain.doFilter(servletRequest, servletResponse);
			}
		}
	}

	private void config(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
        // The user lookup and the no-cache headers happen only while the session has no
        // "ariesuser"; the Server header is set on every request.
        if (session.getAttribute("ariesuser") == null ) {
        	session.setAttribute("ariesuser", HttpUtils.getUser(request,true));
    		response.setHeader("Cache-Control","no-cache"); 
    		response.setHeader("Expires","0");
    		response.setHeader("Pragma","no-cache");        	
        }
		response.setHeader("Server", "unknown"); 
	}
	
	/**
	 * Returns true at the first matching regex; a null or empty path never matches.
	 */
	private boolean noneCheckPattern( final String url ) {
		if( url == null || url.length() == 0 ) {
			return false;
		}
		for( String noneCheckPattern : noneCheckPatterns ) {
			if( url.matches(noneCheckPattern) ) {
				return true;
			}
		}
		return false;
	}
	private boolean checkPattern( final String url ) {
		if( url == null || url.length() == 0 ) {
			return false;
		}
		for( String checkPattern : checkPatterns ) {
			if( url.matches(checkPattern) ) {
				return true;
			}
		}
		return false;
	}

}
