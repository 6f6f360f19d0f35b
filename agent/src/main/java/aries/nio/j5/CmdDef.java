/*
 * Declares numeric command codes as compile-time constants. Each short constant is a group code,
 * and the byte constants after it that share its name prefix are the sub-codes inside that group.
 * The class has no state or methods, so nothing here ties a sub-code to its group except naming
 * and placement. Every field is static final with a constant initializer, so Java copies the
 * values into the classes that read them. A changed value therefore reaches those classes only
 * once they are recompiled.
 */
package aries.nio.j5;

/**
 * All members are public static final primitives. With no constructor declared, the implicit
 * public one still allows an instance, but an instance holds nothing.
 */
public class CmdDef {

    /**
     * This byte zero matches no sub-code declared below, since the lowest positive sub-code is 1,
     * so it cannot be mistaken for any command shown here.
     */
    public static final byte NONE = 0;

	/**
	 * Group codes are shorts because most exceed the byte maximum of 127; for example 747 near the
	 * end would not fit. Sub-codes are bytes, so one group can hold at most 256 values, from -128
	 * to 127.
	 */
	public static final short AgentControl = 100;
	public static final byte AgentControl_gc = 10;
	/**
	 * A deprecated code still occupies its value. Giving 50 to a new constant in this group would
	 * leave two names for the same code.
	 */
	@Deprecated
	public static final byte AgentControl_threaddump_jmx = 50;
	public static final byte AgentControl_servicedump = 60;
	public static final byte AgentControl_servicedump_list = 61;
	public static final byte AgentControl_servicedump_get = 62;
	public static final byte AgentControl_servicedump_delete = 63;
	public static final byte AgentControl_createMemoryDump = 66;
	
	/**
	 * Codes are matched by value, not by position. Here 66 is declared before 65 and 64, so check
	 * the whole group before picking a new value.
	 */
	public static final byte AgentControl_restoreAllAutoProfiledClasses = 65;
	public static final byte AgentControl_runScript = 64;
	
    public static final short AgentPendingConfig = 105;
    /**
     * The value 10 is also AgentControl_gc. A sub-code is distinct only inside its group, so a
     * byte alone names no command without the short group code beside it.
     */
    public static final byte AgentPendingConfig_applyPendingAdvancedAgentOptions = 10;
	
	public static final short AgentList = 110;
	public static final byte AgentList_setName = 10;

	public static final byte AgentList_sessionList = 20;
	public static final byte AgentList_allList = 30;
	/**
	 * The V2 variant keeps its own value, 31, next to allList's 30. Both stay declared, so either
	 * code can still appear.
	 */
	public static final byte AgentList_allListV2 = 31;

	public static final byte AgentList_listInPeriod = 51;
	public static final byte AgentList_shortNames = 52;
	public static final byte AgentList_longNames = 54;
	public static final byte AgentList_numOfInst = 61;
	public static final byte AgentList_remove = 63;
		
	public static final short AgentConfig = 120;
	
	/**
	 * Each set constant is paired with an apply-pending one at the next value: 70 with 71, and 80
	 * with 81.
	 */
	public static final byte AgentConfig_setTargetGuidExtractionSetting = 70;
	public static final byte AgentConfig_setApplyPendingTargetGuidExtractionSetting = 71;	
	public static final byte AgentConfig_setTargetUserIdExtractionSetting = 80;
	public static final byte AgentConfig_setApplyPendingTargetUserIdExtractionSetting = 81;
	public static final byte AgentConfig_setAdvancedConfig = 102;
	public static final byte AgentConfig_setPendingAdvancedAgentOptions = 107;
	/**
	 * The values here run 102, 107, 105, 106 in declaration order, another group whose file order
	 * does not follow its numbers.
	 */
	public static final byte AgentConfig_getAgentOwnConfig = 105;
	public static final byte AgentConfig_getAppliedConfig = 106;

	public static final short AgentSettingCopy = 121;
	/**
	 * This group starts its sub-codes at 1 rather than 10, so low values do not imply a particular
	 * group either.
	 */
	public static final byte AgentSettingCopy_importCopySupportingSettings = 1;
	public static final byte AgentSettingCopy_exportCopySupportingSettings = 2;

	public static final short DynamicProfile = 130;
	/**
	 * The six method-stack codes take the consecutive values 10 through 15. The next sub-code
	 * after them in this group is 30.
	 */
	public static final byte DynamicProfile_addMethodStack = 10;
	public static final byte DynamicProfile_getMethodStack = 11;
	public static final byte DynamicProfile_newMethodStack = 12;
	public static final byte DynamicProfile_removeMethodStack = 13;
	public static final byte DynamicProfile_removeMethodStackTrace = 14;
	public static final byte DynamicProfile_removeAllMethodStackTrace = 15;

