/*
 * Streams binary resources to the browser. The plugin endpoint reads a static/ entry from the jar
 * of a plugin found by url and sets its content type from the file extension. The sound endpoint
 * finds a named sound among the files returned by EventRuleService and writes its bytes as audio.
 * Both write straight to the HttpServletResponse rather than returning a view.
 */
package com.aries.view.web;

import com.aries.extension.data.PluginData;
import com.aries.extension.util.ResourceUtil;
import com.aries.view.ExtensionLoader;
import com.aries.view.service.mng.EventRuleService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/static")
public class StaticFileController {

    private final EventRuleService eventRuleService;

    @Autowired
    public StaticFileController(EventRuleService eventRuleService) {
        this.eventRuleService = eventRuleService;
    }

    @RequestMapping(value = "/plugin/read", method = RequestMethod.GET)
    @ResponseBody
    public void readStaticFile(@RequestParam String name,
                               @RequestParam String url,
                               HttpServletResponse response) throws IOException {
        // An unknown plugin url ends in 404 with no body.
        PluginData plugin = ExtensionLoader.getPlugin(url);
        if (plugin != null) {
            // name is appended to the "static/" prefix to form the entry path inside the plugin
            // jar.
            byte[] datas = ResourceUtil.getBytes(plugin.getJarPath(), "static/" + name);
            String contentType = getContentType(name);
            // A resource that exists but has an extension outside the getContentType table also
            // gets 404.
            if (datas == null || contentType == null) {
                response.setStatus(404);
            } else {
                response.setContentType(contentType);
                response.setContentLength(datas.length);
                response.setStatus(200);
                response.setHeader("Accept-Ranges", "bytes");
                response.getOutputStream().write(datas);
                response.getOutputStream().flush();
                response.getOutputStream().close();
            }
        } else {
            response.setStatus(404);
        }
    }

    @RequestMapping(value = "/sound/read", method = RequestMethod.GET)
    public void playAudio(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String name = request.getParameter("name");
        List<Map<String, Object>> files = eventRuleService.getSoundFiles();
        // Only the first file whose name matches is written. When no file matches, nothing is
        // written and the response keeps its default status.
        for (Map<String, Object> file : files) {
            String targetName = (String) file.get("name");
            byte[] targetData = (byte[]) file.get("data");
            if (name.equals(targetName)) {
                response.setContentType("audio/vnd.wave");
                response.getOutputStream().write(targetData);
                break;
            }
        }
    }

    private String getContentType(String name) {
        // Only the text after the last dot counts: "chart.min.js" gives "js". A name with no dot
        // gives null. Matching is case-sensitive, so "PNG" also gives null.
        String[] tokens = name.split("\\.");
        if (tokens.length > 1) {
            String ext = tokens[tokens.length - 1];
            switch (ext) {
                case "png":
                case "gif":
                case "jpg":
                case "jpeg":
                case "bmp":
                    // For these raster formats, the extension itself is used as the image subtype.
                    return "image/" + ext;
                case "svg":
                    return "image/svg+xml";
                case "js":
                    return "application/javascript";
                case "css":
                    return "text/css";
            }
        }
        return null;
    }
}
