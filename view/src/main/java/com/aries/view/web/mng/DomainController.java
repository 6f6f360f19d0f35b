package com.aries.view.web.mng;

import com.aries.view.service.DomainService;
import com.aries.view.web.BaseController;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 도메인 그룹 관리를 위한 Controller
 */
@Controller
@RequestMapping(value = "/mng/domain")
public class DomainController extends BaseController {

    private final DomainService domainService;

    @Autowired
    public DomainController(DomainService domainService) {
        this.domainService = domainService;
    }

    @RequestMapping(value = "/group/list", method = RequestMethod.GET)
    public @ResponseBody
    List<Map<String, Object>> getDomainGroups() {
        return domainService.getDomainGroups();
    }

    /**
     * group: index of each row ("1", "1.0", "1.0.0"), domains: its domain id (-1 for a group), items: its title
     */
    @RequestMapping(value = "/group/set", method = RequestMethod.POST)
    public @ResponseBody
    boolean setDomainGroups(@RequestParam(value = "group[]") String[] group,
                            @RequestParam(value = "domains[]") short[] domains,
                            @RequestParam(value = "items[]") String[] items) {
        return domainService.setDomainGroups(group, domains, items);
    }

    @RequestMapping(value = "/group/isUsage", method = RequestMethod.GET)
    public @ResponseBody
    boolean isDomainGroupUsage() {
        return domainService.isDomainGroupUsage();
    }

    @RequestMapping(value = "/group/permitUsage", method = RequestMethod.POST)
    public @ResponseBody
    boolean setDomainGroupUsage(@RequestParam boolean use) {
        domainService.setDomainGroupUsage(use);
        return true;
    }
}