	@Deprecated
	public static final byte DynamicProfile_fileOn = 50;
	@Deprecated
	public static final byte DynamicProfile_fileOff = 60;
	@Deprecated
	public static final byte DynamicProfile_socketOn = 70;
	@Deprecated
	public static final byte DynamicProfile_socketOff = 80;
	@Deprecated
	public static final byte DynamicProfile_statList = 110;
	public static final byte DynamicProfile_collectionOn = 30;
	public static final byte DynamicProfile_collectionOff = 40;

	public static final short AgentModule = 140;
	public static final byte AgentModule_upload = 30;

	public static final short AgentCheck = 150;
	public static final byte AgentCheck_jar = 10;
	public static final byte AgentCheck_env = 20;

	public static final short AgentNowStat = 160;
	public static final byte AgentNowStat_files = 10;
	public static final byte AgentNowStat_sockets = 20;
	public static final byte AgentNowStat_sockets_single = 21;
	public static final byte AgentNowStat_sockets_newStack = 22;
	public static final byte AgentNowStat_sockets_stackClear = 23;
	
	@Deprecated
	public static final byte AgentNowStat_sockets_setCtrValue = 24;
	public static final byte AgentNowStat_sockets_newStackAll = 25;
	
	public static final byte AgentNowStat_collections = 30;
	public static final byte AgentNowStat_collections_single = 31;
	public static final byte AgentNowStat_collections_newStack = 32;
	public static final byte AgentNowStat_collections_newStackAll = 33;
	
	public static final byte AgentNowStat_collections_stackClear = 34;
	
	@Deprecated
	public static final byte AgentNowStat_collections_setCtrValue = 35;
	/**
	 * The in-memory variant takes 36, right after the deprecated 35, so the collections codes
	 * cover 30 to 36.
	 */
	public static final byte AgentNowStat_collections_setCtrValueInMemory = 36;
	
	public static final byte AgentNowStat_download_class = 70;
	public static final byte AgentNowStat_invalid_resource_modification_check_directories = 80;
	
	public static final short AgentInfo = 170;
	public static final byte AgentInfo_getPendingUpgradeInfo = 21;
	public static final byte AgentInfo_getLogList = 22;
	public static final byte AgentInfo_getLogListByPeriod = 29;
	public static final byte AgentInfo_getLog = 23;
	public static final byte AgentInfo_removeLog = 24;
	public static final byte AgentInfo_getConfigFileList = 32;
	public static final byte AgentInfo_getConfigFile = 33;
	@Deprecated
	public static final byte AgentInfo_loaded_classes = 10;
	public static final byte AgentInfo_searchLoadedClassAsList = 25;
	public static final byte AgentInfo_searchChildLoadedClassNodes = 26;
	public static final byte AgentInfo_searchClassFromDirectoryOrFile = 27;
	public static final byte AgentInfo_searchModifiedFile = 28;
	/**
	 * The AgentInfo values mix 21 to 33 in no declared order; for example 29 is declared between
	 * 22 and 23.
	 */
	public static final byte AgentInfo_isPendingAdvancedAgentOptions = 30;
	public static final byte AgentInfo_getDiskUsageByFileSystem = 31;
	
	public static final short ServerInfo = 175;
	/**
	 * ServerInfo's three sub-codes are consecutive, 10 to 12.
	 */
	public static final byte ServerInfo_getDataServerVersion = 10;
	public static final byte ServerInfo_getBackupPath = 11;
	public static final byte ServerInfo_getDBPath = 12;
	
	public static final short ServletFilter = 180;
	public static final byte ServletFilter_list = 10;
	
	/**
	 * Group codes jump here from 180 to 500. The set of group values is sparse, not a dense range.
	 */
	public static final short ActiveService = 500;
	public static final byte ActiveService_getList = 11;
	public static final byte ActiveService_detail = 20;
	public static final byte ActiveService_detailV2 = 21;
	public static final byte ActiveService_threadkill = 30;
	
	@Deprecated
	public static final byte ActiveService_dbkill = 40;
	@Deprecated
	public static final byte ActiveService_profile = 50;
	public static final byte ActiveService_getProfiles = 51;
	public static final byte ActiveService_interrupt = 60;

	public static final byte ActiveService_priority_change = 70;
	public static final byte ActiveService_suspend = 80;
	public static final byte ActiveService_resume = 90;
	
	public static final short EventData = 510;
	
	public static final byte EventData_getBeingIconizedEvents = 41;
	
	@Deprecated
	public static final byte EventData_getAlertListOrderByTimeV2 = 45;
	
	public static final byte EventData_getEventListSnapshotId = 43;
	public static final byte EventData_getEventListAfterSnapshotId = 46;

	public static final short Analysis = 511;

	/**
	 * Analysis uses 1 and 3. No constant in this class takes 2 in that group.
	 */
	public static final byte Analysis_getChildLoadedClassTreeNodes = 1;
	public static final byte Analysis_searchLoadedClassAsList = 3;

	public static final short RealtimeData = 520;
    public static final byte RealtimeData_getRawData = 10;
	/**
	 * RealtimeData values step by ten from 10 to 40, then jump to 70.
	 */
	public static final byte RealtimeData_last4mx = 20;
	public static final byte RealtimeData_last4storekey = 30;
	public static final byte RealtimeData_last4multiStorekey = 40;
	public static final byte RealtimeData_searchRecentAndGetSnapshotId = 70;
    
