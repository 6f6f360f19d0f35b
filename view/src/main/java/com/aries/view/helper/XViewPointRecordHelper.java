/*
 * Turns transaction records into display data for the transaction scatter view by copying their
 * fields and adding instance, business and domain short names. The constructors fetch the domain,
 * agent and business services from the Spring web application context. getList and the public
 * getXViewPointRecordWrap gather instance and business OIDs, resolve them with one getShortNames
 * call per service, and merge the names onto wrappers built by the private
 * getXViewPointRecordWrap. getDetail does the same lookups for one record but returns a
 * string-keyed map with formatted numbers and times. getList reads the records field, so it needs
 * the constructor that takes a record list.
 */
package com.aries.view.helper;

import aries.core.OID;
import aries.core.SystemOidUtil;
import aries.def.ErrorTypeDef;
import aries.lang.INTS;
import aries.util.IntSet;
import aries.util.IpUtil;
import aries.util.LanguageTypeFromXType;

import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.util.DeprecatedUtil;
import com.aries.view.util.ScreenFormatUtils;
import com.aries.view.wrapper.XViewPointRecordWrap;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

//
//  Xview를 위한 Helperclass
//  트랜젝션 조회의 화면에 필요한 정보를 조회해온다.
//
public class XViewPointRecordHelper {
    /**
     * Used only in the constructors to look up the service beans.
     */
    private WebApplicationContext context;
    private DomainService domainService;
    private AgentService agentListService;          // Agent리스트 정보를 구한다.
    private BusinessService businessService;        // 업무리스트 정보를 구한다.

    /**
     * Set only by the two-argument constructor; getList loops over it, so a helper built with the
     * one-argument constructor must not call getList.
     */
    private List<TransactionViewData> records;          // 조회된 트랜젝션 레코드정보 List

    /**
     * Constructor for single-record use (the public getXViewPointRecordWrap and getDetail);
     * getRequiredWebApplicationContext throws IllegalStateException if no root web application
     * context is registered.
     */
    public XViewPointRecordHelper(ServletContext servletContext) {
        this.context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
        this.domainService = this.context.getBean(DomainService.class);
        this.agentListService = this.context.getBean(AgentService.class);
        this.businessService = this.context.getBean(BusinessService.class);
    }

    /**
     * Constructor for batch use; the given list is kept as is and read later by getList.
     */
    public XViewPointRecordHelper(List<TransactionViewData> records, ServletContext servletContext) {
        this.context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
        this.domainService = this.context.getBean(DomainService.class);
        this.agentListService = this.context.getBean(AgentService.class);
        this.businessService = this.context.getBean(BusinessService.class);
        this.records = records;
    }

    /**
     * 트랜젝션 레코드 List를 가져온다.
     */
    public List<XViewPointRecordWrap> getList(short sid) throws DataServerException {

        // Wrappers are built in the same order as the records; names are resolved in two passes,
        // collecting OIDs first and then applying names.
        List<XViewPointRecordWrap> list = new ArrayList<XViewPointRecordWrap>();

        // OIDs from all records go into shared sets, so each service is asked for names once for
        // the whole list, not once per record.
        IntSet system = new IntSet(107, 1f);
        IntSet business = new IntSet(107, 1f);

        for (TransactionViewData r : records) {
            // A non-positive instance OID is not looked up, and such a record falls back to the
            // OID string below.
            if (r.instanceOid > 0) {
                system.put(r.instanceOid);
            }
            if (!r.bizOidSet.isEmpty()) {
                OID[] oids = r.bizOidSet.getAllOids();
                for (OID oid : oids) {
                    business.put(oid.getOid());
                }
            }
        }
        // Each lookup gets its own CommandCallTimeout; the returned maps are keyed by the int OID,
        // and any OID they lack is handled in the second pass.
        Map<Integer, String> systemShortNames = this.agentListService.getShortNames(sid, new INTS(system.toArray()), new CommandCallTimeout());
        Map<Integer, String> bizShortNames = this.businessService.getShortNames(sid, new INTS(business.toArray()), new CommandCallTimeout());

        // The domain short name is fetched once and shared by every wrapper in the list.
        String domainName = this.domainService.get(sid).getShortName();

        for (TransactionViewData record : records) {
            XViewPointRecordWrap wrap = this.getXViewPointRecordWrap(record);
            wrap.setSid(sid);
            wrap.setDomainName(domainName);
            // When the agent service returned no name, the instance is shown as the string form of
            // DeprecatedUtil.toOID.
            if (systemShortNames.containsKey(record.instanceOid)) {
                wrap.setInstanceName(systemShortNames.get(record.instanceOid));
            } else {
                wrap.setInstanceName(DeprecatedUtil.toOID(record.instanceOid).toString());
            }
            // Business OIDs without a resolved name are left out, so with OIDs 5, 7, 9 and names
            // only for 5 ("A") and 9 ("B"), the result is "A,B".
            OID[] oids = record.bizOidSet.getAllOids();
            List<String> bizNames = new ArrayList<String>();
            for (OID oid : oids) {
                if (bizShortNames.containsKey(oid.getOid())) {
                    bizNames.add(bizShortNames.get(oid.getOid()));
                }
            }
            if (bizNames.size() > 0) {
                wrap.setBizName(StringUtils.collectionToCommaDelimitedString(bizNames));
            } else {
                // An empty string, not null, when no business name was resolved.
                wrap.setBizName("");
            }
            list.add(wrap);
        }

        return list;
    }

