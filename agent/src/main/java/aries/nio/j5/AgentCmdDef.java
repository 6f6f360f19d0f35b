/*
 * Defines the command codes that identify agent commands and a map from those codes back to field
 * names, which the log method uses to label timing messages. Each sub-code constant joins its
 * group string with a suffix, so AgentControl_gc is "100" + "10" = "10010". Codes are compared as
 * text, so every digit and leading zero counts and numeric order does not.
 */
package aries.nio.j5;

import aries.base.log.Logger;
import aries.base.util.FieldNameStringMap;
import aries.net.CommandRequest;

public class AgentCmdDef {
	
	public static final byte NONE = 0;

	/**
	 * Group code for agent control commands; each AgentControl_ constant appends a two-digit
	 * suffix, for example "100" + "60" gives "10060".
	 */
	public static final String AgentControl			= "100";
	public static final String AgentControl_gc		= AgentControl + "10";
	@Deprecated
	public static final String AgentControl_threaddump_jmx						= AgentControl + "50";
	public static final String AgentControl_servicedump						= AgentControl + "60";
	public static final String AgentControl_servicedump_list						= AgentControl + "61";
	public static final String AgentControl_servicedump_get						= AgentControl + "62";
	public static final String AgentControl_servicedump_delete						= AgentControl + "63";
	/**
	 * The suffix, not the declaration order, sets each code: 66, 65 and 64 are declared in that
	 * order here, and suffixes within a group must stay distinct so each joined code is unique.
	 */
	public static final String AgentControl_createMemoryDump						= AgentControl + "66";
	public static final String AgentControl_restoreAllAutoProfiledClasses			= AgentControl + "65";
	public static final String AgentControl_runScript						= AgentControl + "64";
	
	/**
	 * A group with one sub-code: "105" + "10" gives "10510".
	 */
	public static final String	AgentPendingConfig				= "105";
	public static final String	AgentPendingConfig_applyPendingAdvancedAgentOptions
																= AgentPendingConfig + "10";
	
	public static final String AgentList			= "110";
	public static final String AgentList_setName	= AgentList + "10";
	public static final String AgentList_sessionList= AgentList + "20";
	public static final String AgentList_allList	= AgentList + "30"; // support key list, key name list
	public static final String AgentList_allListV2	= AgentList + "31"; // support key list, key long list
	public static final String AgentList_listInPeriod	= AgentList + "51";
	
	/**
	 * Sub-codes need not be consecutive: 52 and 54 are declared in this group, 53 is not.
	 */
	public static final String AgentList_StringNames = AgentList + "52"; // return STRING type only key & names
	public static final String AgentList_longNames   = AgentList + "54"; // return LONG   type only key & names
	
	
	public static final String AgentList_numOfInst	= AgentList + "61"; // return num of inst
	public static final String AgentList_remove	= AgentList + "63"; // update deleted time
	
	public static final String AgentConfig= "120";
	public static final String AgentConfig_setTargetGuidExtractionSetting
												= AgentConfig+"70";
	public static final String AgentConfig_setApplyPendingTargetGuidExtractionSetting
												= AgentConfig+"71";
	
	public static final String AgentConfig_setTargetUserIdExtractionSetting
												= AgentConfig+"80";
	public static final String AgentConfig_setApplyPendingTargetUserIdExtractionSetting
												= AgentConfig+"81";
	
	/**
	 * This group mixes suffix widths: "70" gives the five-character "12070", while "0102" gives
	 * the seven-character "1200102"; the leading zero is part of the code, so "120" + "102" would
	 * be a different code that is not declared here.
	 */
	public static final String AgentConfig_setAdvancedConfig	= AgentConfig+"0102";
	
	public static final String AgentConfig_setPendingAdvancedAgentOptions	= AgentConfig+"0107";
	public static final String AgentConfig_getAgentOwnConfig	= AgentConfig+"0105";
	public static final String AgentConfig_getAppliedConfig	= AgentConfig+"0106";

	public static final String AgentSettingCopy= "121";
	/**
	 * Single-digit suffixes: "121" + "1" gives "1211" and "121" + "2" gives "1212".
	 */
	public static final String AgentSettingCopy_importCopySupportingSettings	= AgentSettingCopy + "1";
	public static final String AgentSettingCopy_exportCopySupportingSettings	= AgentSettingCopy + "2";
	
	public static final String DynamicProfile= "130";
	public static final String DynamicProfile_addMethodStack   = DynamicProfile + "10";
	public static final String DynamicProfile_getMethodStack   = DynamicProfile + "11";
	public static final String DynamicProfile_newMethodStack   = DynamicProfile + "12";
	public static final String DynamicProfile_removeMethodStack = DynamicProfile + "13";
	public static final String DynamicProfile_removeMethodStackTrace = DynamicProfile + "14";
	public static final String DynamicProfile_removeAllMethodStackTrace = DynamicProfile + "15";
	public static final String DynamicProfile_collectionOn			 = DynamicProfile + "30";
	public static final String DynamicProfile_collectionOff			 = DynamicProfile + "40";
	
	public final static String AgentModule = "140";
	public final static String AgentModule_upload = AgentModule + "30";
	
	public static final String AgentCheck = "150";
	public static final String AgentCheck_jar = AgentCheck + "10";
	public static final String AgentCheck_env = AgentCheck + "20";

	/**
	 * The sockets commands use suffixes 20 to 25 and the collections commands 30 to 36, so "160" +
	 * "21" gives "16021".
	 */
	public static final String AgentNowStat	 	= "160";
	public static final String AgentNowStat_files = AgentNowStat + "10";
	public static final String AgentNowStat_sockets = AgentNowStat + "20";
	