	public static final short StandardDB = 550;
	/**
	 * The values do not follow interval length. 1min is 10, 1hour is 20 and 5min is 30, so code 30
	 * means the five-minute variant even though it is the largest number.
	 */
	public static final byte StandardDB_1min = 10;
	public static final byte StandardDB_1hour = 20;
	public static final byte StandardDB_5min = 30;
	public static final byte StandardDB_multiQuery = 60;
	public static final byte StandardDB_getMergedDataGroupByInterval = 61;
	public static final byte StandardDB_getObjectRankListOrderByMergedData = 62;
	public static final byte StandardDB_searchForSummary = 63;
	public static final byte StandardDB_getByRawQuery = 64;
	public static final byte StandardDB_getOneDayStatistic = 65;
	
	public static final short TextData = 570;
	
	public static final byte TextData_searchV2 = 81;
	/**
	 * The text search-session codes run 90, 91, 92 for create, search and expire, after the older
	 * searchV2 at 81.
	 */
	public static final byte TextData_createSearchSession = 90;
	public static final byte TextData_searchBySession = 91;
	public static final byte TextData_expireSessionIfExist = 92;

	public static final short XViewData = 600;

	/**
	 * XViewData values are unordered. profileV4 at 32 comes first, and the rest spread over 15 to
	 * 33. This class does not use 19 to 22, 26, 27 or 30 in this group.
	 */
	public static final byte XViewData_profileV4 = 32;
	public static final byte XViewData_searchByTxidAndTimeRange = 15;
	public static final byte XViewData_searchByTxidAndApproximateTime = 18;
	public static final byte XViewData_searchReceiverByRemoteCallKey = 16;
	public static final byte XViewData_searchCallerByRemoteCallKey = 23;
	public static final byte XViewData_searchListByTxids = 17;
	public static final byte XViewData_searchListByGuidAndApproximateTime = 24;
	public static final byte XViewData_searchListByGuidAndTimeRange = 25;
	public static final byte XViewData_searchListByTimeRange = 29;
	public static final byte XViewData_createXViewSearchSessionV2 = 31;
	public static final byte XViewData_searchXViewBySessionV3 = 33;
	public static final byte XViewData_expireXViewBySessionIfExist = 28;
	
	public static final short FrontEndMeasure = 601;
	public static final byte FrontEndMeasure_searchByTxId = 10;
	
	public static final short EventRule = 621;

	/**
	 * EventRule sub-codes form three bands: 1 to 6 for metric rules, 25 to 29 for error rules and
	 * 33 to 35 for metric-compare rules.
	 */
	public static final byte EventRule_getCommonMetricEventRuleListV2 = 1;
	public static final byte EventRule_setCommonMetricEventRuleV2 = 2;
	public static final byte EventRule_removeCommonMetricEventRuleV2 = 3;
	public static final byte EventRule_getIndividualMetricEventRuleListV2 = 4;
	public static final byte EventRule_setIndividualMetricEventRuleV2 = 5;
	public static final byte EventRule_removeIndividualMetricEventRuleV2 = 6;

	public static final byte EventRule_getCommonErrorEventRuleList = 25;
	public static final byte EventRule_setCommonErrorEventRule = 26;
	public static final byte EventRule_setIndividualErrorEventRule = 27;
	public static final byte EventRule_removeIndividualErrorEventRule = 28;
	public static final byte EventRule_getIndividualErrorEventRuleList = 29;
	
	public static final byte EventRule_getCommonMetricCompareEventRulesV2 = 33;
    public static final byte EventRule_setCommonMetricCompareEventRuleV2 = 34;
    public static final byte EventRule_removeCommonMetricCompareEventRuleV2 = 35;

	public static final short BadResponseRule = 623;

	/**
	 * BadResponseRule's four codes are consecutive, 11 to 14.
	 */
	public static final byte BadResponseRule_list = 11;
	public static final byte BadResponseRule_save = 12;
	public static final byte BadResponseRule_delete = 13;
	public static final byte BadResponseRule_saveConfig = 14;

	public static final short BizGroup = 624;
	/**
	 * BizGroup values are 12, 15, 16, 18 and 21, spread with unused values between them.
	 */
	public static final byte BizGroup_getTreeTable = 12;
	public static final byte BizGroup_names = 15;
	public static final byte BizGroup_shortNames = 16;
	public static final byte BizGroup_level1Oids = 18;
	public static final byte BizGroup_setTreeTable = 21;

	/**
	 * ServerConfig is the largest group. Its positive sub-codes reach 124, just under the byte
	 * maximum of 127, and others are negative, from -1 to -20. A literal above 127 would not
	 * compile into these byte fields without a cast, so a new code must come from an unused value
	 * in either range.
	 */
	public static final short ServerConfig = 630;
	public static final byte ServerConfig_get = 10;
	public static final byte ServerConfig_set = 20;
	