    /**
     * 트랜젝션 정보 - Wrapper
     */
    public XViewPointRecordWrap getXViewPointRecordWrap(short sid, TransactionViewData record, List<Map<String, Object>> piDataList) throws DataServerException {
        // Same name resolution as getList, but for one record: each call makes its own two
        // getShortNames calls and a domain lookup, so getList is the cheaper path for many
        // records.
        XViewPointRecordWrap wrap = this.getXViewPointRecordWrap(record);
        IntSet system = new IntSet(107, 1f);
        IntSet business = new IntSet(107, 1f);
        // Same positive-OID guard as getList; a record with OID 0 gets the DeprecatedUtil.toOID
        // string as its name.
        if (record.instanceOid > 0) {
            system.put(record.instanceOid);
        }
        if (!record.bizOidSet.isEmpty()) {
            OID[] oids = record.bizOidSet.getAllOids();
            for (OID oid : oids) {
                business.put(oid.getOid());
            }
        }
        Map<Integer, String> systemShortNames = this.agentListService.getShortNames(sid, new INTS(system.toArray()), new CommandCallTimeout());
        Map<Integer, String> bizShortNames = this.businessService.getShortNames(sid, new INTS(business.toArray()), new CommandCallTimeout());

        if (systemShortNames.containsKey(record.instanceOid)) {
            wrap.setInstanceName(systemShortNames.get(record.instanceOid));
        } else {
            wrap.setInstanceName(DeprecatedUtil.toOID(record.instanceOid).toString());
        }
        OID[] oids = record.bizOidSet.getAllOids();
        List<String> bizNames = new ArrayList<String>();
        for (OID oid : oids) {
            if (bizShortNames.containsKey(oid.getOid())) {
                bizNames.add(bizShortNames.get(oid.getOid()));
            }
        }
        if (bizNames.size() > 0) {
            wrap.setBizName(StringUtils.collectionToCommaDelimitedString(bizNames));
        } else {
            wrap.setBizName("");
        }
        wrap.setSid(sid);
        wrap.setDomainName(this.domainService.get(sid).getShortName());
        // The PI data list is attached as given; getList never sets it.
        wrap.setPiDataList(piDataList);

        return wrap;
    }

