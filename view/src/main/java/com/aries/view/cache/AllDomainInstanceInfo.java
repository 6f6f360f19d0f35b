/*
 * Rebuilds the per-domain instance and business caches from every connected data server, then
 * clears cache entries for domains that are no longer connected. updateInfo first starts both
 * work-list requests for every domain and only then, in a second pass, waits on each pair of
 * futures. Each returned TABLE is turned row by row into a map keyed by oid. That map is stored
 * under the domain sid in the static maps of InstanceCacheManager and BusinessCacheManager. init
 * must supply the Spring services before updateInfo is called.
 */
package com.aries.view.cache;

import aries.lang.TABLE;
import aries.lang.TableHelper;

import com.aries.view.Logger;
import com.aries.view.cache.target.BusinessCacheManager;
import com.aries.view.cache.target.BusinessInfo;
import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.cache.target.InstanceInfo;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.service.DomainService;
import com.aries.view.service.ViewDataResponseFuture;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.FastDataServerCallTimeOut;
import com.aries.view.util.ID;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.context.WebApplicationContext;

public class AllDomainInstanceInfo {
	private DomainService domainService;
	private AgentService agentService;
	private BusinessService businessService;

	/**
	 * Holder idiom: the JVM creates the single instance the first time getInstance touches this
	 * nested class, and only then.
	 */
	private static class Singleton {
		private static final AllDomainInstanceInfo instance = new AllDomainInstanceInfo();
	}

	public static AllDomainInstanceInfo getInstance() {
		return Singleton.instance;
	}

	/**
	 * Must run before updateInfo; until it does, the service fields are null and the first call
	 * inside updateInfo throws a NullPointerException.
	 */
	public void init(WebApplicationContext webApplicationContext) {
		this.domainService = webApplicationContext.getBean(DomainService.class);
		this.agentService = webApplicationContext.getBean(AgentService.class);
		this.businessService = webApplicationContext.getBean(BusinessService.class);
	}

	public void updateInfo() throws DataServerException {
		// get instance Info from Agent TABLE
		final DataServer[] domainList = domainService.connectedList();
		final Map<Short, ViewDataResponseFuture<TABLE>> futureMapByDomain = new HashMap<>();
		final Map<Short, ViewDataResponseFuture<TABLE>> futureBizMapByDomain = new HashMap<>();

		// Holds the sid of each domain that is connected now; checkDomainAfterRemoveCache treats
		// any cached sid missing from this array as gone.
		short[] liveDomainIdArray = new short[domainList.length];
		for (int i = 0, count = domainList.length; i < count; i++) {
			DataServer domain = domainList[i];
			short sid = domain.getSid();
			liveDomainIdArray[i] = sid;

			// Both requests are only started here, with the short timeout. Their results are
			// awaited in the next loop, so no domain's request waits for another domain's reply.
			ViewDataResponseFuture<TABLE> agentTABLE = agentService.getWorkList(sid, FastDataServerCallTimeOut.INSTANCE);
			futureMapByDomain.put(sid, agentTABLE);

			ViewDataResponseFuture<TABLE> businessTable = businessService.getWorkList(sid, FastDataServerCallTimeOut.INSTANCE);
			futureBizMapByDomain.put(sid, businessTable);
		}

		for (DataServer dataServer : domainList) {
			short sid = dataServer.getSid();
			final String domainShortName = dataServer.getShortName();
			// A DataServerException skips only the rest of this domain. If the instance future
			// fails, nothing is updated for the domain. If only the business future fails, the new
			// instance map is kept and the business map stays as it was. The loop then moves on to
			// the next domain.
			try {
				final Map<Integer, InstanceInfo> instanceInfoMap = getSingleDomainInstanceInfoMap(sid,
						futureMapByDomain.get(sid).get());
				InstanceCacheManager.instanceInfoMap.put(sid, instanceInfoMap);

				// Called after the new map is stored, so it sees this domain's fresh entries.
				InstanceCacheManager.calcInstanceCount();

				InstanceCacheManager.initializeShortName(sid, domainShortName,
						InstanceCacheManager.instanceInfoMap.get(sid));

				// get business info from business TABLE
				final Map<Integer, BusinessInfo> businessInfoMap = getSingleDomainBusinessInfoMap(sid,
						futureBizMapByDomain.get(sid).get());

				BusinessCacheManager.businessInfoMap.put(sid, businessInfoMap);

				BusinessCacheManager.initializeShortName(sid, domainShortName,
						BusinessCacheManager.businessInfoMap.get(sid));
			} catch (DataServerException e) {
				Logger.warn("Cannot update instance or business list. domain=" + sid + ", e=" + e);
			}
		}

		// Runs after every domain has been tried, including failed ones. A domain that is still
		// connected but failed keeps its old entries, while a disconnected domain's entries are
		// cleared.
		checkDomainAfterRemoveCache(liveDomainIdArray);
	}