	public static final byte ServerConfig_getDynamicProfileSetting = 60;
	public static final byte ServerConfig_getDynamicProfileSettingList = 61;
	public static final byte ServerConfig_setDynamicProfileSetting = 62;
	public static final byte ServerConfig_removeDynamicProfileSetting = 63;
	
	/**
	 * Within each setting the get, set and remove codes run consecutively. Target guid is 24, 25,
	 * 26 and target user id is 27, 28, 29. Each setting's list code sits elsewhere: 38 for guid
	 * and 40 for user id.
	 */
	public static final byte ServerConfig_getTargetGuidExtractionSetting        = 24;
	public static final byte ServerConfig_setTargetGuidExtractionSetting        = 25;
	public static final byte ServerConfig_removeTargetGuidExtractionSetting     = 26;
	public static final byte ServerConfig_getTargetUserIdExtractionSetting      = 27;
	public static final byte ServerConfig_setTargetUserIdExtractionSetting      = 28;
	public static final byte ServerConfig_removeTargetUserIdExtractionSetting   = 29;
	public static final byte ServerConfig_getTargetExternalCallNamingSetting    = 30;
	/**
	 * The list code 39 is declared between 30 and 31, out of value order.
	 */
	public static final byte ServerConfig_getTargetExternalCallNamingSettingList= 39;
	public static final byte ServerConfig_setTargetExternalCallNamingSetting    = 31;
	public static final byte ServerConfig_removeTargetExternalCallNamingSetting = 32;
	
	public static final byte ServerConfig_getFrontEndReturnUrlSetting           = 33;
	public static final byte ServerConfig_setFrontEndReturnUrlSetting           = 34;
	public static final byte ServerConfig_getFrontEndMonitoringUrlSettingList   = 35;
	public static final byte ServerConfig_setFrontEndMonitoringUrlSetting       = 36;
	public static final byte ServerConfig_removeFrontEndMonitoringUrlSetting    = 37;

	public static final byte ServerConfig_getTargetGuidExtractionSettingList      = 38;
	public static final byte ServerConfig_getTargetUserIdExtractionSettingList    = 40;
	public static final byte ServerConfig_getBaseExternalCallNamingRuleSetting    = 41;
	public static final byte ServerConfig_setBaseExternalCallNamingRuleSetting    = 42;
	
	public static final byte ServerConfig_getApiSettingList            = 43;
	public static final byte ServerConfig_setApiSetting                = 44;
	public static final byte ServerConfig_removeApiSetting             = 45;

	public static final byte ServerConfig_getDataManagingSetting       = 47;
	public static final byte ServerConfig_setDataManagingSetting       = 48;

	/**
	 * Each session pair pairs a create code with a get code one higher. Disk usage uses 123 and
	 * 124, and daily status uses 121 and 122, declared after them.
	 */
	public static final byte ServerConfig_createGetDiskUsageByOneDomainSession = 123;
	public static final byte ServerConfig_getDiskUsageByOneDomainBySession = 124;
	
	public static final byte ServerConfig_createGetDailyDataStatusSession = 121;
	public static final byte ServerConfig_getDailyDataStatusBySession = 122;

	/**
	 * These codes are negative bytes. The request and cancel pairs use -1 and -3, then -4 and -6.
	 * No constant in this class takes -2 or -5 in this group.
	 */
	public static final byte ServerConfig_requestDatabaseBackup                   = -1;
	public static final byte ServerConfig_cancelDatabaseBackup                    = -3;
	public static final byte ServerConfig_requestDatabaseRestore		          = -4;
	public static final byte ServerConfig_cancelDatabaseRestore		              = -6;
	public static final byte ServerConfig_getDailyDatabaseJobStatus               = -14;
	public static final byte ServerConfig_deleteStatisticData                     = 53;
	public static final byte ServerConfig_deleteRealtimeData                      = 54;
	public static final byte ServerConfig_deleteBackup                            = 55;
	public static final byte ServerConfig_deleteXViewData                         = 56;

	/**
	 * The V2 get and set for advanced agent options are not adjacent: 57 and 78.
	 */
	public static final byte ServerConfig_getAllAdvancedAgentOptionSettingsV2      = 57;
	public static final byte ServerConfig_setAdvancedAgentOptionSettingsV2         = 78;

	/**
	 * The start-point and naming codes fill 64 to 75 without gaps, each get, set, list or remove
	 * on its own value.
	 */
	public static final byte ServerConfig_getServiceStartPointSetting              = 64;
	public static final byte ServerConfig_getServiceStartPointSettingList          = 65;
	public static final byte ServerConfig_setServiceStartPointSetting              = 66;
	public static final byte ServerConfig_removeServiceStartPointSetting           = 67;
	public static final byte ServerConfig_getInitialServiceStartPointNamingSetting = 68;
	public static final byte ServerConfig_setInitialServiceStartPointNamingSetting = 69;
	public static final byte ServerConfig_getServiceNamingSetting                  = 70;
	public static final byte ServerConfig_setServiceNamingSetting                  = 71;
	public static final byte ServerConfig_getServiceNamingSettingList              = 72;
	public static final byte ServerConfig_removeServiceNamingSetting               = 73;
	public static final byte ServerConfig_setBaseServiceAppendNamingSetting        = 74;
	public static final byte ServerConfig_getBaseServiceAppendNamingSetting        = 75;