    /**
     * 트랜젝션 정보 Wrapper
     */
    private XViewPointRecordWrap getXViewPointRecordWrap(TransactionViewData record) {
        // Copies and derives fields only, with no service calls; names, sid and domain are filled
        // in by callers. asyncCallerId is turned into a string unchanged, so -1 becomes "-1",
        // while getDetail maps -1 to an empty string.
        XViewPointRecordWrap wrap = new XViewPointRecordWrap();
        wrap.setSysOid(record.instanceOid);                                                                 // 시스템 oid
        wrap.setServiceHash(record.applicationNameKey);                                                     // 서비스 네임 key
        wrap.setServiceName(record.applicationName);                                                        // 서비스 이름
        wrap.setElapsedTime(record.elapsedTime);                                                            // 응답시간(총합)
        // Only SQL time is subtracted: elapsed 1200 and sql 300 give a self time of 900, and fetch
        // and external-call times stay inside it.
        wrap.setSelfTime(record.elapsedTime - record.sqlTime);                                              // SELF 시간
        wrap.setCpuTime(record.cpuTime);                                                                    // cpu time
        wrap.setSqlTime(record.sqlTime);                                                                    // SQL 시간
        wrap.setFetchTime(record.fetchTime);                                                                // Fetch 시간
        wrap.setTxcallTime(record.externalCallTime);                                                        // TXCALL 시간
        wrap.setTxid(String.valueOf(record.id));                                                            // 트랜잭션 id
        // Error type 0 means no error and gives an empty code; any other value is turned into a
        // name by ErrorTypeDef.names.
        wrap.setErrCode(record.mostImportantErrorTypeOrZero == 0 ? "" :
                        ErrorTypeDef.names.getName(record.mostImportantErrorTypeOrZero));     // 에러코드
        wrap.setGuid(record.guidOrNull != null ? new String(record.guidOrNull) : "");                       // GUID
        // IpUtil converts the address only when one was recorded; otherwise an empty string.
        wrap.setIpaddr(record.ipAddressOrNull != null ? IpUtil.toString(record.ipAddressOrNull) : "");      // IP address
        wrap.setBrowserHash(record.browserNameKeyOrZero);                                                   // 브라우저 이름 키
        // The browser name is passed on even when null, unlike user ID, which defaults to an empty
        // string here; getDetail defaults both.
        wrap.setBrowserName(record.browserNameOrNull);                                                      // 브라우저 이름
        wrap.setUserHash(record.userIdKeyOrZero);                                                           // 유저ID(해쉬)
        wrap.setUserId(record.userIdOrNull != null ? record.userIdOrNull : "");                             // UserID
        wrap.setWmonId(record.wmonidOrZero);                                                                // WMONID
        wrap.setXtype(record.xtype);                                                                        // 시스템 xtype
        // The language type comes from the system xtype, not from a separate record field.
        wrap.setLangType(LanguageTypeFromXType.toLanguageType(record.xtype));                               // 시스템 언어타입
        wrap.setFrontEndElapsedTime(record.frontEndElapsedTimeOrZero);                                      // 엔드유저 응답시간
        wrap.setNetworkTime(record.networkTimeOrZero);                                                      // 네트워크 시간
        // Start time is derived as end minus elapsed: an agentEndTime of 10000 and elapsedTime of
        // 1500 give 8500, in the same unit as both fields.
        wrap.setStartTime(record.agentEndTime - record.elapsedTime);                                        // 시작시간
        wrap.setEndTime(record.agentEndTime);                                                               // 종료시간
        wrap.setCollectionTime(record.collectTime);                                                         // 콜렉션 시간
        wrap.setJenniferFrontAppId(record.jenniferFrontAppIdOrNull != null ? record.jenniferFrontAppIdOrNull : "");     // 제니퍼 프런트 실행 ID
        wrap.setJenniferFrontPageLoadId(record.jenniferFrontPageLoadIdOrNull != null ? record.jenniferFrontPageLoadIdOrNull : "");  // 제니퍼 프런트 실행 PageLoad ID
        // -1 marks a record without CICS relation data, for both CPU time fields.
        wrap.setCicsGeneralCpuTime(record.cicsRelationOrNull != null ? record.cicsRelationOrNull.generalCpuTime() : -1L);              // 일반 CPU 시간 ( cicsRelation 에 있을 경우 )
        wrap.setCicsJavaCpuTime(record.cicsRelationOrNull != null ? record.cicsRelationOrNull.javaCpuTime() : -1L);                    // 자바 CPU 시간 ( cicsRelation 에 있을 경우 )

        // 비동기 호출자 ID, 배치 카운트, 배치시간 set
        wrap.setAsyncCallerId(String.valueOf(record.asyncCallerId));
        wrap.setBatchCount(record.batchCount);
        wrap.setBatchTime(record.batchTime);

        return wrap;
    }

