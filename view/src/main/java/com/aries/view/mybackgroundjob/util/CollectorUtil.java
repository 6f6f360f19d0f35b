/*
 * Collects domain, instance and business data from connected data servers and builds domain-to-oid
 * maps from it. Spring creates one bean whose @PostConstruct method copies the injected services
 * into static fields, which lets the static methods use them. getDomainAll returns Domain objects,
 * and the two map helpers can turn a Domain into a map from its domain id to a set of instance
 * oids.
 */
package com.aries.view.mybackgroundjob.util;

import aries.lang.TABLE;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.Agent;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.mybackgroundjob.data.Business;
import com.aries.view.mybackgroundjob.data.Domain;
import com.aries.view.mybackgroundjob.data.Instance;
import com.aries.view.service.DomainService;
import com.aries.view.service.GroupService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CollectorUtil {

    /**
     * These stay null until Spring has created this bean and run assignInstance, so calling
     * getDomainAll earlier fails with a NullPointerException.
     */
    private static DomainService domainService;
    private static GroupService groupService;
    private static AgentService agentService;
    private static BusinessService businessService;

    @Autowired private DomainService tDomainService;
    @Autowired private GroupService tGroupService;
    @Autowired private AgentService tAgentService;
    @Autowired private BusinessService tBusinessService;

    @PostConstruct
    public void assignInstance() {
        domainService = tDomainService;
        groupService = tGroupService;
        agentService = tAgentService;
        businessService = tBusinessService;
    }

    /**
     * Builds a one-entry map from the domain id to the set of its instances' oids; duplicate oids
     * collapse, e.g. oids 10, 10, 12 give {domainId: {10, 12}}, and an empty instance list gives
     * an empty set.
     */
    public static Map<Short, Set<Integer>> getDomainToOids(Domain domain) {
        Map<Short, Set<Integer>> result = new HashMap<>();
        Set<Integer> oids = new HashSet<>();

        for(Instance instance : domain.instanceList) {
            oids.add(instance.instanceOid);
        }

        result.put(domain.domainId, oids);

        return result;
    }

    /**
     * Same one-entry shape as getDomainToOids but holding only the given instance's oid; the
     * instance is not checked against the domain's list.
     */
    public static Map<Short, Set<Integer>> getDomainToOid(Domain domain, Instance instance) {
        Map<Short, Set<Integer>> result = new HashMap<>();
        Set<Integer> oids = new HashSet<>();

        oids.add(instance.instanceOid);
        result.put(domain.domainId, oids);

        return result;
    }

    /**
     * Builds one Domain per connected data server, using the server's sid as the domain id; a
     * server whose lookups fail is still added, with empty lists.
     */
    public static List<Domain> getDomainAll(long startTime, long endTime) {

        List<Domain> domains = new ArrayList<>();

        DataServer[] dataServers = domainService.connectedList();

        for (DataServer ds : dataServers) {
            List<Instance> instances = new ArrayList<>();
            List<Business> businesses = new ArrayList<>();

            try {
                // The "admin" group's target is JSON keyed by data server sid as text, each key
                // holding the agent ids passed on as accessibleAgents; e.g. sid 3 reads the array
                // under "3", and a missing key throws JSONException.
                Group group = groupService.find("admin");

                JSONObject jsonObj = new JSONObject(group.getTarget());
                List<Integer> accessibleAgents = JSONUtil.toList(jsonObj.getJSONArray(String.valueOf(ds.getSid())));

                List<Agent> instList = agentService.findPeriodAgentList(
                        ds.getSid(),
                        startTime,
                        endTime,
                        accessibleAgents,
                        new CommandCallTimeout());

                for (Agent row : instList) {
                    instances.add(new Instance(row.getInstId(), row.getOid(), row.getShortName()));
                }
            } catch (DataServerException | JSONException e) {
                // Catching here lets the business lookup below still run for this server; the
                // instance list is then left empty.
                Logger.error(e);
            }

            try {
                TABLE bizTable = businessService.groupTreeList(ds.getSid(), new CommandCallTimeout());
                List<Map<String, Object>> bizList = new ViewFormatHelper().formatGroupListToList(bizTable);

                // Rows must hold bizId as a numeric string and oid as an Integer; anything else
                // throws NumberFormatException or ClassCastException, which is not caught and ends
                // the whole method.
                for (Map<String, Object> row : bizList) {
                    businesses.add(new Business(
                            Short.parseShort((String) row.get("bizId")),
                            (int) row.get("oid"),
                            (String) row.get("shortName"))
                    );
                }
            } catch (DataServerException e) {
                Logger.error(e);
            }

            domains.add(new Domain(ds.getSid(), ds.getShortName(), instances, businesses));
        }

        return domains;
    }
}