	public static final byte ServerConfig_getCollectionMonitoring       = 76;
	public static final byte ServerConfig_setCollectionMonitoring       = 77;
	public static final byte ServerConfig_getJMXSettingList			    = 79;
	public static final byte ServerConfig_setJMXSetting                 = 80;
	public static final byte ServerConfig_addUrlConvertingSetting       = 85;
	public static final byte ServerConfig_updateUrlConvertingSetting    = 86;
	public static final byte ServerConfig_removeUrlConvertingSetting    = 87;
	public static final byte ServerConfig_getUrlConvertingSettingList   = 88;
	/**
	 * The value 89 closes a run from 85. No constant in this group takes 90 or 91.
	 */
	public static final byte ServerConfig_putAgentUpgradePackage        = 89;

	public static final byte ServerConfig_getProfileSaveTimeSettingList  = 92;
    public static final byte ServerConfig_addProfileSaveTimeSetting      = 93;
    public static final byte ServerConfig_updateProfileSaveTimeSetting   = 94;
	public static final byte ServerConfig_removeProfileSaveTimeSetting   = 95;
	
	/**
	 * The domain-scope profile save time codes are negative, -15 and -16. They sit apart from the
	 * list-based codes at 92 to 95.
	 */
	public static final byte ServerConfig_getDomainScopeProfileSaveTimeSetting   = -15;
    public static final byte ServerConfig_setDomainScopeProfileSaveTimeSetting   = -16;

	public static final byte ServerConfig_getBasicDomainPolicy            = 96;
	public static final byte ServerConfig_setBasicDomainPolicy            = 97;

	/**
	 * The V2 policy codes are -17 and -18, while the earlier 96 and 97 remain declared and not
	 * deprecated. Both pairs are therefore valid codes.
	 */
	public static final byte ServerConfig_getBasicDomainPolicyV2          = -17;
	public static final byte ServerConfig_setBasicDomainPolicyV2          = -18;
    
	public static final byte ServerConfig_getPLCSettingListV2             = 98;
	public static final byte ServerConfig_addPLCSettingV2                 = 99;
	public static final byte ServerConfig_updatePLCSettingV2              = 100;
	public static final byte ServerConfig_removePLCSettingV2              = 101;

	/**
	 * The auto stack trace codes occupy 113 to 116 and the domain-scope ones 117 to 119, so 113 to
	 * 119 is one unbroken run.
	 */
	public static final byte ServerConfig_getAutoStackTraceSettingV2             = 113;
    public static final byte ServerConfig_setAutoStackTraceSettingV2             = 114;
    public static final byte ServerConfig_removeAutoStackTraceSettingV2          = 115;
    public static final byte ServerConfig_listAutoStackTraceSettingV2            = 116;


	public static final byte ServerConfig_setDomainScopeAutoStackTraceSettingV2            = 117;
	public static final byte ServerConfig_getDomainScopeAutoStackTraceSettingV2            = 118;
	public static final byte ServerConfig_removeDomainScopeAutoStackTraceSettingV2         = 119;

	public static final byte ServerConfig_getSqlParameterCollection              = 109;
    public static final byte ServerConfig_setSqlParameterCollection              = 110;

	public static final byte ServerConfig_getPartialProfileCollectionSetting        = 111;
	public static final byte ServerConfig_setPartialProfileCollectionSetting        = 112;

	public static final byte ServerConfig_setInstanceInitialNameByRuleSetting       = 120;

    /**
     * The lowest positive codes in this group, 1 to 4, are declared near its end. File position
     * says nothing about value.
     */
    public static final byte ServerConfig_getRepetitiveCallObservationSettingList  = 1;
    public static final byte ServerConfig_getRepetitiveCallObservationSetting      = 2;
    public static final byte ServerConfig_setRepetitiveCallObservationSetting      = 3;
    public static final byte ServerConfig_removeRepetitiveCallObservationSetting   = 4;
	
    /**
     * Topology settings take -10 to -13 in declaration order, getting more negative with each
     * entry.
     */
    public static final byte ServerConfig_getTopologySettings                     = -10;
    public static final byte ServerConfig_addTopologySetting                      = -11;
    public static final byte ServerConfig_updateTopologySetting                   = -12;
    public static final byte ServerConfig_removeTopologySetting                   = -13;

	/**
	 * The set code is -19 and the get code -20, so here set has the larger value.
	 */
	public static final byte ServerConfig_setJenniferFrontConfig                  = -19;
    public static final byte ServerConfig_getJenniferFrontConfig                  = -20;

