/*
 * Forwards transaction and event data from the view server to loaded extension adapters and SMTP
 * mail senders. Spring builds the bean, and registerInstance copies the injected services into
 * static fields and fills the static adapter collections from ExtensionLoader once. The static
 * send methods depend on that call having run. sendXViewData turns recent transaction records into
 * models and hands them to two daemon threads. sendEventData queues adapter and mail tasks on a
 * shared executor. Before each send, adapters are filtered to those the extension service still
 * has registered.
 */
package com.aries.view;

import aries.def.ErrorTypeDef;
import aries.lang.TABLE;
import aries.util.IpUtil;

import com.aries.data.viewdata.TransactionViewData;
import com.aries.extension.data.TransactionData;
import com.aries.extension.handler.TransactionHandler;
import com.aries.view.concurrent.ConfiguredExecutors;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.extension.data.Model;
import com.aries.view.extension.data.Transaction;
import com.aries.view.extension.handler.Adapter;
import com.aries.view.extension.util.WrapUtil;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.selfmonitor.AdapterMonitor;
import com.aries.view.service.DomainService;
import com.aries.view.service.ExtensionService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.mng.EventExternalPushService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.smtp.model.SMTPModel;
import com.aries.view.task.EventAdapterSenderTask;
import com.aries.view.task.EventMailSenderOnSMTPTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("adapterHandler")
public class AdapterHandler {
    /**
     * Injected services are held here only until registerInstance copies them into the static
     * fields below.
     */
    private final AgentService tmpAgentService;
    private final DomainService tmpDomainService;
    private final BusinessService tmpBusinessService;
    private final ExtensionService tmpExtensionService;
    private final EventExternalPushService tmpEventExternalPushService;
    
    /**
     * Static copies used by the static send methods; they stay null until registerInstance has
     * run.
     */
    private static AgentService agentService;
    private static DomainService domainService;
    private static BusinessService businessService;
    private static ExtensionService extensionService;
    private static EventExternalPushService eventExternalPushService;
    
    /**
     * Event adapters keyed by id, loaded with type code 2.
     */
    private static Map<String, Object> eventAdapterMap = new HashMap<>();
    /**
     * Transaction adapters, loaded with type code 1.
     */
    private static List<Object> xviewAdapters = new ArrayList<>();
    
    /**
     * Makes only the first initialized instance fill the static state; later instances leave it as
     * it is.
     */
    private static boolean isInit = false;
    
    @Autowired
    public AdapterHandler(AgentService tmpAgentService,
                          DomainService tmpDomainService,
                          BusinessService tmpBusinessService,
                          ExtensionService tmpExtensionService,
                          EventExternalPushService tmpEventExternalPushService) {
        this.tmpAgentService = tmpAgentService;
        this.tmpDomainService = tmpDomainService;
        this.tmpBusinessService = tmpBusinessService;
        this.tmpExtensionService = tmpExtensionService;
        this.tmpEventExternalPushService = tmpEventExternalPushService;
    }
    
    /**
     * Without the isInit guard, a second call would append every adapter to the static collections
     * again.
     */
    @PostConstruct
    public void registerInstance() {
        if (!isInit) {
            agentService = tmpAgentService;
            domainService = tmpDomainService;
            extensionService = tmpExtensionService;
            eventExternalPushService = tmpEventExternalPushService;
            businessService = tmpBusinessService;
            eventAdapterMap.putAll(ExtensionLoader.getAdapterMap((byte) 2));
            xviewAdapters.addAll(ExtensionLoader.getAdapters((byte) 1));
            isInit = true;
        }
    }
    
    /**
     * Copies each Transaction field by field into a TransactionData at the same index, so the
     * output has the input's length; elements must be non-null.
     */
    private static TransactionData[] convertTransactionData(Transaction[] transactions) {
        TransactionData[] newTransactions = new TransactionData[transactions.length];
        
        for (int i = 0; i < transactions.length; i++) {
            newTransactions[i] = new TransactionData(
                    transactions[i].getDomainId(),
                    transactions[i].getDomainName(),
                    transactions[i].getInstanceId(),
                    transactions[i].getInstanceName(),
                    transactions[i].getTxid(),
                    transactions[i].getGuid(),
                    transactions[i].getClientIp(),
                    transactions[i].getClientId(),
                    transactions[i].getUserId(),
                    transactions[i].getNetworkTime(),
                    transactions[i].getFrontendTime(),
                    transactions[i].getStartTime(),
                    transactions[i].getEndTime(),
                    transactions[i].getCollectTime(),
                    transactions[i].getResponseTime(),
                    transactions[i].getCpuTime(),
                    transactions[i].getSqlTime(),
                    transactions[i].getFetchTime(),
                    transactions[i].getExternalcallTime(),
                    transactions[i].getErrorType(),
                    transactions[i].getApplicationName()
            );
        }
        
        return newTransactions;
    }
    
