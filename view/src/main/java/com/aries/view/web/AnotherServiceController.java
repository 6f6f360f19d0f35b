/*
 * Spring MVC controller under /anotherService whose two POST endpoints pass their request
 * parameters to SherpaOracleApi and LoupeonApi and return the resulting string directly as the
 * response body. It also offers two static helpers that keep no state: zero-padding a value to a
 * width, and probing a URL over HTTP GET for a body that does not report "false".
 */
package com.aries.view.web;

import com.aries.view.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/anotherService")
public class AnotherServiceController extends BaseController {
    @RequestMapping(value="/sherpaOracle", method=RequestMethod.POST)
    @ResponseBody
    public String getSherpaOracleUrlForTransaction(
            @RequestParam(defaultValue = "sqlDetail", required = false) String type,
            @RequestParam String txid,
            @RequestParam int seq,
            @RequestParam String name,
            @RequestParam long time) {

        // When the client omits type, Spring supplies "sqlDetail" before the value reaches the
        // delegate.
        return SherpaOracleApi.process(type, txid, seq, name, time);
    }

    @RequestMapping(value="/loupeon", method= RequestMethod.POST)
    @ResponseBody
    public String getLoupeonUrlForTransaction(@RequestParam String name,
                                              @RequestParam String guid) {

        return LoupeonApi.INSTANCE.process(name, guid);
    }

    public static String getBlank(int count, String value) {
        StringBuilder sb = new StringBuilder();
        // When value is already longer than count, len is negative, the loop never runs and value
        // comes back unchanged; getBlank(5, "42") appends three zeros and returns "00042".
        int len = (count - value.length());
        for (int i = 0; i < len; i++) {
            sb.append("0");
        }
        return sb.toString() + value;
    }

    public static boolean existDataByUUID(String url){
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // Both connect and read are capped at 4000 ms, and a timeout surfaces as an
            // IOException handled below.
            con.setConnectTimeout(4000);
            con.setReadTimeout(4000);
            con.setRequestMethod("GET");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                Logger.info("Checking data (url: " + url + ", response: " + response.toString() + ")");
                // The check is a substring match on the joined body, so any occurrence of "false"
                // anywhere yields false, while an empty body yields true.
                if(response.toString().contains("false")) {
                    return false;
                }
            }
        } catch (IOException e) {
            // Covers malformed URLs, timeouts and HTTP error statuses, because
            // HttpURLConnection.getInputStream throws IOException for those.
            Logger.info("External service failed. url=" + url + ", e=" + e);
            return false;
        }
        return true;
    }
}
