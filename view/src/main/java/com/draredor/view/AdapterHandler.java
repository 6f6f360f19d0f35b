/*
 * Spring-managed hub that forwards transaction records and event maps to loaded adapter objects.
 * At startup registerInstance copies the injected services into static fields and fills four
 * static adapter collections, and only afterwards can the static sendXViewData and sendEventData
 * methods work. Each send converts its input into a model array, then starts two daemon threads:
 * one for the adapters loaded by class name and one for those from the extension loader, after
 * dropping any whose class the extension service does not report. Both threads share the same
 * model array.
 */
package com.draredor.view;

import aries.def.ErrorTypeDef;
import aries.def.LanguageTypeDef;
import aries.util.IpUtil;

import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.AdapterLoader;
import com.aries.view.ExtensionLoader;
import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.DomainService;
import com.aries.view.service.ExtensionService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.EventExternalPushService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.draredor.view.adapter.JenniferAdapter;
import com.draredor.view.adapter.JenniferModel;
import com.draredor.view.adapter.model.JenniferEvent;
import com.draredor.view.adapter.model.JenniferInstanceInfo;
import com.draredor.view.adapter.model.JenniferTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("adapterHandlerLegacy")
public class AdapterHandler {
	/**
	 * Injected copies kept only until registerInstance publishes them to the static fields below,
	 * which the static methods and worker threads use.
	 */
	private final AgentService tmpAgentService;
	private final DomainService tmpDomainService;
	private final ExtensionService tmpExtensionService;
	private final EventExternalPushService tmpEventExternalPushService;

	private static AgentService agentService;
	private static DomainService domainService;
	private static ExtensionService extensionService;
	private static EventExternalPushService eventExternalPushService;

	/**
	 * Filled from configured class names only when jars were loaded and the name setting is
	 * present; otherwise they stay empty.
	 */
	private static List<Object> oldEventAdapters = new ArrayList<Object>();
	private static List<Object> oldXviewAdapters = new ArrayList<Object>();

	private static Map<String, Object> eventAdapterMap = new HashMap<String, Object>();
	private static List<Object> xviewAdapters = new ArrayList<Object>();

	/**
	 * Guards registerInstance so a second bean instance neither overwrites the static services nor
	 * runs addAll and putAll again, which would duplicate list entries.
	 */
	private static boolean isInit = false;

	@Autowired
    public AdapterHandler(AgentService tmpAgentService, DomainService tmpDomainService, ExtensionService tmpExtensionService, EventExternalPushService tmpEventExternalPushService) {
        this.tmpAgentService = tmpAgentService;
		this.tmpDomainService = tmpDomainService;
		this.tmpExtensionService = tmpExtensionService;
		this.tmpEventExternalPushService = tmpEventExternalPushService;
    }

    /**
     * Runs after construction. Loads plugins before jobs and adapters, then instantiates the named
     * classes only when AdapterLoader.isJarLoad is true; a setting such as "A,B" splits into two
     * class names, passed on without trimming.
     */
    @PostConstruct
    public void registerInstance() {
    	if(isInit == false) {
    		AdapterHandler.agentService = this.tmpAgentService;
            AdapterHandler.domainService = this.tmpDomainService;		
            AdapterHandler.extensionService = this.tmpExtensionService;		
            AdapterHandler.eventExternalPushService = this.tmpEventExternalPushService;

    		if(ConfigValue.plugin_class_path != null) {
    			AdapterLoader.loadPlugins(ConfigValue.plugin_class_path);
    		}

    		if(ConfigValue.job_class_path != null) {
        		AdapterLoader.loadAdapters(ConfigValue.job_class_path);
            }
    		
    		if(ConfigValue.adapter_class_path != null) {
        		AdapterLoader.loadAdapters(ConfigValue.adapter_class_path);
            }
    		
    		if(AdapterLoader.isJarLoad == true && ConfigValue.adapter_xview_class_name != null) {
        		String[] classList = ConfigValue.adapter_xview_class_name.split(",");
        		oldXviewAdapters = AdapterLoader.loadClasses(classList, "X-View");
            }
    		
    		if(AdapterLoader.isJarLoad == true && ConfigValue.adapter_event_class_name != null) {
    			String[] classList = ConfigValue.adapter_event_class_name.split(",");
        		oldEventAdapters = AdapterLoader.loadClasses(classList, "EVENT");
            }

    		// Type 2 supplies the id-keyed event adapters and type 1 the transaction adapters.
    		eventAdapterMap.putAll(ExtensionLoader.getAdapterMap((byte) 2));
    		xviewAdapters.addAll(ExtensionLoader.getAdapters((byte) 1));
    		
			// Set last, so an exception earlier in the block leaves the flag false.
			isInit = true;
    	}
    }

