package com.aries.view.web;

import com.aries.view.help.HelpManager;
import com.aries.view.help.http.ImgHandler;
import com.aries.view.help.http.ListHandler;
import com.aries.view.help.http.RequestHandler;
import com.aries.view.help.http.SearchHander;
import com.aries.view.help.http.TextHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class HelpController extends BaseController
{

    /**
     * 도움말 목록 조회
     *
     * @param key query 조건
     * @param img 이미지
     * @param lang 언어
     * @param session session값
     * @param response response값
     * @param model model map object
     * @throws IOException IO error
     */
    @RequestMapping(value = "/help", method = RequestMethod.GET)
    public void list(
            @RequestParam(required = false) String key, @RequestParam(required = false) String img,
            @RequestParam(required = false) String lang, HttpSession session, HttpServletResponse response, ModelMap model)
            throws IOException
    {
        RequestHandler handler;
        String param;

        // Precedence is key, then img, then the list. lang is used only when both key and img are
        // absent.
        if (key != null) {
            handler = new TextHandler();
            param = key;
        }
        else if (img != null) {
            handler = new ImgHandler();
            param = img;
        }
        else {
            handler = new ListHandler();
            param = lang;
        }

        // The content type and charset are set before the output stream is handed to the handler,
        // while the response is still uncommitted.
        response.setContentType("text/html; charset=UTF-8");
        handler.setOutput(response.getOutputStream());
        handler.process(param);
    }

    /**
     * 도움말 새로고침
     *
     * @param session session값
     * @param response response값
     * @param model model map object
     * @throws IOException IO error
     */
    @RequestMapping(value = "/help/reload", method = RequestMethod.GET)
    public void reload(HttpSession session, HttpServletResponse response, ModelMap model) throws IOException
    {
        // The help data is reloaded before the list is rendered, so the list reflects the reloaded
        // content.
        HelpManager.load(true);

        RequestHandler handler = new ListHandler();

        response.setContentType("text/html; charset=UTF-8");
        handler.setOutput(response.getOutputStream());
        handler.process(null);
    }

    /**
     * 도움말 검색
     *
     * @param key query 조건
     * @param session session값
     * @param response response값
     * @param model model map object
     * @throws IOException IO error
     */
    @RequestMapping(value = "/help/search", method = RequestMethod.GET)
    public void search(@RequestParam(required = false) String key, HttpSession session, HttpServletResponse response, ModelMap model)
            throws IOException
    {
        RequestHandler handler = new SearchHander();

        response.setContentType("text/html; charset=UTF-8");
        handler.setOutput(response.getOutputStream());
        // key is optional, so the search handler may receive null.
        handler.process(key);
    }
}
