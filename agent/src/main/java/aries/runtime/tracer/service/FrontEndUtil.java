/*
 * Reads headers and front-end timing parameters from an HTTP request and queues them as
 * front-measure records on the agent's losable, low-priority send path. Header reads swallow
 * exceptions and return null. Both send methods build the same record type under message type 23,
 * one from request parameters and one from a transaction id and client score.
 */
package aries.runtime.tracer.service;

import aries.base.AgentSendPriority;
import aries.base.HttpServletRequest;
import aries.base.RawDataSender;
import aries.base.log.Logger;
import aries.runtime.marshalldata.JenniferFrontMeasureMarshallData;
import aries.runtime.recorder.active.RawDataFromAgentObject;

public class FrontEndUtil {

    public static String getHeaderOrNull(HttpServletRequest request, final String name) {
        try {
            if (request == null) return null;
            if (name == null || name.length() <= 0) return null;
            return request.getHeader(name);
        } catch (Exception e) {
            Logger.debug("I001", "request.getHeader = " + e.getMessage());
        }
        return null;
    }

    public static void sendFrontMeasureMarshallData(HttpServletRequest request) {
        try {
            // Without a txid parameter nothing is sent; a missing or malformed numeric parameter
            // makes parsing throw, which is logged at info level and sends nothing.
            if (request.getParameter("txid") == null) return;
            long txid = Long.parseLong(request.getParameter("txid"));
            int dom = Integer.parseInt(request.getParameter("dom"));
            int render = Integer.parseInt(request.getParameter("render"));
            int dns = Integer.parseInt(request.getParameter("dns"));
            int req = Integer.parseInt(request.getParameter("req"));
            int resp = Integer.parseInt(request.getParameter("resp"));
            String appId = request.getParameter("appId");
            String pageLoadId = request.getParameter("pageLoadId");

            // The constructor takes req, resp, dns in that order, unlike the parse order above.
            JenniferFrontMeasureMarshallData jenniferFrontMeasureMarshallData = new JenniferFrontMeasureMarshallData(txid, dom, render, req, resp, dns, appId, pageLoadId);

            RawDataSender.enqueSending(AgentSendPriority.LOSABLE_LOW, 23, RawDataFromAgentObject.marshallJenniferFrontMeasure(jenniferFrontMeasureMarshallData));
        } catch (Exception e) {
            Logger.info("I001", e);
        }
    }

    static void sendIMQAMarshallData(long txid, int clientScore) {
        // Only the client score is filled, in the render position; the other timings are zero and
        // both ids null.
        final JenniferFrontMeasureMarshallData jfm = new JenniferFrontMeasureMarshallData(txid, 0, clientScore, 0, 0, 0, null, null);
        RawDataSender.enqueSending(AgentSendPriority.LOSABLE_LOW, 23, RawDataFromAgentObject.marshallJenniferFrontMeasure(jfm));
    }

}
