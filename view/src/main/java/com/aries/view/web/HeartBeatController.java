/*
 * Answers GET /heartbeat/ping with the literal body pong, so a client can check that the web
 * application responds.
 */
package com.aries.view.web;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/heartbeat")
public class HeartBeatController extends BaseController
{
    @RequestMapping(value = "/ping", method = RequestMethod.GET)
    @ResponseBody
    public String pingAndPong()
    {
        return "pong";
    }
}
