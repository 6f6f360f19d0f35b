/*
 * Turns point-cut configuration lists held in ConfigCache into class redefinitions, grouped by
 * integer control keys. dispatchConfig routes a key to the loader that owns its group. Each loader
 * reads its lists by name and passes them to redefineIfEnabled or redefineTableIfEnabled, which
 * call PointCutUtil.redefine only when the realtime flag is true and the list or table is
 * non-empty. In many loaders the flag is narrowed further, so that only the list whose name equals
 * the passed command string is redefined. applyAndRestore and applyAndRedefine run the dispatch
 * with redefinition off, then act on an explicit list of class names instead.
 */
package aries.control.pointcut;

import aries.base.config.ConfigCache;
import aries.util.StringKeyHashtable;

import java.util.List;

public class PointCutConfigurer {
	private PointCutConfigurer() {
	}

	/**
	 * Visits every key group with realtime false, so each call here only reads its lists from
	 * ConfigCache and no class is redefined. The custom-profile group is visited first.
	 */
	public static void registerDefaults() {
		loadCustomProfile(60);
		loadProfileMethod(14);
		loadProfileMethod(15);
		loadProfileMethod(11);
		loadExternalCall(53);
		loadExternalCall(54);
		loadExternalCall(51);
		loadServiceAppendNaming(58);
		loadServiceAppendNaming(59);
		loadServiceAppendNaming(56);
		loadTransactionClientIp(31);
		loadTransactionClientIp(32);
		loadServiceUser(21);
		loadServiceUser(22);
		loadServiceGuid(18);
		loadServiceGuid(17);
		loadProfileService(29);
		loadProfileService(30);
		loadProfileService(23);
	}

	/**
	 * Routes ctrKey to the loader that owns it, and any key outside the listed cases falls to
	 * default and is ignored. configKey reaches only the loaders that compare it against list
	 * names, and applyRedefine becomes their realtime flag. Example: dispatchConfig(11,
	 * "profile_method_super", true) reaches loadProfileMethod, which redefines only the classes
	 * listed under profile_method_super; the other eight lists of that group are read with the
	 * flag false.
	 */
	public static void dispatchConfig(int ctrKey, String configKey, boolean applyRedefine) {
		switch (ctrKey) {
			case 11:
			case 14:
			case 15:
				loadProfileMethod(ctrKey, configKey, applyRedefine);
				break;
			// The guid, user and client-ip loaders take no command, so with applyRedefine true the
			// single list or table for the key is redefined whatever configKey holds.
			case 18:
			case 17:
				loadServiceGuid(ctrKey, applyRedefine);
				break;
			case 21:
			case 22:
				loadServiceUser(ctrKey, applyRedefine);
				break;
			case 29:
			case 30:
			case 23:
				loadProfileService(ctrKey, configKey, applyRedefine);
				break;
			case 31:
			case 32:
				loadTransactionClientIp(ctrKey, applyRedefine);
				break;
			case 51:
			case 53:
			case 54:
				loadExternalCall(ctrKey, configKey, applyRedefine);
				break;
			case 56:
			case 58:
			case 59:
				loadServiceAppendNaming(ctrKey, configKey, applyRedefine);
				break;
			case 60:
				loadCustomProfile(ctrKey, configKey, applyRedefine);
				break;
			default:
				break;
		}
	}

	/**
	 * Elements must be Strings: toArray fills a String-typed array, so the cast holds, and a
	 * non-String element makes toArray throw ArrayStoreException.
	 */
	private static void restoreClasses(List classes, int ctrKey) {
		String[] array = (String[]) classes.toArray(new String[classes.size()]);

		PointCutUtil.restore(array, ctrKey);
	}

	/**
	 * Same conversion as restoreClasses but ends in PointCutUtil.redefine, which unlike restore
	 * does not prune auto-profile patterns.
	 */
	public static void redefineListed(List classes, int ctrKey) {
		String[] array = (String[]) classes.toArray(new String[classes.size()]);

		PointCutUtil.redefine(array, ctrKey);
	}

	/**
	 * Dispatches with redefinition off first, so the loaders redefine nothing themselves, then
	 * hands only the given names to PointCutUtil.restore; a null or empty list leaves just the
	 * read-only dispatch.
	 */
	public static void applyAndRestore(List classes, int ctrKey, String configKey) {
		dispatchConfig(ctrKey, configKey, false);

		if (classes != null && !classes.isEmpty())
			restoreClasses(classes, ctrKey);
	}