	/**
	 * Does nothing when no adapter of either kind is loaded, or when stime is more than ten
	 * seconds old: with the clock at 100000 ms the cut-off is 90000, so stime 90000 is sent and
	 * 89999 is dropped.
	 */
	public static void sendXViewData(short sid, long stime, ArrayList<TransactionViewData> records) {
		if(getXviewAdaptersSize() > 0) {
			long time = System.currentTimeMillis() - (10 * 1000);
			
			if(stime >= time) {
				JenniferTransaction[] pointList = new JenniferTransaction[records.size()];
				
				String domainName = domainService.get(sid).getShortName();
				// Starts as an empty map so that, if the session lookup throws, the loop still
				// runs and every record falls back to instance id 0 and an empty instance name.
				Map<Integer, Map<String, Object>> sessionMap = new HashMap<Integer, Map<String, Object>>();
				try {
					sessionMap = agentService.getSessionMapByOid(sid, (short) 1, new CommandCallTimeout());
				} catch (DataServerException e) {
					Logger.error(e);
				}
				
				for(int i=0; i<records.size(); i++) {
					JenniferTransaction point = new JenniferTransaction();
					TransactionViewData r = records.get(i);
					Map<String, Object> agent = sessionMap.get(r.instanceOid);
					short agentId = agent != null ? (short) agent.get("instId") : 0;
					String agentName = agent != null ? (String) agent.get("shortName") : "";
					
					point.setDomainId(sid);
					point.setDomainName(domainName);
					point.setInstanceId(agentId);
					point.setInstanceName(agentName);
					point.setTxid(r.id);
					point.setGuid(r.guidOrNull != null ? new String(r.guidOrNull) : "");
					point.setClientIp(IpUtil.toString(r.ipAddressOrNull));
					point.setClientId(r.wmonidOrZero);
					point.setUserId(r.userIdOrNull);
					point.setNetworkTime(r.networkTimeOrZero);
					point.setFrontendTime(r.frontEndElapsedTimeOrZero);
					// The record carries only its end time and elapsed time, so start is derived:
					// end 5000 and elapsed 1200 give start 3800.
					point.setStartTime(r.agentEndTime - r.elapsedTime);
					point.setEndTime(r.agentEndTime);
					point.setCollectTime(r.collectTime);
					point.setResponseTime(r.elapsedTime);
					point.setCpuTime(r.cpuTime);
					point.setSqlTime(r.sqlTime);
					point.setFetchTime(r.fetchTime);
					point.setExternalcallTime(r.externalCallTime);
					point.setErrorType(ErrorTypeDef.names.getName(r.mostImportantErrorTypeOrZero));
					point.setApplicationName(r.applicationName);
					pointList[i] = point;
				}
				
				// The filtered list is rebuilt from the extension registry on each call, so a
				// change in which classes are registered takes effect on the next send.
				AdapterThread oldThread = new AdapterThread(oldXviewAdapters, pointList);
				AdapterThread thread = new AdapterThread(getFilteredAdapters(xviewAdapters), pointList);

				// old model
				oldThread.start();
				
				thread.start();
			}
		}
	}

	/**
	 * Skips all work when no event adapter is loaded or the converted list is empty. Class-name
	 * adapters receive every event, while keyed adapters go through AdapterSendThread, which
	 * applies each adapter's push rule.
	 */
	public static void sendEventData(List<Map<String, Object>> events) {
		if(getEventAdaptersSize() > 0) {
			List<JenniferEvent> eventList = createEventModelData(events);
			
			if(eventList.size() > 0) {
				JenniferModel[] models = eventList.toArray(new JenniferEvent[eventList.size()]);

				AdapterThread oldThread = new AdapterThread(oldEventAdapters, models);
				AdapterSendThread thread = new AdapterSendThread(getFilteredAdapterMap(eventAdapterMap), models);

				// old model
				oldThread.start();
				
				thread.start();
			}
		}
	}

