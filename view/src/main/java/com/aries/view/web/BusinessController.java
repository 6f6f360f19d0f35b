/*
 * Controller under /biz for business-group trees. It saves a tree sent as a JSON array, lists one
 * server's tree or the trees of several servers, and echoes back an uploaded CSV file as UTF-8
 * text. Saving and listing turn JSON rows into a six-column TABLE, or a TABLE into row maps, and
 * pass it to BusinessService with a fresh CommandCallTimeout on each call.
 */
package com.aries.view.web;

import aries.lang.INT;
import aries.lang.SHORT;
import aries.lang.TABLE;
import aries.lang.TYPE;
import aries.lang.util.TypeConverter;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.CommandCallTimeout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/biz")
public class BusinessController extends BaseController {
    /**
     * Injected through the constructor; this domainService is separate from the private field of
     * the same name in BaseController.
     */
    private final BusinessService businessService;
    private final DomainService domainService;

    @Autowired
    public BusinessController(
            BusinessService businessService,
            DomainService domainService
    ) {
        this.businessService = businessService;
        this.domainService = domainService;
    }

    @RequestMapping(value = "/group/treeSave")
    @ResponseBody
    public boolean saveTreeList(@RequestParam short sid, @RequestParam String json)
            throws DataServerException, JSONException {

        // Every row must supply all six keys, and a missing key or a wrong type throws
        // JSONException, which the inherited handler turns into a 500. The column order here is
        // treeIndex, bizId, shortName, longName, ruleList, badResponseTimeLimit.
        TABLE businessList = new TABLE(6);
        JSONArray jsonArr = new JSONArray(json);
        for(int i=0; i<jsonArr.length(); i++) {
            JSONObject row = jsonArr.getJSONObject(i);
            businessList.add(new TYPE[]{
                    TypeConverter.toSTRING(row.getString("treeIndex")),
                    new SHORT((short)row.getInt("bizId")),
                    TypeConverter.toSTRING(row.getString("shortName")),
                    TypeConverter.toSTRING(row.getString("longName")),
                    TypeConverter.toSTRING(row.getString("ruleList")),
                    new INT(row.getInt("badResponseTimeLimit"))
            });
        }

        // The boolean from groupTreeSave is returned unchanged as the response body.
        return businessService.groupTreeSave(sid, businessList, new CommandCallTimeout());
    }

    @RequestMapping(value = "/group/treeList", params = "format=json")
    @ResponseBody
    public Map<String, Object> getTreeList(@RequestParam short sid)
            throws DataServerException {

        TABLE table = businessService.groupTreeList(sid, new CommandCallTimeout());
        // With no table the response is an empty JSON object, with no "list" key.
        if (table == null) {
            return new HashMap<>();
        }

        Map<String,Object> map = new HashMap<>();
        map.put("list", new ViewFormatHelper().formatGroupListToList(table));
        return map;
    }

    @RequestMapping(value = "/group/treeList/tree", params = "format=json")
    @ResponseBody
    public List<Map<String,Object>> getDomainGroupTreeList(
            @RequestParam("sids[]") short[] sids,
            @RequestParam(value = "startTime", defaultValue = "-1", required = false) long startTime,
            @RequestParam(value = "endTime", defaultValue = "-1", required = false) long endTime) throws DataServerException {

        // Only the server ids reach the delegate.
        return BusinessGroupTreeListApi.INSTANCE.process(sids);
    }

    @RequestMapping(value = "/group/encoding", method=RequestMethod.POST)
    @ResponseBody
    public String uploadServer(@RequestParam("mng_file") MultipartFile file) {
        StringBuilder csv = new StringBuilder();
        // write the upload to a temporary file so the client cannot choose its name or directory
        File convFile = null;
        try {
            convFile = File.createTempFile("upload", ".csv");
            // The upload is copied into the temporary file, then read back line by line as UTF-8.
            // Each line, the last included, ends in "\n", so CRLF endings come back as plain LF.
            file.transferTo(convFile);
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(convFile), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                csv.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // Runs on success and on failure, so the temporary file does not outlive the request.
            if (convFile != null) {
                convFile.delete();
            }
        }

        return csv.toString();
    }
}