	/**
	 * The whole AgentHeap group and each of its sub-codes are deprecated. Any reference to them
	 * draws a deprecation warning from the compiler.
	 */
	@Deprecated
	public static final short AgentHeap = 631;
	@Deprecated
	public static final byte AgentHeap_gcInfo = 10;
	@Deprecated
	public static final byte AgentHeap_memPool = 20;
	@Deprecated
	public static final byte AgentHeap_data = 30;

	public static final short AgentThread = 632;
	/**
	 * The V2 list, 11, is declared last but sits next to list at 10. The deprecated detailList
	 * keeps 30.
	 */
	public static final byte AgentThread_list = 10;
	public static final byte AgentThread_detail = 20;
	@Deprecated
	public static final byte AgentThread_detailList = 30;
	public static final byte AgentThread_listV2 = 11;

	@Deprecated
	public static final short JvmTiJni = 633;
	@Deprecated
	public static final byte JvmTiJni_topLoadedClasses = 10;
	@Deprecated
	public static final byte JvmTiJni_topLoadedObjects = 20;
	@Deprecated
	public static final byte JvmTiJni_topLoadedObjectsLimit = 30;
	@Deprecated
	public static final byte JvmTiJni_dumpHeap = 40;
	@Deprecated
	public static final byte JvmTiJni_loadRealtimeDumpData = 50;

	public static final short ServerThread = 640;
	public static final byte ServerThread_list = 10;
	public static final byte ServerThead_detail = 20;
	public static final byte ServerThread_detailList = 30;

    /**
     * ServerMonDB, 641, has a group code but no sub-codes declared in this class.
     */
    public static final short ServerMonDB = 641;

	public static final short Statistics = 650;
	/**
	 * Statistics keeps deprecated codes at 12, 21 to 23 and 57 to 61. Live codes fill 11, 40, 41,
	 * 43 to 46 and 48 to 55, with 42, 47 and 49 unused here.
	 */
	public static final byte Statistics_hitDay = 11;
	@Deprecated
	public static final byte Statistics_visitDay = 12;
	@Deprecated
	public static final byte Statistics_appls = 21;
	@Deprecated
	public static final byte Statistics_sqls = 22;
	@Deprecated
	public static final byte Statistics_externalCalls = 23;
	public static final byte Statistics_serviceNameSearch = 40;
	public static final byte Statistics_serviceDBSearch = 41;

	public static final byte Statistics_getErrorCountGroupByInterval  = 43;
	public static final byte Statistics_getErrorCountGroupByObject  = 44;
	public static final byte Statistics_getErrorCountGroupByErrorType  = 45;
	public static final byte Statistics_getErrorCountGroupByObjectAndErrorTypeOrderByCount  = 46;

	public static final byte Statistics_getEventCountGroupByInterval  = 48;
	public static final byte Statistics_getEventCountGroupByObject  = 50;
	public static final byte Statistics_getEventCountGroupByType  = 51;
	public static final byte Statistics_getEventCountGroupByLevel  = 52;
	public static final byte Statistics_getEventCountOrderByCount  = 53;
	public static final byte Statistics_getMergedServiceRecordGroupByNameOrderByField  = 54;
	public static final byte Statistics_getMetricProgressForPerformanceBrowser = 55;
	
	@Deprecated
	public static final byte Statistics_getErrorListV2 = 57;
	@Deprecated
	public static final byte Statistics_getErrorCountV2 = 58;
	@Deprecated
	public static final byte Statistics_getEventCountV2 = 59;
	@Deprecated
	public static final byte Statistics_getEventListV2 = 60;
	@Deprecated
	public static final byte Statistics_getErrorListByTxIdOrderByTime = 61;

	public static final short LicenseKey = 701;
	/**
	 * The V2 list takes 11, and save, delete and apply step by ten from 20 to 40.
	 */
	public static final byte LicenseKey_listV2 = 11;
	public static final byte LicenseKey_save = 20;
	public static final byte LicenseKey_delete = 30;
	public static final byte LicenseKey_apply = 40;

	public static final short Topology = 710;
	public static final byte Topology_getRemoteCallExistenceInLastAmountOfTime = 30;

	public static final short ServerUpgrade = 711;
	public static final byte ServerUpgrade_upgrade = 10;

    /**
     * Session has the smallest group code, 1, though it is declared after 711. Groups, like
     * sub-codes, are matched by value, not by their place in the file.
     */
    public static final short Session = 1;
    /**
     * From here on, sub-codes are often written in hex. 0x01 is 1, and a hex literal fits a byte
     * field only up to 0x7f.
     */
    public static final byte Session_CreateAgentSession = 0x01;
    public static final byte Session_CreateViewSession = 0x02;

    public static final short AgentTextControl = 721;
    public static final byte AgentTextControl_reset = 0x01;

    public static final short AgentDataPut = 722;
    public static final byte AgentDataPut_putRecord = 0x01;
    public static final byte AgentDataPut_putRawData = 0x02;