	private static int getEventAdaptersSize() {
		return oldEventAdapters.size() + eventAdapterMap.size();
	}
	
	public static int getXviewAdaptersSize() {
		return oldXviewAdapters.size() + xviewAdapters.size();
	}

	/**
	 * Converts raw event maps into event models in input order. Agent lists are fetched once per
	 * sid and cached for this call, and a matched instance is cached under sid + ":" + oid, e.g.
	 * "3:1001". When no agent matches or the fetch throws, the event still goes in with instance
	 * id 0 and null instance info. The casts need sid as a Short, oid as an Integer and time as a
	 * Long, and relevantTxId must be a decimal string, since Long.parseLong throws on null or
	 * non-digits and ends the whole conversion.
	 */
	private static List<JenniferEvent> createEventModelData(List<Map<String, Object>> events) {
		List<JenniferEvent> eventList = new ArrayList<JenniferEvent>();
		
		Map<Short, List<Map<String, Object>>> instanceListMap = new HashMap<Short, List<Map<String, Object>>>();
		Map<String, JenniferInstanceInfo> instanceMap = new HashMap<String, JenniferInstanceInfo>();
		
		for(Map<String, Object> map : events) {
			JenniferEvent event = new JenniferEvent();
			short sid = (short) map.get("sid");
			int oid = (int) map.get("oid");
			
			JenniferInstanceInfo instanceInfo = null;
			
			if(instanceMap.containsKey(sid + ":" + oid)) {
				instanceInfo = instanceMap.get(sid + ":" + oid);
			} else {
				List<Map<String, Object>> instanceList;
				
				try {
					if(instanceListMap.containsKey(sid) == false) {
						instanceList = new ViewFormatHelper().formatAgentToList(agentService.getAllList(sid, new CommandCallTimeout()), (short) 1);
						instanceListMap.put(sid, instanceList);
					} else {
						instanceList = instanceListMap.get(sid);
					}
					
					for(Map<String, Object> instance : instanceList) {
						// An oid that is not found is not cached, so a later event with the same
						// key scans the cached list again.
						if(oid == (int) instance.get("oid")) {
							instanceInfo = new JenniferInstanceInfo();
							
							instanceInfo.setInstanceId((short) instance.get("instId"));
							instanceInfo.setDescription((String) instance.get("longName"));
							instanceInfo.setPlatform(LanguageTypeDef.names.getName((byte) instance.get("languageType")));
							instanceInfo.setIpAddress((String) instance.get("ip"));
							instanceInfo.setVersion((String) instance.get("connectedVersion"));
							instanceInfo.setHostName((String) instance.get("hostName"));
							instanceInfo.setConfigFilePath((String) instance.get("confFilePath"));
							
							instanceMap.put(sid + ":" + oid, instanceInfo);
							
							break;
						}
					}
				} catch (DataServerException e) {
					Logger.error(e);
				}
			}
			
			event.setDomainId(sid);
			event.setInstanceId(instanceInfo != null ? instanceInfo.getInstanceId() : 0);
			event.setDomainName((String) map.get("domainName"));
			event.setInstanceName((String) map.get("name"));
			event.setErrorType((String) map.get("errorTypeName"));
			event.setMetricsName((String) map.get("mxidName"));
			event.setEventLevel((String) map.get("eventLevelName"));
			event.setMessage((String) map.get("message"));
			event.setValue((Double) map.get("value"));
			event.setOtype((String) map.get("otypeName"));
			event.setDetailMessage((String) map.get("detailMessage"));
			event.setServiceName((String) map.get("serviceName"));
			event.setTxId(Long.parseLong((String) map.get("relevantTxId")));
			event.setTime((long) map.get("time"));
			event.setCustomMessage((String) map.get("customMessage"));
			event.setInstanceInfo(instanceInfo);
			
			eventList.add(event);
		}
		
		return eventList;
	}
	