	private void checkDomainAfterRemoveCache(short[] liveDomainIdArray) {
		// The binarySearch below needs a sorted array; this array is local to the update, so
		// sorting it in place affects nothing else.
		Arrays.sort(liveDomainIdArray);

		for (Short domainId : InstanceCacheManager.instanceInfoMap.keySet()) {

			// binarySearch returns a negative value when the key is absent. For example, searching
			// for 4 in {1, 3, 7} gives -(2)-1 = -3, so any negative result means the cached domain
			// is not connected now.
			if (Arrays.binarySearch(liveDomainIdArray, domainId) <= -1) {
				// cannot find cached domain in liveDomainIdArray
				InstanceCacheManager.instanceInfoMap.remove(domainId);
				// The domain's per-state counts and its business cache are dropped along with its
				// instance map.
				InstanceCacheManager.instanceCountByStateInDomainMap.remove(domainId);

				BusinessCacheManager.businessInfoMap.remove(domainId);
			}
		}
	}

	/**
	 * Each row of the agent work list becomes one InstanceInfo keyed by oid. A later row with the
	 * same oid replaces an earlier one, and an empty table yields an empty map.
	 */
	private Map<Integer, InstanceInfo> getSingleDomainInstanceInfoMap(short sid, TABLE agentTABLE) {
		Map<Integer, InstanceInfo> instanceInfoMap = new HashMap<>();

		TableHelper helper = new TableHelper(agentTABLE);

		for (int j = 0; j < helper.size(); j++) {
			int oid = helper.intValue(j, "oid");

			InstanceInfo instanceInfo = new InstanceInfo();
			instanceInfo.setOid(oid);
			instanceInfo.setInstId(helper.shortValue(j, "instId"));
			instanceInfo.setShortName(helper.stringValue(j, "shortName"));
			instanceInfo.setLongName(helper.stringValue(j, "longName"));
			instanceInfo.setLicenseStatus(helper.byteValue(j, "license_status"));
			instanceInfo.setStatus(helper.byteValue(j, "status"));
			instanceInfo.setAgent(oid);
			// id and parent are both derived from sid, id together with the row's oid, which links
			// the entry to its domain.
			instanceInfo.setId(ID.agent(sid, oid));
			instanceInfo.setParent(ID.domain(sid));

			instanceInfo.setLicenseStatus(helper.byteValue(j, "license_status"));
			instanceInfo.setStatus(helper.byteValue(j, "status"));
			instanceInfo.setLanguageType(helper.byteValue(j, "languageType"));
			instanceInfo.setConnectedVersion(helper.stringValue(j, "connectedVersion"));
			instanceInfo.setConfigFilePath(helper.stringValue(j, "confFilePath"));
			instanceInfo.setHostName(helper.stringValue(j, "hostName"));
			instanceInfo.setIpAddress(helper.stringValue(j, "ip"));

			instanceInfoMap.put(oid, instanceInfo);
		}
		return instanceInfoMap;
	}

	/**
	 * Same row-to-map conversion for the business work list, filling only oid, the two names, id
	 * and parent.
	 */
	private Map<Integer, BusinessInfo> getSingleDomainBusinessInfoMap(short sid, TABLE businessTable) {
		Map<Integer, BusinessInfo> businessInfoMap = new HashMap<>();

		TableHelper helper = new TableHelper(businessTable);

		for (int j = 0; j < helper.size(); j++) {
			int oid = helper.intValue(j, "oid");

			BusinessInfo businessInfo = new BusinessInfo();
			businessInfo.setOid(oid);
			businessInfo.setShortName(helper.stringValue(j, "shortName"));
			businessInfo.setLongName(helper.stringValue(j, "longName"));
			businessInfo.setId(ID.agent(sid, oid));
			businessInfo.setParent(ID.domain(sid));

			businessInfoMap.put(oid, businessInfo);
		}

		return businessInfoMap;
	}
}