    /**
     * Does nothing unless at least one transaction adapter is loaded and the batch is recent
     * enough.
     */
    public static void sendXViewData(short sid, long stime, ArrayList<TransactionViewData> records) {
        if (getXviewAdaptersSize() > 0) {
            // Batches older than 10 seconds are dropped; e.g. at now = 100000 ms, stime 90000 is
            // sent but 89999 is not.
            long time = System.currentTimeMillis() - 10_000L;
            
            if (stime >= time) {
                Transaction[] pointList = new Transaction[records.size()];
                String domainName = domainService.get(sid).getShortName();
                Map<Integer, Map<String, Object>> sessionMap = null;
                
                try {
                    // A failed session lookup is only logged, and every record is then sent with
                    // instance id 0 and an empty instance name.
                    sessionMap = agentService.getSessionMapByOid(sid, (short) 1, new CommandCallTimeout());
                } catch(DataServerException e) {
                    Logger.error(e);
                }
                
                for (int i = 0; i < records.size(); i++) {
                    Transaction point = new Transaction();
                    TransactionViewData r = records.get(i);
                    
                    // Sessions are keyed by instance oid; an agent missing from the map also gets
                    // id 0 and an empty name.
                    Map<String, Object> agent = sessionMap != null ? sessionMap.get(r.instanceOid) : null;
                    short agentId = agent != null ? (Short) agent.get("instId") : (short) 0;
                    String agentName = agent != null ? (String) agent.get("shortName") : "";
                    
                    point.setDomainId(sid);
                    point.setDomainName(domainName);
                    point.setInstanceId(agentId);
                    point.setInstanceName(agentName);
                    point.setTxid(r.id);
                    // A null guid becomes an empty string instead of null.
                    point.setGuid(r.guidOrNull != null ? new String(r.guidOrNull) : "");
                    point.setClientIp(IpUtil.toString(r.ipAddressOrNull));
                    point.setClientId(r.wmonidOrZero);
                    point.setUserId(r.userIdOrNull);
                    point.setNetworkTime(r.networkTimeOrZero);
                    point.setFrontendTime(r.frontEndElapsedTimeOrZero);
                    // Start time is derived from end and elapsed time; e.g. agentEndTime 5000 and
                    // elapsedTime 1200 give a start of 3800.
                    point.setStartTime(r.agentEndTime - r.elapsedTime);
                    point.setEndTime(r.agentEndTime);
                    point.setCollectTime(r.collectTime);
                    point.setResponseTime(r.elapsedTime);
                    point.setCpuTime(r.cpuTime);
                    point.setSqlTime(r.sqlTime);
                    point.setFetchTime(r.fetchTime);
                    point.setExternalcallTime(r.externalCallTime);
                    // The numeric error type is turned into its name through ErrorTypeDef.names.
                    point.setErrorType(ErrorTypeDef.names.getName(r.mostImportantErrorTypeOrZero));
                    point.setApplicationName(r.applicationName);
                    
                    pointList[i] = point;
                }
                
                // Counted for self-monitoring before the threads start, so the total includes
                // records that adapters later fail to process.
                AdapterMonitor.sendXViewCount.addAndGet(pointList.length);
                
                // Both threads get the same filtered list and each calls only adapters of its own
                // interface, so an adapter implementing both receives the batch twice, once in
                // each form.
                List<Object> filteredAdapters = getFilteredAdapters(xviewAdapters);
                // A new thread is started per batch, and this method returns without waiting for
                // adapters.
                new AdapterThread(filteredAdapters, pointList).start();
                new TransactionAdapterThread(filteredAdapters, convertTransactionData(pointList)).start();
            }
        }
    }
    
    public static void sendEventData(List<Map<String, Object>> events) {
        // Rules are fetched up front because both the adapter task and the mail task use them.
        Map<String, Map<String, Object>> allRuleOnEventAdapterAndSMTP = eventExternalPushService.getAllRuleOnEventAdapterAndSMTP();
        
        if (getEventAdaptersSize() > 0) {
            AdapterMonitor.sendEventCount.addAndGet(events.size());
            Map<String, Object> filteredAdapterMap = getFilteredAdapterMap(eventAdapterMap);
            ConfiguredExecutors.adapterSendDataExecutor.execute(new EventAdapterSenderTask(filteredAdapterMap, allRuleOnEventAdapterAndSMTP, events));
        }
        
        // Mail sending does not depend on the adapter count: it runs even when no event adapters
        // are loaded.
        Map<String, SMTPModel> smtpModels = eventExternalPushService.getSendableSMTPModels();
        
        if (smtpModels.size() > 0) {
            Map<Short, Map<Integer, String>> businessNamesInAllDomain = null;
            
            try {
                // If business names cannot be fetched, null is passed on and the mail task is
                // still queued.
                businessNamesInAllDomain = getAllDomainBusinessNames();
            } catch(DataServerException e) {
                Logger.error(e);
            }
            
            ConfiguredExecutors.adapterSendDataExecutor.execute(
                    new EventMailSenderOnSMTPTask(smtpModels, allRuleOnEventAdapterAndSMTP, WrapUtil.toEventSMTPDataArray(events, businessNamesInAllDomain)));
        }
    }
    