	/**
	 * Same order as applyAndRestore, but the listed classes go through PointCutUtil.redefine.
	 */
	public static void applyAndRedefine(List classes, int ctrKey, String configKey) {
		dispatchConfig(ctrKey, configKey, false);

		if (classes != null && !classes.isEmpty())
			redefineListed(classes, ctrKey);
	}

	/**
	 * One-argument loaders pass a null command and realtime false, which turns them into read-only
	 * passes over their lists.
	 */
	private static void loadCustomProfile(int ctrKey) {
		loadCustomProfile(ctrKey, null, false);
	}

	public static void loadProfileMethod(int ctrKey) {
		loadProfileMethod(ctrKey, null, false);
	}

	private static void loadExternalCall(int ctrKey) {
		loadExternalCall(ctrKey, null, false);
	}

	private static void loadServiceAppendNaming(int ctrKey) {
		loadServiceAppendNaming(ctrKey, null, false);
	}

	private static void loadTransactionClientIp(int ctrKey) {
		loadTransactionClientIp(ctrKey, false);
	}

	public static void loadServiceUser(int ctrKey) {
		loadServiceUser(ctrKey, false);
	}

	public static void loadServiceGuid(int ctrKey) {
		loadServiceGuid(ctrKey, false);
	}

	public static void loadProfileService(int ctrKey) {
		loadProfileService(ctrKey, null, false);
	}

	/**
	 * Key 18 reads a table whose keys are class specs; key 17 reads a plain list with no command
	 * check, so any realtime call redefines it.
	 */
	public static void loadServiceGuid(int ctrKey, boolean realtime) {
		switch (ctrKey) {
			case 18:
				redefineTableIfEnabled(realtime, ConfigCache.getHashtableForValues("service_guid_param"), ctrKey);
				break;
			case 17:
				redefineIfEnabled(realtime, ConfigCache.getValues("service_guid_return"), ctrKey);
				break;
			default:
				break;
		}
	}

	private static void loadTransactionClientIp(int ctrKey, boolean realtime) {
		switch (ctrKey) {
			case 31:
				redefineTableIfEnabled(realtime, ConfigCache.getHashtableForValues("transaction_client_ip_parameter"), ctrKey);
				break;
			case 32:
				redefineIfEnabled(realtime, ConfigCache.getValues("transaction_client_ip_return"), ctrKey);
				break;
			default:
				break;
		}
	}

	public static void loadServiceUser(int ctrKey, boolean realtime) {
		switch (ctrKey) {
			case 21:
				redefineTableIfEnabled(realtime, ConfigCache.getHashtableForValues("service_user_param"), ctrKey);
				break;
			case 22:
				redefineIfEnabled(realtime, ConfigCache.getValues("service_user_return"), ctrKey);
				break;
			default:
				break;
		}
	}

	/**
	 * Key 11 checks nine separately named lists. Each call is enabled only when realtime is true
	 * and cmd equals that list's name, so one dispatch redefines at most one list. A null cmd
	 * disables all nine because equals(null) on a literal returns false. Keys 14 and 15 have no
	 * name gate.
	 */
	private static void loadProfileMethod(int ctrKey, String cmd, boolean realtime) {
		switch (ctrKey) {
			case 14:
				redefineTableIfEnabled(realtime, ConfigCache.getHashtableForValues("profile_method_param"), ctrKey);
				break;
			case 15:
				redefineIfEnabled(realtime, ConfigCache.getValues("profile_method_return"), ctrKey);
				break;
			case 11:
				redefineIfEnabled(realtime && "profile_method_class".equals(cmd),
					ConfigCache.getValues("profile_method_class"), ctrKey);
				redefineIfEnabled(realtime && "profile_method_super".equals(cmd),
					ConfigCache.getValues("profile_method_super"), ctrKey);
				redefineIfEnabled(realtime && "profile_method_interface".equals(cmd),
					ConfigCache.getValues("profile_method_interface"), ctrKey);
				redefineIfEnabled(realtime && "profile_method_pattern".equals(cmd),
					ConfigCache.getValues("profile_method_pattern"), ctrKey);
				redefineIfEnabled(realtime && "profile_method_ignore_class".equals(cmd),
					ConfigCache.getValues("profile_method_ignore_class"), ctrKey);
				redefineIfEnabled(realtime && "profile_method_ignore_super".equals(cmd),
					ConfigCache.getValues("profile_method_ignore_super"), ctrKey);
				redefineIfEnabled(realtime && "profile_method_ignore_interface".equals(cmd),
					ConfigCache.getValues("profile_method_ignore_interface"), ctrKey);
				redefineIfEnabled(realtime && "profile_method_ignore_pattern".equals(cmd),
					ConfigCache.getValues("profile_method_ignore_pattern"), ctrKey);
				redefineIfEnabled(realtime && "auto_profile_method_class".equals(cmd),
					ConfigCache.getValues("auto_profile_method_class"), ctrKey);
				break;
			default:
				break;
		}
	}