    public static final short VolatileData = 723;
    public static final byte VolatileData_getCurrentConnectionPoolInfo = 0x01;
    public static final byte VolatileData_getCurrentCpuUsage = 0x02;
    public static final byte VolatileData_getRecentDetailHeapUsage = 0x03;
    /**
     * The V2 heap usage code, 0x05, is declared before 0x04, so the values here are not in
     * declaration order.
     */
    public static final byte VolatileData_getRecentDetailHeapUsageV2 = 0x05;
    public static final byte VolatileData_getRecentGcTimeDiffByMemoryArea = 0x04;

    public static final short DBConnectionPoolStatisticDB = 724;
    public static final byte DBConnectionPoolStatisticDB_getAlivePoolNames = 0x01;
    public static final byte DBConnectionPoolStatisticDB_getIndividualMetrics = 0x02;
    public static final byte DBConnectionPoolStatisticDB_getMergedMetrics = 0x03;

    public static final short DataServerManaging = 725;
    public static final byte DataServerManaging_getStatusText = 0x01;
    public static final byte DataServerManaging_doGarbageCollection = 0x02;
    /**
     * The V2 warning status takes 0x08 but is declared before 0x04 to 0x07. The group's values
     * still cover 1 to 8 without gaps.
     */
    public static final byte DataServerManaging_getWarningStatusV2 = 0x08;
    public static final byte DataServerManaging_getLogListExcludeContents = 0x04;
    public static final byte DataServerManaging_getLogContentsByFileName = 0x05;
    public static final byte DataServerManaging_getEnvironmentVariables = 0x06;
    public static final byte DataServerManaging_getConfig = 0x07;

    public static final short ServiceDB = 726;
    /**
     * ServiceDB has a single sub-code, 1.
     */
    public static final byte ServiceDB_searchAsCrudContinuously = 0x01;

    public static final short Deploy = 727;
	/**
	 * Deploy's eight codes run 0x01 to 0x08 in declaration order. 0x05 creates a session and 0x06
	 * searches continuously.
	 */
	public static final byte Deploy_searchEventByTimeRangeAndKey = 0x01;
	public static final byte Deploy_searchEventByTimeRangeAndFileName = 0x02;
	public static final byte Deploy_searchModifiedResourcesByKey = 0x03;
	public static final byte Deploy_searchMonthlyEvent = 0x04;
	public static final byte Deploy_createSearchModifiedResourcesContinuouslySession = 0x05;
	public static final byte Deploy_searchModifiedResourcesContinuously = 0x06;
	public static final byte Deploy_getRecentEventByKey = 0x07;
	public static final byte Deploy_getResourcesByKey = 0x08;
	
    public static final short ErrorDB = 728;
    /**
     * Create and get codes alternate in pairs: list session at 1 and 2, count session at 3 and 4.
     * The transaction-id lookup at 5 is declared between them.
     */
    public static final byte ErrorDB_createGetListSession = 0x01;
    public static final byte ErrorDB_getListBySession = 0x02;
	public static final byte ErrorDB_getListByTransactionIdOrderByTime = 0x05;
    public static final byte ErrorDB_createGetCountSession = 0x03;
    public static final byte ErrorDB_getCountBySession = 0x04;

	public static final short StackTrace = 729;
	public static final byte StackTrace_searchByTimeRangeAndTransactionId = 0x01;
	public static final byte StackTrace_getStackTraceSummaryByTimeRangeAndTransactionId = 0x02;
	public static final byte StackTrace_getStackTraceSampleCountByTimeRangeAndTransactionId = 0x03;
	/**
	 * The create code 0x04 is followed by its by-session get at 0x05, the same create-then-next
	 * pairing used by other session groups.
	 */
	public static final byte StackTrace_createGetStackTraceSampleCountContinuouslySession = 0x04;
	public static final byte StackTrace_getStackTraceSampleCountContinuouslyBySession = 0x05;
	public static final byte StackTrace_searchImmediateChildren = 0x06;

	public static final short EventDB = 730;
	/**
	 * The three session pairs are 1 and 2, 3 and 4, and 5 and 6. Each create code is odd and its
	 * by-session get is the next even value.
	 */
	public static final byte EventDB_createGetListSession = 0x01;
    public static final byte EventDB_getListBySession = 0x02;
    public static final byte EventDB_createGetCountSession = 0x03;
    public static final byte EventDB_getCountBySession = 0x04;
    public static final byte EventDB_createGetCountAndLimitedLatestEventsGroupByLevelSession = 0x05;
    public static final byte EventDB_getCountAndLimitedLatestEventsGroupByLevelBySession = 0x06;

	public static final byte EventDB_recoveryEventsByOTypeAndOid = 0x07;
	/**
	 * 0x0a is 10, declared before 0x08 and 0x09. Together with 0x07 the group covers 1 to 10
	 * without gaps.
	 */
	public static final byte EventDB_recoveryEventsByEventKey = 0x0a;
	public static final byte EventDB_getAliveEventsOnCache = 0x08;
	public static final byte EventDB_getAliveEventCountByLevelOnCache = 0x09;
    