    public static int getEventAdaptersSize() {
        return eventAdapterMap.size();
    }
    
    public static int getXviewAdaptersSize() {
        return xviewAdapters.size();
    }
    
    /**
     * Keeps, in order, the adapters whose class name the extension service reports as registered
     * under type 1.
     */
    private static List<Object> getFilteredAdapters(List<Object> adapters) {
        List<Object> filteredAdapters = new ArrayList<>();
        
        for (Object adapter : adapters) {
            if (extensionService.existExtensionInfo((byte) 1, adapter.getClass().getName())) {
                filteredAdapters.add(adapter);
            }
        }
        return filteredAdapters;
    }
    
    /**
     * Builds a new map of the entries passing the same type-1 check; the source map is left
     * unchanged.
     */
    private static Map<String, Object> getFilteredAdapterMap(Map<String, Object> adapterMap) {
        Map<String, Object> filteredAdapterMap = new HashMap<>();
        
        for (String id : adapterMap.keySet()) {
            Object adapter = adapterMap.get(id);
            
            if (extensionService.existExtensionInfo((byte) 1, adapter.getClass().getName())) {
                filteredAdapterMap.put(id, adapter);
            }
        }
        return filteredAdapterMap;
    }
    
    /**
     * Builds domain sid to (business oid to short name) for every connected data server; one
     * failing server call throws and aborts the whole result.
     */
    private static Map<Short, Map<Integer, String>> getAllDomainBusinessNames() throws DataServerException {
        Map<Short, Map<Integer, String>> businessNamesInAllDomain = new HashMap<>();
        DataServer[] dataServers = domainService.connectedList();
        
        for (DataServer ds : dataServers) {
            TABLE table = businessService.groupTreeList(ds.getSid(), new CommandCallTimeout());
            List<Map<String, Object>> businessList = new ViewFormatHelper().formatGroupListToList(table);
            
            int[] oids = new int[businessList.size()];
            Map<Integer, String> businessNamesInDomain = new HashMap<>();
            
            for (int i = 0; i < businessList.size(); i++) {
                Map<String, Object> m = businessList.get(i);
                // The oid must be an Integer or the cast throws; a missing shortName becomes the
                // string "null" through String.valueOf.
                oids[i] = (int) m.get("oid");
                businessNamesInDomain.put(oids[i], String.valueOf(m.get("shortName")));
            }
            businessNamesInAllDomain.put(ds.getSid(), businessNamesInDomain);
        }
        return businessNamesInAllDomain;
    }
    
    /**
     * Daemon thread that passes the models to each listed Adapter and skips other types. An
     * exception from one adapter ends the thread, so later adapters get nothing.
     */
    static class AdapterThread extends Thread {
        private List<Object> adapters;
        private Model[] models;
        
        public AdapterThread(List<Object> adapters, Model[] models) {
            // The name uses the current millisecond, so two threads started together may share a
            // name.
            super("AdapterWorker - " + System.currentTimeMillis());
            this.adapters = adapters;
            this.models = models;
            setDaemon(true);
        }
        
        @Override
        public void run() {
            for (Object adapter : adapters) {
                if (adapter instanceof Adapter) {
                    ((Adapter) adapter).on(models);
                }
            }
        }
    }
    
    /**
     * Same pattern as AdapterThread, for TransactionHandler implementations; a throwing handler
     * stops the loop for those after it.
     */
    static class TransactionAdapterThread extends Thread {
        private List<Object> adapters;
        private TransactionData[] transactions;
        
        public TransactionAdapterThread(List<Object> adapters, TransactionData[] transactions) {
            super("TransactionAdapterWorker - " + System.currentTimeMillis());
            this.adapters = adapters;
            this.transactions = transactions;
            setDaemon(true);
        }
        
        @Override
        public void run() {
            for (Object adapter : adapters) {
                if (adapter instanceof TransactionHandler) {
                    ((TransactionHandler) adapter).on(transactions);
                }
            }
        }
    }
}