	/**
	 * Keeps only adapters whose class name the extension service reports under type 1, preserving
	 * list order; getFilteredAdapterMap below applies the same test and keeps each survivor under
	 * its original id.
	 */
	private static List<Object> getFilteredAdapters(List<Object> adapters) {
		List<Object> filteredAdapters = new ArrayList<Object>();
		
		for(Object adapter : adapters) {
			if(extensionService.existExtensionInfo((byte) 1, adapter.getClass().getName())) {
				filteredAdapters.add(adapter);
			}
		}
		
		return filteredAdapters;
	}
	
	private static Map<String, Object> getFilteredAdapterMap(Map<String, Object> adapterMap) {
		Map<String, Object> filteredAdapterMap = new HashMap<String, Object>();
		
		for(String id : adapterMap.keySet()) {
    		Object adapter = adapterMap.get(id);
    	
			if(extensionService.existExtensionInfo((byte) 1, adapter.getClass().getName())) {
				filteredAdapterMap.put(id, adapter);
			}
		}
		
		return filteredAdapterMap;
	}

	/**
	 * Worker that passes the whole model array to each adapter's on method in list order, skipping
	 * objects that are not JenniferAdapter instances. An exception from one adapter ends the loop
	 * for the ones after it.
	 */
	static class AdapterThread extends Thread {
		private List<Object> adapters;
		private JenniferModel[] models;
		
		public AdapterThread(List<Object> adapters, JenniferModel[] models) {
			// Named with its creation time in milliseconds; as a daemon it does not keep the JVM
			// alive at shutdown.
			super("AdapterWorker - " + System.currentTimeMillis());

			this.adapters = adapters;
			this.models = models;
			
			setDaemon(true);
		}
		
		@Override
		public void run() {
			for(Object adapter : adapters) {
				if(adapter instanceof JenniferAdapter) {
					((JenniferAdapter) adapter).on(models);
				}
			}
		}
	}

	/**
	 * Worker for id-keyed event adapters: with no rule for the id an adapter gets every event,
	 * with an inactive rule it is skipped, and otherwise it gets only the events whose domain id
	 * is in the rule's accessibleDomainIds.
	 */
	static class AdapterSendThread extends Thread {
		private Map<String, Object> adapters;
		private JenniferModel[] models;
		
		public AdapterSendThread(Map<String, Object> adapters, JenniferModel[] models) {
			super("AdapterWorker - " + System.currentTimeMillis());

			this.adapters = adapters;
			this.models = models;
			
			setDaemon(true);
		}
		
		@Override
		public void run() {
			for(String id : adapters.keySet()) {
	    		Object adapter = adapters.get(id);
	    	
				if(adapter instanceof JenniferAdapter) {
					Map<String, Object> rule = eventExternalPushService.getRuleOnEventAdapterAndSMTP(id);
					
					if(rule != null) {
						boolean isActive = (boolean) rule.get("isActive");
						short[] accessibleDomainIds = (short[]) rule.get("accessibleDomainIds");

						if(isActive == false) {
							continue;
						}
						
						JenniferEvent[] filteredModels = filterEventsOnRule(accessibleDomainIds, models);
						
						((JenniferAdapter) adapter).on(filteredModels);
					} else {
						((JenniferAdapter) adapter).on(models);
					}
				}
			}
		}
		
		/**
		 * Sorts accessibleDomainIds in place because binarySearch needs sorted input, so the
		 * rule's own array is reordered. With ids {3, 1} sorted to {1, 3}, an event in domain 3 is
		 * found at index 1 and kept, while domain 2 gives a negative result and is dropped. Every
		 * model must be a JenniferEvent or the cast throws.
		 */
		private JenniferEvent[] filterEventsOnRule(short[] accessibleDomainIds, JenniferModel[] models) {
			Arrays.sort(accessibleDomainIds);
			
			List<JenniferEvent> filteredEventList = new ArrayList<JenniferEvent>();
			
			for(JenniferModel event1 : models) {
				JenniferEvent event = (JenniferEvent) event1;				
				short domainId = event.getDomainId();
				
				if(Arrays.binarySearch(accessibleDomainIds, domainId) > -1) {
					filteredEventList.add(event);
				}
			}
			
	        return filteredEventList.toArray(new JenniferEvent[0]);
		}
	}
}
