/*
 * Serves file downloads: a CSV of timestamped metric values, the class bytes an agent reports for
 * a class name, and code text for the same class. The raw-data endpoint picks one of two sources,
 * either realtime samples or a per-minute array for one day. It then trims the per-minute array to
 * whole minutes inside the requested window and hands the rows to downloadName to become CSV text.
 * The class and code endpoints both build headers through setDownloadHeader before streaming bytes
 * with write, and write directly to the servlet response rather than rendering a view.
 */
package com.aries.view.web;

import aries.util.DateUtil;

import com.aries.data.viewdata.TimeAndValue;
import com.aries.view.Logger;
import com.aries.view.constant.RealtimeMetrics;
import com.aries.view.core.Perspective;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.agent.AgentNowStatService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.RealtimeDataService;
import com.aries.view.service.perf.StatisticsAnalysisService;
import com.aries.view.util.DownloadUtils;
import com.aries.view.util.I18nManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DownloadController extends BaseController {

    /**
     * Injected through the constructor; used only by the class and code download endpoints.
     */
    private final AgentNowStatService agentNowStatService;
    private final StatisticsAnalysisService statisticsAnalysisService;
    private final RealtimeDataService realtimeDataService;

    @Autowired
    public DownloadController(AgentNowStatService agentNowStatService,
                              StatisticsAnalysisService statisticsAnalysisService,
                              RealtimeDataService realtimeDataService) {
        this.agentNowStatService = agentNowStatService;
        this.statisticsAnalysisService = statisticsAnalysisService;
        this.realtimeDataService = realtimeDataService;
    }

    /**
     * Posts a time window [stime, etime] in epoch milliseconds and returns a CSV named by the name
     * parameter, with one row per sample inside the window.
     */
    @RequestMapping(value = "/download/raw", method = RequestMethod.POST)
    public void downloadRawDataForPerformance(HttpServletRequest request,
                                              HttpServletResponse response,
                                              @RequestParam String dateFormat,
                                              @RequestParam String name,
                                              @RequestParam short sid,
                                              @RequestParam byte otype,
                                              @RequestParam short mxid,
                                              @RequestParam(defaultValue = "0") int oid,
                                              @RequestParam long stime,
                                              @RequestParam long etime) throws DataServerException, IOException {
        // Needs a logged-in user in the session, because downloadName reads the user's language to
        // localize the CSV header.
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        // The metric category comes from the ids: oid 0 gives "domain", otherwise otype 1 gives
        // "instance" and any other otype gives "business". Only metrics that RealtimeMetrics lists
        // for that category use the realtime path.
        boolean isSupportRealtimeMetrics = RealtimeMetrics.isInclude(oid == 0 ? "domain" : otype == 1 ? "instance" : "business", mxid);
        List<Map<String, Object>> resultList = new ArrayList<>();
        if (isSupportRealtimeMetrics) {
            // Realtime samples already carry their own timestamps, so each one becomes a row as
            // is, with no minute alignment.
            List<TimeAndValue> realtimeDataList = realtimeDataService.rawData(sid, otype, mxid, oid, stime, etime, new CommandCallTimeout());
            for (TimeAndValue timeAndValue : realtimeDataList) {
                Map<String, Object> rowMap = new HashMap<>();
                rowMap.put("time", timeAndValue.time);
                rowMap.put("value", timeAndValue.value);
                resultList.add(rowMap);
            }
        } else {
            // The statistic array holds one value per minute of the day of stime, where index i is
            // minute i after midnight.
            double[] dataArray = statisticsAnalysisService.oneDayStatistic(sid, oid, otype, DateUtil.getYYYYMMDD(stime), mxid);
            long calculatedStime = stime;
            Calendar startTimeCalendar = Calendar.getInstance();
            startTimeCalendar.setTimeInMillis(stime);
            Calendar endTimeCalendar = Calendar.getInstance();
            endTimeCalendar.setTimeInMillis(etime);
            // Rounds a start that is not on a minute boundary up to the next whole minute, so a
            // partly covered minute is left out. For example, 10:05:30.250 becomes 10:06:00.000,
            // while 10:05:00.000 is kept as is.
            if (startTimeCalendar.get(Calendar.SECOND) != 0 || startTimeCalendar.get(Calendar.MILLISECOND) != 0) {
                startTimeCalendar.set(Calendar.SECOND, 0);
                startTimeCalendar.set(Calendar.MILLISECOND, 0);
                startTimeCalendar.add(Calendar.MINUTE, 1);
                calculatedStime = startTimeCalendar.getTimeInMillis();
            }
            // The end is truncated down to its minute, so 10:20:45 becomes 10:20:00, and the
            // minute that contains etime is still included.
            endTimeCalendar.set(Calendar.SECOND, 0);
            endTimeCalendar.set(Calendar.MILLISECOND, 0);
            long calculatedEtime = endTimeCalendar.getTimeInMillis();
            // calculatedStime is already minute-aligned, so clearing only hour and minute yields
            // exact midnight of that day.
            Calendar startOfDayCalendar = Calendar.getInstance();
            startOfDayCalendar.setTimeInMillis(calculatedStime);
            startOfDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startOfDayCalendar.set(Calendar.MINUTE, 0);
            long startOfDayTime = startOfDayCalendar.getTimeInMillis();
            for (int i = 0; i < dataArray.length; i++) {
                // Maps an index back to a timestamp; for example, i = 366 is midnight plus 366
                // minutes, which is 06:06.
                long currentTime = startOfDayTime + (i * 60000L);
                // Both bounds are inclusive, so for the 10:06 to 10:20 window above exactly 15
                // per-minute rows are emitted.
                if (calculatedStime <= currentTime && currentTime <= calculatedEtime) {
                    Map<String, Object> rowMap = new HashMap<>();
                    rowMap.put("time", currentTime);
                    rowMap.put("value", dataArray[i]);
                    resultList.add(rowMap);
                }
            }
        }
        // downloadName returns the CSV body itself, not a file name; the name parameter supplies
        // the file name.
        DownloadUtils.downloadCsv(name, downloadName(dateFormat, loginUser, resultList), request, response);
    }

    /**
     * Builds CSV text: a localized header row, then one line per row with the time formatted by
     * dateFormat and the raw value. Every line ends with a trailing comma before the newline.
     */
    private String downloadName(String dateFormat, LoginUser loginUser, List<Map<String, Object>> resultList) {
        // Lower-cases Y and D, so a pattern such as "YYYY-MM-DD" becomes "yyyy-MM-dd". In
        // SimpleDateFormat, uppercase Y is week-year and D is day-of-year.
        dateFormat = dateFormat.replace('Y', 'y');
        dateFormat = dateFormat.replace('D', 'd');
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        StringBuilder sb = new StringBuilder();
        sb.append(I18nManager.get(loginUser.getLanguage(), "ui.label.time")).append(",");
        sb.append(I18nManager.get(loginUser.getLanguage(), "ui.label.value")).append(",");
        sb.append("\n");
        for (Map<String, Object> row : resultList) {
            // The time is a Long of epoch milliseconds, which SimpleDateFormat.format(Object)
            // accepts as a Number.
            sb.append(simpleDateFormat.format(row.get("time"))).append(",");
            sb.append(row.get("value")).append(",");
            sb.append("\n");
        }
        return sb.toString();
    }

    @RequestMapping("/downloadClass")
    public ModelAndView downloadClass(@RequestHeader("user-agent") String userAgent,
                                      @RequestParam short sid,
                                      @RequestParam(defaultValue = "0") int agent,
                                      @RequestParam String clazz,
                                      WebRequest request) throws UnsupportedEncodingException, DataServerException {
        // ByteArrayInputStream.available() is called before any read, so it equals the full byte
        // count and becomes Content-Length.
        ByteArrayInputStream byteArrayInputStream = agentNowStatService.downloadClass(sid, agent, clazz);
        HttpServletResponse response = ((ServletWebRequest) request).getResponse();
        setDownloadHeader(response, clazz, userAgent, byteArrayInputStream.available(), "class");
        // Returns null after writing the body itself, so Spring treats the request as handled and
        // renders no view.
        write(byteArrayInputStream, response);
        return null;
    }

    @RequestMapping("/downloadCode")
    public ModelAndView downloadCode(@RequestHeader("user-agent") String userAgent,
                                     @RequestParam short sid,
                                     @RequestParam(defaultValue = "0") int agent,
                                     @RequestParam String clazz,
                                     WebRequest request) throws UnsupportedEncodingException, DataServerException {
        // The returned text is turned into bytes once, and the same array supplies both
        // Content-Length and the body, so the two agree.
        String decompiledCode = agentNowStatService.decompiledCode(sid, agent, clazz);
        HttpServletResponse response = ((ServletWebRequest) request).getResponse();
        byte[] codeBytes = decompiledCode.getBytes();
        setDownloadHeader(response, clazz, userAgent, codeBytes.length, "java");
        write(new ByteArrayInputStream(codeBytes), response);
        return null;
    }

    /**
     * Clears the response and sets attachment headers. The file name is the part of clazz after
     * its last dot plus fileExt, so "com.example.Foo" with "class" gives "Foo.class", and a name
     * with no dot is used whole.
     */
    private void setDownloadHeader(HttpServletResponse response, String clazz, String userAgent, int length, String fileExt) throws UnsupportedEncodingException {
        // reset() discards any headers or buffered output set earlier, so the headers below are
        // the only ones sent.
        response.reset();
        String mimeType = "application/octet-stream;";
        // When the current platform value is 3, the extension is forced to "php" whatever fileExt
        // the caller passed.
        if (Perspective.currentPlatform.getValue() == 3) {
            fileExt = "php";
        }
        int dotIndex = clazz.lastIndexOf('.');
        String filename;
        if (dotIndex > -1) {
            filename = clazz.substring(dotIndex + 1) + "." + fileExt;
        } else {
            filename = clazz + "." + fileExt;
        }
        // MSIE 5.5 is checked before the general "MSIE" match, because the general check would
        // also match it.
        if (userAgent.contains("MSIE 5.5")) {
            response.setHeader("Content-Type", "doesn/matter;");
            response.setHeader("Content-Disposition", "filename=" + filename + ";");
        } else if (userAgent.contains("MSIE")) {
            response.setHeader("Content-Type", "application/octet-stream;");
            response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(filename, "UTF-8") + ";");
        } else {
            response.setHeader("Content-Type", "application/octet-stream;");
            // For other browsers, the UTF-8 bytes of the name are reinterpreted as Latin-1
            // characters, so each byte goes into the header as one character.
            response.setHeader("Content-Disposition", "attachment; filename=" + new String(filename.getBytes(StandardCharsets.UTF_8), "latin1") + ";");
        }
        // Called after the Content-Type headers above, so this content type with its UTF-8 charset
        // is the one set last.
        response.setContentType(mimeType + "; charset=UTF-8");
        // length must equal the number of bytes write will send, or clients may cut off or wait
        // for the body.
        response.setHeader("Content-Length", length + "");
        response.setHeader("Content-Transfer-Encoding", "binary;");
        response.setHeader("Cache-Control", "private");
        response.setHeader("Pragma", "no-cache;");
        response.setHeader("Expires", "-1;");
        response.setCharacterEncoding("UTF-8");
    }

    /**
     * Copies the whole stream to the response output in 2048-byte chunks. Closing the buffered
     * output at the end of the try flushes it and closes the response stream.
     */
    private void write(ByteArrayInputStream inputStream, HttpServletResponse response) {
        try (BufferedInputStream bis = new BufferedInputStream(inputStream);
             BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream())) {
            int read;
            byte[] buf = new byte[2048];
            while ((read = bis.read(buf)) != -1) {
                bos.write(buf, 0, read);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the client may get a partial body with
            // headers already sent.
            Logger.error(e);
        }
    }
}