	public static final String AgentNowStat_sockets_single = AgentNowStat + "21";
	public static final String AgentNowStat_sockets_newStack = AgentNowStat + "22";
	public static final String AgentNowStat_sockets_stackClear = AgentNowStat + "23";
	public static final String AgentNowStat_sockets_newStackAll = AgentNowStat + "25";
	
	public static final String AgentNowStat_collections = AgentNowStat + "30";
	public static final String AgentNowStat_collections_single = AgentNowStat + "31";
	public static final String AgentNowStat_collections_newStack = AgentNowStat + "32";
	public static final String AgentNowStat_collections_newStackAll = AgentNowStat + "33";
	public static final String AgentNowStat_collections_stackClear = AgentNowStat + "34";
	@Deprecated
	public static final String AgentNowStat_collections_setCtrValue = AgentNowStat + "35";
	public static final String AgentNowStat_collections_setCtrValueInMemory = AgentNowStat + "36";

	public static final String AgentNowStat_download_class = AgentNowStat + "70";
	
	public static final String AgentNowStat_invalid_resource_modification_check_directories = AgentNowStat + "80";

	/**
	 * Suffixes here run from 21 to 31 but are declared out of order; 29 sits between 22 and 23.
	 */
	public final static String	 AgentInfo = "170";
	public final static String	 AgentInfo_getPendingUpgradeInfo= AgentInfo + "21";
	public final static String	 AgentInfo_getLogList= AgentInfo + "22";
	public final static String	 AgentInfo_getLogListByPeriod= AgentInfo + "29";
	public final static String	 AgentInfo_getLog= AgentInfo + "23";
	public final static String	 AgentInfo_removeLog= AgentInfo + "24";
	public final static String	 AgentInfo_searchLoadedClassAsList= AgentInfo + "25";
	public final static String	 AgentInfo_searchChildLoadedClassNodes= AgentInfo + "26";
	public final static String	 AgentInfo_searchClassFromDirectoryOrFile= AgentInfo + "27";
	public final static String	 AgentInfo_searchModifiedFile= AgentInfo + "28";
	public final static String	 AgentInfo_isPendingAdvancedAgentOptions= AgentInfo + "30";
	public final static String	 AgentInfo_getDiskUsageByFileSystem= AgentInfo + "31";
	
	public final static String	 ServerInfo = "175";
	public final static String	 ServerInfo_getDataServerVersion = ServerInfo + "10";
	public final static String	 ServerInfo_getBackupPath = ServerInfo + "11";
	public final static String	 ServerInfo_getDBPath = ServerInfo + "12";
	
	public static final String ServletFilter		= "180";
	public static final String ServletFilter_list	= ServletFilter + "10";
	
	/**
	 * Group "500": ActiveService_detail is "50020" and ActiveService_detailV2 is "50021".
	 */
	public static final String ActiveService= "500";
	public static final String ActiveService_getList = ActiveService + "11";
	public static final String ActiveService_detail = ActiveService + "20";
	public static final String ActiveService_detailV2 = ActiveService + "21";
	public static final String ActiveService_threadkill = ActiveService + "30";
	public static final String ActiveService_getProfiles=  ActiveService + "51";
	public final static String ActiveService_interrupt  = ActiveService + "60";
	public static final String ActiveService_priority_change = ActiveService + "70";
	public final static String ActiveService_suspend  = ActiveService + "80";
	public final static String ActiveService_resume  = ActiveService + "90";
	
	public static final String AgentThread= "632";
	public static final String AgentThread_list = AgentThread + "10";
	public static final String AgentThread_detail = AgentThread + "20";
	
	public static final String ServerUpgrade= "711";
	public static final String ServerUpgrade_upgrade = ServerUpgrade + "10";
	
	/**
	 * The shortest group code: Session_CreateAgentSession is "1" + "1" = "11" and
	 * Session_CreateViewSession is "12".
	 */
	public static final String Session= "1";
	public static final String Session_CreateAgentSession= Session + "1";
	public static final String Session_CreateViewSession= Session + "2";
	
	/**
	 * Another single-digit suffix group: "7211" here, and "7221" and "7222" for AgentDataPut
	 * below.
	 */
	public static final String AgentTextControl= "721";
	public static final String AgentTextControl_reset= AgentTextControl + "1";
	
	public static final String AgentDataPut= "722";
	public static final String AgentDataPut_putRecord= AgentDataPut + "1";
	public static final String AgentDataPut_putRawData= AgentDataPut + "2";
	
	/**
	 * Built once when the class initializes, from the fields of this class; every constant above
	 * is a compile-time constant, so all values are fixed before this line runs.
	 */
	public static FieldNameStringMap names = FieldNameStringMap.toMap(AgentCmdDef.class);
	
	// elapsed is given in nanoseconds
	public static void log(CommandRequest cmd, long elapsed){
		// Joins level1Key and level2Key as text to rebuild the full code, for example "100" and
		// "10" into "10010", and looks up its field name in names; nanoseconds are divided by
		// 1,000,000 with integer division, so 2,750,000 prints as 2ms and anything under a
		// millisecond prints as 0ms.
		Logger.info("D005", "["+cmd.level1Key+":"+cmd.level2Key+":"+names.getName(cmd.level1Key+""+cmd.level2Key)+"] command execute elapsed time = "
				+(elapsed/1000000L)+"ms");
	}
}