    public static final short UserAgentSummary = 731;
    public static final byte UserAgentSummary_createGetSummarySession = 0x01;
    public static final byte UserAgentSummary_getSummaryBySession = 0x02;

	public static final short ResourceModificationByDirectory = 732;
	public static final byte ResourceModificationByDirectory_getAllSettings = 0x01;
	public static final byte ResourceModificationByDirectory_updateSetting = 0x02;
	public static final byte ResourceModificationByDirectory_removeSetting = 0x03;

	public static final short ApplicationErrorCombinationStatisticDB = 733;
	/**
	 * Five create and get pairs occupy 1 to 10. Each create is odd and its by-session get is the
	 * next value, so 0x07 pairs with 0x08.
	 */
	public static final byte ApplicationErrorCombinationStatisticDB_createGetErrorCountForOneApplicationSession = 0x01;
	public static final byte ApplicationErrorCombinationStatisticDB_getErrorCountForOneApplicationBySession = 0x02;
	public static final byte ApplicationErrorCombinationStatisticDB_createGetErrorCountGroupByTypeSession = 0x03;
	public static final byte ApplicationErrorCombinationStatisticDB_getErrorCountGroupByTypeBySession = 0x04;
	public static final byte ApplicationErrorCombinationStatisticDB_createGetErrorCountForOneTypeSession = 0x05;
	public static final byte ApplicationErrorCombinationStatisticDB_getErrorCountGroupForOneTypeBySession = 0x06;
	public static final byte ApplicationErrorCombinationStatisticDB_createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession = 0x07;
	public static final byte ApplicationErrorCombinationStatisticDB_getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession = 0x08;
	public static final byte ApplicationErrorCombinationStatisticDB_createGetSession = 0x09;
	public static final byte ApplicationErrorCombinationStatisticDB_getBySession = 0x0a;

	public static final short AutoProfile = 734;
	/**
	 * AutoProfile's four codes, 1 to 4, run get-all, get, put and remove in order.
	 */
	public static final byte AutoProfile_getAllSettings = 0x01;
	public static final byte AutoProfile_getSetting = 0x02;
	public static final byte AutoProfile_putSetting = 0x03;
	public static final byte AutoProfile_removeSetting = 0x04;

	public static final short ActiveServiceCount = 735;
	/**
	 * The only sub-code in this group is 0x03. The similar ActiveSqlCount and ServiceRate groups
	 * use 0x02, so equal-looking codes differ by value across groups.
	 */
	public static final byte ActiveServiceCount_getBySecondRange = 0x03;

	public static final short ActiveSqlCount = 736;
	public static final byte ActiveSqlCount_getBySecondRange = 0x02;

	/**
	 * No constant in this class uses group code 737. This group's single sub-code is written in
	 * decimal.
	 */
	public static final short RepetitiveCallObservation = 738;
	public static final byte RepetitiveCallObservation_getSummary = 1;

	public static final short ApplicationStatisticDB = 739;
	/**
	 * This group and the next four, 739 to 743, all use 0x01 to create a session and 0x02 to get
	 * by it. Only the group code tells them apart.
	 */
	public static final byte ApplicationStatisticDB_createGetSession = 0x01;
	public static final byte ApplicationStatisticDB_getBySession = 0x02;

	public static final short SqlStatisticDB = 740;
	public static final byte SqlStatisticDB_createGetSession = 0x01;
	public static final byte SqlStatisticDB_getBySession = 0x02;

	public static final short ExternalCallStatisticDB = 741;
	public static final byte ExternalCallStatisticDB_createGetSession = 0x01;
	public static final byte ExternalCallStatisticDB_getBySession = 0x02;

	public static final short ApplicationSqlCombinationStatistic = 742;
	public static final byte ApplicationSqlCombinationStatistic_createGetSession = 0x01;
	public static final byte ApplicationSqlCombinationStatistic_getBySession = 0x02;

	public static final short ApplicationExternalCallCombinationStatistic = 743;
	public static final byte ApplicationExternalCallCombinationStatistic_createGetSession = 0x01;
	public static final byte ApplicationExternalCallCombinationStatistic_getBySession = 0x02;

	public static final short ServiceRate = 744;
	public static final byte ServiceRate_getBySecondRange = 0x02;

	public static final short JsonStringDB = 745;
	public static final byte JsonStringDB_createGetSession = 0x01;
	public static final byte JsonStringDB_getBySession = 0x02;
	
	public static final short AgentDiskOrPartitionDB = 746;
	/**
	 * The two sub-codes are 0x01 for individual metrics and 0x02 for names.
	 */
	public static final byte AgentDiskOrPartitionDB_getIndividualMetrics = 0x01;
	public static final byte AgentDiskOrPartitionDB_getNames = 0x02;

	public static final short CICS = 747;
	/**
	 * The session pair is 0x01 and 0x02, with a separate lookup at 0x03.
	 */
	public static final byte CICS_createGetStatisticSession = 0x01;
	public static final byte CICS_getStatisticBySession = 0x02;
	public static final byte CICS_getMetricsByJenniferTransactionId = 0x03;

}
