/*
 * Exposes JSON endpoints that read and change profiling settings for one server id (sid). These
 * cover service and external-call start points, method-based and URL-based service naming, naming
 * rules, per-domain profile save limits and profile filtering. Most handlers forward their
 * parameters to ProfileService or to a static INSTANCE save-limit API and return the result as is.
 * The list handlers post-process each row: they parse the string fields languageTypeOrZero and
 * type as bytes and, for method-type rows, rebuild a readable signature into a new "method" field
 * with a language-specific parser. Setters choose set or remove by isActive, and the URL setter
 * chooses add or update by seq.
 */
package com.aries.view.web;

import aries.lang.util.TypeConverter;
import aries.util.FullMethodDescriptionParser;
import aries.util.FullMethodDescriptionParserFactory;
import aries.util.JavaDescriptionValidator;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.ProfileSaveLimitSettingAddApi;
import com.aries.view.service.perf.ProfileSaveLimitSettingListApi;
import com.aries.view.service.perf.ProfileSaveLimitSettingRemoveApi;
import com.aries.view.service.perf.ProfileSaveLimitSettingUpdateApi;
import com.aries.view.service.perf.ProfileService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/profile")
public class ProfileController extends BaseController {
    /**
     * Backs every handler except the profile-limit ones, which go through the static INSTANCE
     * APIs.
     */
    private final ProfileService profileService;
    
    @Autowired
    public ProfileController(ProfileService profileService) {
        this.profileService = profileService;
    }
    