    /**
     * A null record gives an empty map, but the domain is still looked up first.
     */
    public Map<String, Object> getDetail(short sid, TransactionViewData r) throws DataServerException {
        DataServer domainInfo = this.domainService.get(sid);
        Map<String, Object> map = new HashMap<String, Object>();
        if (r != null) {
            IntSet system = new IntSet(107, 1f);
            // Unlike the wrapper methods, the instance OID is added without a positive-value
            // check.
            system.put(r.instanceOid);
            IntSet browserHash = new IntSet(107, 1f);
            browserHash.put(r.browserNameKeyOrZero);
            IntSet business = new IntSet(107, 1f);
            // The business OIDs are read by index with get(i), which yields the int OID directly,
            // not OID objects.
            for (int i = 0; i < r.bizOidSet.getCount(); i++) {
                business.put(r.bizOidSet.get(i));
            }

            Map<Integer, String> systemShortNames = this.agentListService.getShortNames(sid, new INTS(system.toArray()), new CommandCallTimeout());

            Map<Integer, String> businessShortNames = this.businessService.getShortNames(sid, new INTS(business.toArray()), new CommandCallTimeout());

            // Uses the default locale's number format, so 12345 shows as "12,345" in an English
            // locale.
            NumberFormat numberFormat = NumberFormat.getInstance();

            StringBuilder businessNames = new StringBuilder();
            // Each name is added with a leading comma, and the first comma is cut off when stored:
            // names "A" and "B" give ",A,B", then "A,B".
            for (int i = 0; i < r.bizOidSet.getCount(); i++) {
                businessNames.append(",").append(businessShortNames.get(r.bizOidSet.get(i)));
            }

            map.put("serviceHash", r.applicationNameKey);
            map.put("serviceName", r.applicationName);
            // Times are stored as formatted strings here, while the wrappers keep them as raw
            // numbers.
            map.put("elapsedTime", numberFormat.format(r.elapsedTime));
            map.put("cpuTime", numberFormat.format(r.cpuTime));
            map.put("sqlTime", numberFormat.format(r.sqlTime));
            map.put("fetchTime", numberFormat.format(r.fetchTime));
            map.put("txcallTime", numberFormat.format(r.externalCallTime));
            map.put("txid", r.id);
            map.put("errCode", r.mostImportantErrorTypeOrZero != 0 ? ErrorTypeDef.names.getName(r.mostImportantErrorTypeOrZero) : "");
            map.put("guid", r.guidOrNull != null ? new String(r.guidOrNull) : "");
            map.put("ipaddr", r.ipAddressOrNull != null ? IpUtil.toString(r.ipAddressOrNull) : "");
            map.put("browserHash", r.browserNameKeyOrZero);
            map.put("browserName", r.browserNameOrNull != null ? r.browserNameOrNull : "");
            map.put("userHash", r.userIdKeyOrZero);
            map.put("userId", r.userIdOrNull != null ? r.userIdOrNull : "");
            map.put("wmonId", r.wmonidOrZero);
            // Start time is again agentEndTime minus elapsedTime, then passed to
            // ScreenFormatUtils.xviewTime for display.
            map.put("startTime", ScreenFormatUtils.xviewTime(r.agentEndTime - r.elapsedTime));
            map.put("endTime", ScreenFormatUtils.xviewTime(r.agentEndTime));
            map.put("collectionTime", ScreenFormatUtils.xviewTime(r.collectTime));
            map.put("domainId", sid);
            map.put("domainName", domainInfo.getShortName());
            // The instance ID is derived from the OID by SystemOidUtil.getInstanceIdV2.
            map.put("instanceId", SystemOidUtil.getInstanceIdV2(r.instanceOid));
            // Unlike the wrapper methods, there is no fallback to the OID string; the value is
            // whatever the lookup map returns for this OID.
            map.put("instanceName", systemShortNames.get(r.instanceOid));
            map.put("businessNames", businessNames.length() > 0 ? businessNames.substring(1) : "");
            map.put("frontAppId", r.jenniferFrontAppIdOrNull != null ? r.jenniferFrontAppIdOrNull : "");
            map.put("frontPageLoadId", r.jenniferFrontPageLoadIdOrNull != null ? r.jenniferFrontPageLoadIdOrNull : "");
            // When there is no CICS relation these are empty strings, not -1 as in the wrappers,
            // so these map values can be either numbers or strings.
            map.put("cicsGeneralCpuTime", r.cicsRelationOrNull != null ? r.cicsRelationOrNull.generalCpuTime() : "");
            map.put("cicsJavaCpuTime", r.cicsRelationOrNull != null ? r.cicsRelationOrNull.javaCpuTime() : "");
            // -1 means no async caller and becomes an empty string; any other ID stays a number.
            map.put("asyncCallerId", r.asyncCallerId != -1L ? r.asyncCallerId : "");
        }

        return map;
    }
}