	/**
	 * Same per-list gating as key 11, over eight lists; ConfigCache.getValues is still called for
	 * every list, including the disabled ones.
	 */
	private static void loadCustomProfile(int ctrKey, String cmd, boolean realtime) {
		switch (ctrKey) {
			case 60:
				redefineIfEnabled(realtime && "profile_custom_class".equals(cmd),
					ConfigCache.getValues("profile_custom_class"), ctrKey);
				redefineIfEnabled(realtime && "profile_custom_super".equals(cmd),
					ConfigCache.getValues("profile_custom_super"), ctrKey);
				redefineIfEnabled(realtime && "profile_custom_interface".equals(cmd),
					ConfigCache.getValues("profile_custom_interface"), ctrKey);
				redefineIfEnabled(realtime && "profile_custom_pattern".equals(cmd),
					ConfigCache.getValues("profile_custom_pattern"), ctrKey);
				redefineIfEnabled(realtime && "profile_custom_ignore_class".equals(cmd),
					ConfigCache.getValues("profile_custom_ignore_class"), ctrKey);
				redefineIfEnabled(realtime && "profile_custom_ignore_super".equals(cmd),
					ConfigCache.getValues("profile_custom_ignore_super"), ctrKey);
				redefineIfEnabled(realtime && "profile_custom_ignore_interface".equals(cmd),
					ConfigCache.getValues("profile_custom_ignore_interface"), ctrKey);
				redefineIfEnabled(realtime && "profile_custom_ignore_pattern".equals(cmd),
					ConfigCache.getValues("profile_custom_ignore_pattern"), ctrKey);
				break;
			default:
				break;
		}
	}

	/**
	 * Key 56 gates eight lists by name and key 58 is a table that ignores cmd. Key 59 is a single
	 * list but still needs cmd to match its name, unlike the single return lists of the guid, user
	 * and client-ip groups.
	 */
	private static void loadServiceAppendNaming(int ctrKey, String cmd, boolean realtime) {
		switch (ctrKey) {
			case 56:
				redefineIfEnabled(realtime && "service_append_naming_class".equals(cmd),
					ConfigCache.getValues("service_append_naming_class"), ctrKey);
				redefineIfEnabled(realtime && "service_append_naming_super".equals(cmd),
					ConfigCache.getValues("service_append_naming_super"), ctrKey);
				redefineIfEnabled(realtime && "service_append_naming_interface".equals(cmd),
					ConfigCache.getValues("service_append_naming_interface"), ctrKey);
				redefineIfEnabled(realtime && "service_append_naming_pattern".equals(cmd),
					ConfigCache.getValues("service_append_naming_pattern"), ctrKey);
				redefineIfEnabled(realtime && "service_append_naming_ignore_class".equals(cmd),
					ConfigCache.getValues("service_append_naming_ignore_class"), ctrKey);
				redefineIfEnabled(realtime && "service_append_naming_ignore_super".equals(cmd),
					ConfigCache.getValues("service_append_naming_ignore_super"), ctrKey);
				redefineIfEnabled(realtime && "service_append_naming_ignore_interface".equals(cmd),
					ConfigCache.getValues("service_append_naming_ignore_interface"), ctrKey);
				redefineIfEnabled(realtime && "service_append_naming_ignore_pattern".equals(cmd),
					ConfigCache.getValues("service_append_naming_ignore_pattern"), ctrKey);
				break;
			case 58:
				redefineTableIfEnabled(realtime, ConfigCache.getHashtableForValues("service_append_naming_param"), ctrKey);
				break;
			case 59:
				redefineIfEnabled(realtime && "service_append_naming_return".equals(cmd),
					ConfigCache.getValues("service_append_naming_return"), ctrKey);
				break;
			default:
				break;
		}
	}