    /**
     * Lists service start points; only rows of type 10 get a "method" field, built as
     * package.Class.method followed by the parser's parameter description. A row whose text the
     * parser cannot handle is logged and still returned, just without "method".
     */
    @RequestMapping(value = "/service/starting/list", params = "format=json")
    @ResponseBody
    public Map<String, Object> getServiceStartPointSettingList(@RequestParam short sid, @RequestParam boolean ignore) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> result = new ArrayList<>();
        List<Object> profileList = profileService.listServiceStartPoint(sid, ignore);
        for(Object profile : profileList){
            // Rows must be HashMaps whose languageTypeOrZero and type are numeric strings. Each
            // row is changed in place and the same object goes into the result.
            Map<String, Object> data = (HashMap<String, Object>)profile;
            byte languageType = Byte.parseByte((String)data.get("languageTypeOrZero"));
            byte type = Byte.parseByte((String)data.get("type"));
            String text = (String)data.get("text");
            if (type == 10) {
                try {
                    // The parser is chosen per row by its language type, so rows of different
                    // languages in one list are each formatted by their own parser.
                    FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
                    data.put("method", parser.getPackageName(text, "") + "." + parser.getSimpleClassName(text, "") + "." +
                            parser.getMethodName(text) + parser.getAllParameterDescription(text, true));
                } catch (Exception e){
                    // Only the raw text is logged here; the exception itself is not.
                    org.slf4j.LoggerFactory.getLogger(getClass()).error("Contact Jordan ARB-1019 : " + text);
                }
            }
            result.add(data);
        }
        map.put("list", result);
        return map;
    }
    
    @RequestMapping(value = "/service/starting/set", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean setServiceStartPointSetting(
            @RequestParam short sid,
            @RequestParam boolean ignore,
            @RequestParam byte type,
            @RequestParam String method,
            @RequestParam boolean isActive,
            @RequestParam(required = false,value = "insList[]") int[] insList,
            @RequestParam(required = false,value = "methodList[]") String[] methodList,
            @RequestParam(required = false, defaultValue = "0") byte langType
    )throws DataServerException {
        // Inactive means delete, and removal takes only the key fields, so insList and methodList
        // are ignored. When active, missing arrays are replaced by empty ones before the service
        // call.
        if (isActive) {
            int[] tmpInsList = new int[0];
            String[] tmpMethodList = new String[0];
            if (insList != null) tmpInsList = insList;
            if (methodList != null) tmpMethodList = methodList;
            return profileService.setServiceStartPoint(sid, ignore, type, method, langType, tmpInsList, tmpMethodList);
        } else {
            return profileService.removeServiceStartPoint(sid, ignore, type, method, langType);
        }
    }
    
    /**
     * Returns the service's start-point naming rule under the key "type".
     */
    @RequestMapping(value = "/service/starting/naming/get", params = "format=json")
    @ResponseBody
    public Map<String, Object> getServiceStartPointNamingRule(@RequestParam short sid) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        map.put("type", profileService.getServiceStartPointNamingRule(sid));
        return map;
    }
    
    /**
     * Stores the rule as given; the response body is empty.
     */
    @RequestMapping("/service/starting/naming/set")
    @ResponseBody
    public void setServiceStartPointNamingRule(@RequestParam short sid, @RequestParam byte rule) throws DataServerException {
        profileService.setServiceStartPointNamingRule(sid, rule);
    }
    
    /**
     * Works like the service start-point list but formats rows of type 1 or 10. isNamingSetting
     * splits the same list in two: true keeps only type 10 rows, false keeps every other type.
     */
    @RequestMapping(value = "/externalcall/starting/list", params = "format=json")
    @ResponseBody
    public Map<String, Object> getExternalCallStartPointSettingList (
            @RequestParam short sid, @RequestParam boolean ignore, @RequestParam boolean isNamingSetting
    ) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> result = new ArrayList<>();
        List<Object> profileList = profileService.listExternalCallStartPoint(sid, ignore, isNamingSetting);
        for(Object profile : profileList){
            Map<String, Object> data = (HashMap<String, Object>)profile;
            byte languageType = Byte.parseByte((String)data.get("languageTypeOrZero"));
            byte type = Byte.parseByte((String)data.get("type"));
            String text = (String)data.get("text");
            if (type == 1 ||  type == 10) {
                try {
                    FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
                    data.put("method", parser.getPackageName(text, "") + "." + parser.getSimpleClassName(text, "") + "." +
                            parser.getMethodName(text) + parser.getAllParameterDescription(text, true));
                } catch (Exception e){
                        // Unlike the service lists, this logs the language type, the text and the
                        // exception.
                        Logger.error(String.format("ARB-1019 lang=%d, text=%s", languageType, text));
                        Logger.error(e);
                }
            }

            // Filtering happens after parsing, so type 10 rows are parsed even when they are then
            // dropped.
            if(isNamingSetting){
                if(type == 10)
                    result.add(data);
            }else{
                if(type != 10)
                    result.add(data);
            }
        }
        map.put("list", result);
        return map;
    }
    
    @RequestMapping(value = "/externalcall/starting/set", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean setExternalCallStartPointSetting(
            @RequestParam short sid, @RequestParam boolean ignore, @RequestParam byte type, @RequestParam String method,
            @RequestParam boolean isActive, @RequestParam(required = false, defaultValue = "0") byte langType, @RequestParam(required = false, value = "insList[]") int[] insList,
            @RequestParam(required = false,value = "methodList[]") String[] methodList
    ) throws DataServerException {
        // Saving fixes retStatus to false and paramIndex to an empty array. insList and methodList
        // are passed as received, without the empty-array substitution the service start-point
        // setter does.
        if (isActive) {
            return profileService.setExternalCallStartPoint(sid, ignore, type, method, langType, insList, methodList, false, new int[0]);
        } else {
            return profileService.removeExternalCallStartPoint(sid, ignore, type, method, langType);
        }
    }
    
    /**
     * External-call naming is stored as an external-call start point with ignore false and type
     * 10, the same key the naming get endpoint reads. methodList is always empty here; retStatus
     * and paramIndex carry the naming choices.
     */
    @RequestMapping(value = "/externalcall/naming/set", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean setExternalCallStartPointSettingNaming(
        @RequestParam short sid, @RequestParam String method, @RequestParam boolean isActive, @RequestParam(required = false, defaultValue = "0") byte langType,
        @RequestParam(required = false, value = "insList[]") int[] insList, @RequestParam(required = false, defaultValue = "false") boolean retStatus,
        @RequestParam(required = false, value = "paramIndex[]") int[] paramIndex
        ) throws DataServerException {
            if (isActive) {
                    return profileService.setExternalCallStartPoint(sid, false, (byte) 10, method, langType, insList, new String[0], retStatus, paramIndex);
            } else {
                    return profileService.removeExternalCallStartPoint(sid, false, (byte) 10, method, langType);
            }
    }

    /**
     * Returns the stored naming settings for one method, plus parameter and return-type
     * descriptions parsed from the method string itself. params and retType are therefore filled
     * even when no setting is stored.
     */
    @RequestMapping(value = "/externalcall/naming/get", params = "format=json")
    @ResponseBody
    public Map<String, Object> getExternalCallStartPointSettingNaming(
            @RequestParam short sid, @RequestParam String method, @RequestParam byte langType
    ) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> profile = profileService.getExternalCallStartPoint(sid, false, (byte) 10, method, langType);
        if (profile != null) {
            map.put("insList", profile.get("appliedInstanceOidList"));
            map.put("indexList", profile.get("parameterIndexForNaming"));
            String tmpRule = (String)profile.get("namingRule");
            // A missing namingRule counts as 0, and only rule 2 reports returnValue "1". For
            // example, "2" gives "1", and null or "5" gives "0".
            byte namingRule = tmpRule == null ? 0 : Byte.parseByte(tmpRule);

            map.put("returnValue", namingRule == 2 ? "1" : "0");
        }
        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(langType);
        // params is added only when the method string contains an opening parenthesis; retType is
        // always requested from the parser.
        int index = method.indexOf("(");
        if (index != -1){
            map.put("params", TypeConverter.toSTRING(parser.getAllParameterDescription(method, false)));
        }
        map.put("retType", parser.getReturnTypeDescription(method, ""));
        return map;
    }

    /**
     * Returns the external-call naming rule under "type"; the setter below stores a rule and
     * returns an empty body.
     */
    @RequestMapping(value = "/externalcall/naming/rule/get", params = "format=json")
    @ResponseBody
    public Map<String, Object> getExternalCallNamingRule(@RequestParam short sid) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        map.put("type", profileService.getExternalCallNamingRule(sid));
        return map;
    }
    
    @RequestMapping("/externalcall/naming/rule/set")
    @ResponseBody
    public void setExternalCallNamingRule(@RequestParam short sid, @RequestParam byte rule) throws DataServerException {
        profileService.setExternalCallNamingRule(sid, rule);
    }

    /**
     * Same row processing as the start-point lists, for the list requested with the given
     * namingMethod, but only type 1 rows get a formatted "method".
     */
    @RequestMapping(value = "/service/naming/list", params = "format=json")
    @ResponseBody
    public Map<String, Object> getServiceNamingList(@RequestParam short sid, @RequestParam byte namingMethod) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> result = new ArrayList<>();
        List<Object> profileList = profileService.listServiceNaming(sid, namingMethod);
        for(Object profile : profileList){
            Map<String, Object> data = (HashMap<String, Object>)profile;
            byte languageType = Byte.parseByte((String)data.get("languageTypeOrZero"));
            byte type = Byte.parseByte((String)data.get("type"));
            String text = (String)data.get("text");
            if (type == 1) {
                try {
                    FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
                    data.put("method", parser.getPackageName(text, "") + "." + parser.getSimpleClassName(text, "") + "." +
                                    parser.getMethodName(text) + parser.getAllParameterDescription(text, true));
                } catch (Exception e){
                        org.slf4j.LoggerFactory.getLogger(getClass()).error("Contact Jordan ARB-1019 : " + text);
                }
            }
            result.add(data);
        }
        map.put("list", result);
        return map;
    }

    @RequestMapping(value = "/service/naming/get", params = "format=json")
    @ResponseBody
    public Map<String, Object> getServiceNaming(
        @RequestParam short sid, @RequestParam byte namingMethod, @RequestParam byte type, @RequestParam String method, @RequestParam byte langType
    ) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> profile = profileService.getServiceNaming(sid, namingMethod, type, method, langType);
        // Validation runs only for language type 1; any other language never sets isError and
        // always goes on to the parser.
        boolean isError = langType == 1 && !JavaDescriptionValidator.validate(method);
        if (profile != null) {
            map.put("insList", profile.get("appliedInstanceOidList"));
            map.put("indexList", profile.get("parameterIndexToCaptureOrEmpty"));
            String tmpRule = (String)profile.get("namingRule");
            byte namingRule = tmpRule == null ? 0 : Byte.parseByte(tmpRule);
            // Here the return-value flag is tied to naming rule 22, not 2 as for external calls; a
            // missing rule counts as 0.
            map.put("returnValue", namingRule == 22 ? "1" : "0");
        }
        if(!isError){
            FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(langType);
            int index = method.indexOf("(");
            if (index != -1) {
                map.put("params", TypeConverter.toSTRING(parser.getAllParameterDescription(method, false)));
            }
            map.put("retType", parser.getReturnTypeDescription(method, ""));
            map.put("isError", false);
        }else{
            map.put("params", TypeConverter.toSTRING(""));
            map.put("retType", null);
            map.put("isError", true);
        }
        return map;
    }

    @RequestMapping(value = "/service/naming/set", params = "format=json", method = RequestMethod.POST)
    @ResponseBody
    public boolean setServiceNaming(
        @RequestParam short sid, @RequestParam byte namingMethod, @RequestParam byte type, @RequestParam String method, @RequestParam boolean isActive,
        @RequestParam(required = false, value = "insList[]") int[] insList, @RequestParam(required = false, value = "methodList[]") String[] methodList,
        @RequestParam(required = false, defaultValue = "0") byte langType, @RequestParam(required = false, defaultValue = "false") boolean retStatus,
        @RequestParam(required = false, value = "paramIndex[]") int[] paramIndex
    ) throws DataServerException {
        // isActive chooses save or delete. Arrays are forwarded as received, so absent ones arrive
        // as null, and removal uses only the key fields.
        if(isActive){
            return profileService.setServiceNaming(sid, namingMethod, type, method, langType, insList, methodList, retStatus, paramIndex);
        }else{
            return profileService.removeServiceNaming(sid, namingMethod, type, method, langType);
        }
    }

    /**
     * Returns the service naming rule under "type"; the setter below stores a rule and returns an
     * empty body.
     */
    @RequestMapping(value = "/service/naming/rule/get", params = "format=json")
    @ResponseBody
    public Map<String, Object> getServiceNamingRule(@RequestParam short sid) throws DataServerException {
        Map<String, Object> map = new HashMap<>();
        map.put("type", profileService.getServiceNamingRule(sid));
        return map;
    }

    @RequestMapping("/service/naming/rule/set")
    @ResponseBody
    public void setServiceNamingRule(@RequestParam short sid, @RequestParam byte rule) throws DataServerException {
        profileService.setServiceNamingRule(sid, rule);
    }

    /**
     * The service's list is returned as is, with no row processing.
     */
    @RequestMapping(value = "/service/naming/url/list", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getServiceNamingUrlList(@RequestParam short sid) throws DataServerException {
        return profileService.listServiceNamingUrl(sid);
    }
    
    @RequestMapping(value = "/service/naming/url/set", method = RequestMethod.POST)
    @ResponseBody
    public boolean setServiceNamingUrl(
            @RequestParam short sid,
            @RequestParam(value = "oids[]",required = false) int[] oids,
            @RequestParam byte urlType,
            @RequestParam String text,
            @RequestParam String frontText,
            @RequestParam String rearText,
            @RequestParam boolean includeText,
            @RequestParam(defaultValue = "-1", required = false) int seq
    ) throws DataServerException {
        // seq defaults to -1, which means a new entry is added; any other value is taken as the
        // sequence number of the entry to update. An absent oids is passed as null.
        if(seq == -1){
            return profileService.addServiceNamingUrl(sid, oids, urlType, text, frontText, rearText, includeText);
        }else{
            return profileService.updateServiceNamingUrl(sid, oids, urlType, text, frontText, rearText, includeText, seq);
        }
    }
    
    @RequestMapping("/service/naming/url/remove")
    @ResponseBody
    public boolean removeServiceNamingUrl(@RequestParam short sid, @RequestParam int seq) throws DataServerException {
        return profileService.removeServiceNamingUrl(sid, seq);
    }
    
    @RequestMapping(value = "/domain/profileLimit/list", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getProfileDoaminList(@RequestParam short sid) throws DataServerException {
        // The list comes from the singleton API, not from ProfileService.
        return ProfileSaveLimitSettingListApi.INSTANCE.process(sid);
    }
    
    @RequestMapping("/domain/profileLimit/add")
    @ResponseBody
    public boolean saveProfileLimit(
            @RequestParam short sid, @RequestParam int line, @RequestParam long time, @RequestParam("oids[]") int[] oids
    ) throws DataServerException {
        // The add API takes time before line, while the update API takes seq, time, oids, line.
        // Keep each order when changing either call.
        return ProfileSaveLimitSettingAddApi.INSTANCE.process(sid, time, line, oids);
    }

    
    /**
     * Shares its Java name with the add handler and differs only by parameter list; the URL
     * decides which one runs.
     */
    @RequestMapping("/domain/profileLimit/update")
    @ResponseBody
    public boolean saveProfileLimit(
            @RequestParam short sid, @RequestParam long time, @RequestParam int line, @RequestParam int seq, @RequestParam("oids[]") int[] oids
    ) throws DataServerException {
        return ProfileSaveLimitSettingUpdateApi.INSTANCE.process(sid, seq, time, oids, line);
    }

    @RequestMapping("/domain/profileLimit/remove")
    @ResponseBody
    public boolean removeProfileLimit(@RequestParam short sid, @RequestParam int seq) throws DataServerException {
        // Deletes the limit entry with this seq through the singleton API.
        return ProfileSaveLimitSettingRemoveApi.INSTANCE.process(sid, seq);
    }
    
    @RequestMapping(value = "/domain/profileFilter/get", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getProfileFilteringCondition(@RequestParam short sid) throws DataServerException {
        // limitTime is put into the map the service returns, so that map must accept new keys.
        Map<String, Object> result = profileService.getProfileFilteringCondition(sid);
        result.put("limitTime", profileService.getProfileStorageLimitForDomain(sid));
        return result;
    }
    
    @RequestMapping(value = "/domain/profileFilter/set", method = RequestMethod.POST)
    @ResponseBody
    public boolean setProfileFilteringCondition(
            @RequestParam short sid, @RequestParam boolean collectFetch, @RequestParam boolean collectDBMessage
            , @RequestParam int minimumSqlTime, @RequestParam long limitTime
    ) throws DataServerException {
        // The two updates run one after another as separate calls. If the first throws, the
        // storage limit is not written; when neither throws, the handler returns true.
        profileService.updateProfileFilteringCondition(sid, collectFetch, collectDBMessage, minimumSqlTime);
        profileService.updateProfileStorageLimitForDomain(sid, limitTime);
        return true;
    }
}