	/**
	 * Same layout as the service-append-naming loader: eight name-gated lists for 51, a table for
	 * 53, and a name-gated single list for 54.
	 */
	private static void loadExternalCall(int ctrKey, String cmd, boolean realtime) {
		//profile_externalcall
		switch (ctrKey) {
			case 51:
				redefineIfEnabled(realtime && "profile_externalcall_class".equals(cmd),
					ConfigCache.getValues("profile_externalcall_class"), ctrKey);
				redefineIfEnabled(realtime && "profile_externalcall_super".equals(cmd),
					ConfigCache.getValues("profile_externalcall_super"), ctrKey);
				redefineIfEnabled(realtime && "profile_externalcall_interface".equals(cmd),
					ConfigCache.getValues("profile_externalcall_interface"), ctrKey);
				redefineIfEnabled(realtime && "profile_externalcall_pattern".equals(cmd),
					ConfigCache.getValues("profile_externalcall_pattern"), ctrKey);
				redefineIfEnabled(realtime && "profile_externalcall_ignore_class".equals(cmd),
					ConfigCache.getValues("profile_externalcall_ignore_class"), ctrKey);
				redefineIfEnabled(realtime && "profile_externalcall_ignore_super".equals(cmd),
					ConfigCache.getValues("profile_externalcall_ignore_super"), ctrKey);
				redefineIfEnabled(realtime && "profile_externalcall_ignore_interface".equals(cmd),
					ConfigCache.getValues("profile_externalcall_ignore_interface"), ctrKey);
				redefineIfEnabled(realtime && "profile_externalcall_ignore_pattern".equals(cmd),
					ConfigCache.getValues("profile_externalcall_ignore_pattern"), ctrKey);
				break;
			case 53:
				redefineTableIfEnabled(realtime, ConfigCache.getHashtableForValues("profile_externalcall_name_param"), ctrKey);
				break;
			case 54:
				redefineIfEnabled(realtime && "profile_externalcall_name_return".equals(cmd),
					ConfigCache.getValues("profile_externalcall_name_return"), ctrKey);
				break;
			default:
				break;
		}
	}

	/**
	 * Key 23 adds application_start_point to the usual eight gated lists. Key 30's list is not
	 * name-gated, so any realtime dispatch for 30 redefines it.
	 */
	private static void loadProfileService(int ctrKey, String cmd, boolean realtime) {
		switch (ctrKey) {
			case 23:
				redefineIfEnabled(realtime && "application_start_point".equals(cmd),
					ConfigCache.getValues("application_start_point"), ctrKey);
				redefineIfEnabled(realtime && "profile_service_class".equals(cmd),
					ConfigCache.getValues("profile_service_class"), ctrKey);
				redefineIfEnabled(realtime && "profile_service_super".equals(cmd),
					ConfigCache.getValues("profile_service_super"), ctrKey);
				redefineIfEnabled(realtime && "profile_service_interface".equals(cmd),
					ConfigCache.getValues("profile_service_interface"), ctrKey);
				redefineIfEnabled(realtime && "profile_service_pattern".equals(cmd),
					ConfigCache.getValues("profile_service_pattern"), ctrKey);
				redefineIfEnabled(realtime && "profile_service_ignore_class".equals(cmd),
					ConfigCache.getValues("profile_service_ignore_class"), ctrKey);
				redefineIfEnabled(realtime && "profile_service_ignore_super".equals(cmd),
					ConfigCache.getValues("profile_service_ignore_super"), ctrKey);
				redefineIfEnabled(realtime && "profile_service_ignore_interface".equals(cmd),
					ConfigCache.getValues("profile_service_ignore_interface"), ctrKey);
				redefineIfEnabled(realtime && "profile_service_ignore_pattern".equals(cmd),
					ConfigCache.getValues("profile_service_ignore_pattern"), ctrKey);
				break;
			case 29:
				redefineTableIfEnabled(realtime, ConfigCache.getHashtableForValues("profile_service_name_param"), ctrKey);
				break;
			case 30:
				redefineIfEnabled(realtime, ConfigCache.getValues("profile_service_name_return"), ctrKey);
				break;
			default:
				break;
		}
	}

	/**
	 * Redefines only when enabled and the list holds at least one entry; a null result from
	 * ConfigCache counts as empty.
	 */
	private static void redefineIfEnabled(boolean realtime, String[] classes, int ctrKey) {
		if (realtime && classes != null && classes.length > 0)
			PointCutUtil.redefine(classes, ctrKey);
	}

	/**
	 * Tables carry no name gate: realtime alone decides, then redefineNonEmpty drops null or empty
	 * tables.
	 */
	private static void redefineTableIfEnabled(boolean realtime, StringKeyHashtable table, int ctrKey) {
		if (realtime)
			redefineNonEmpty(table, ctrKey);
	}

	private static void redefineNonEmpty(StringKeyHashtable table, int ctrKey) {
		if (table != null && !table.isEmpty())
			PointCutUtil.redefine(table, ctrKey);
	}
}
