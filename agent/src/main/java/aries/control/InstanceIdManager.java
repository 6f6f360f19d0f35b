/*
 * Keeps the agent's instance id in ConfigCache and persists updates to the agent config file. If
 * the array setting is non-empty, inst_id is taken from it at the configured position. When a
 * DataServerSession is bound to the current thread, array selection is skipped and the stored
 * position is forced to 0. A failed synchronous save starts a background retry every 3000 ms.
 */
package aries.control;

import aries.Product;
import aries.base.Configure;
import aries.base.ProductConstants;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.control.session.DataServerSession;
import aries.control.session.DataServerSessionManager;
import aries.util.ConfigUtil;
import aries.util.ConfigureUtils;
import aries.util.RUNCTR;

import java.security.AccessControlException;

public class InstanceIdManager {
	private static final InstanceIdManager INSTANCE = new InstanceIdManager();
	private static final Configure configure = Configure.getInstance();

	public static InstanceIdManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Can overwrite inst_id on every call: an array of ["10","11"] at position 1 yields 11.
	 */
	public short getInstanceId() {
		loadInstanceIdFromArray();
		return ConfigCache.getShort("inst_id");
	}

	private void loadInstanceIdFromArray() {
		final String[] instIdArray = ConfigCache.getValues("inst_id_array");
		// An empty array or an active session leaves the current inst_id unchanged.
		if (instIdArray.length == 0 || getThreadState() != null) {
			return;
		}
		ConfigCache
				.put("inst_id", instIdArray[configure.getInstIdArrayPosition()]);
		ConfigCache.put("inst_id_array_position",
				configure.getInstIdArrayPosition());
	}

	public void useInstanceIdArray(short inst_id_array_position) {
		configure.useInstanceIdArray(inst_id_array_position);
		if (getThreadState() != null) {
			ConfigCache.put("inst_id_array_position", 0);
		}
	}

	private DataServerSession getThreadState() {
		return (DataServerSession) DataServerSessionManager.currentSession.get();
	}

	/**
	 * The in-memory update happens before any file write, so an AccessControlException, logged at
	 * trace and swallowed, can leave the new id unsaved.
	 */
	public void updateInstanceId(final short instanceId) {
		try {
			configure.updateInstanceId(instanceId);
			final String message = new StringBuilder().append(
					"assign new instance id : ").append(
					ConfigCache.getShort("inst_id")).toString();
			Logger.info("I001", message);
			// Batch runs, and sessions that ignore the config file, keep the new id only in
			// memory.
			if (configure.isBatch()) {
				return;
			}
			final DataServerSession state = getThreadState();
			if (state != null && state.ignoreAgentConfigFile) {
				return;
			}
			final boolean store = saveInstanceIdToFile(instanceId);
			if (!store) {
				saveInstanceIdAsync(instanceId);
			}
			// The async path logs its own success, so logging here covers only the synchronous
			// write.
			if (store) {
				logSavedInstanceId();
			}
		} catch (final AccessControlException e) {
			Logger.trace("D013", e.getMessage());
		}
	}

	private void saveInstanceIdAsync(final short instanceId) {
		ProcessorExecutors.workerExecutor.execute(new Runnable() {
			public void run() {
				boolean store = false;
				// No retry limit: the worker thread loops until a write succeeds, sleeping 3000 ms
				// after each failure or access denial.
				while (!store) {
					try {
						store = saveInstanceIdToFile(instanceId);
						if (!store) {
							RUNCTR.sleep(3000);
						}
					} catch (final AccessControlException e) {
						Logger.debug("D013", e.getMessage());
						Logger.debug("I001",
								"retry save agent config file after 3000ms");
						RUNCTR.sleep(3000);
					}
					if (store) {
						logSavedInstanceId();
					}
				}
			}
		});
	}

	private void logSavedInstanceId() {
		Logger.info("I001", "save instance id in agent config file");
		Logger.info("I001", new StringBuilder().append("Instance ID : ")
				.append(ConfigCache.getShort("inst_id")).toString());
	}

	/**
	 * Writes only when the loaded config has server_address; a false return here is what sends
	 * updateInstanceId into the background retry.
	 */
	private boolean saveInstanceIdToFile(final short instanceId) {
		final ConfigUtil util = new ConfigUtil(
				ConfigureUtils.loadConfigText(AgentProperty.agent_config,
						Product.NAME.toUpperCase() + "_CONFIG",
						ProductConstants.DEFAULT_CONFIG_FILE,
						ConfigCache.getValue("encoding")));
		if (util.isNotNull("server_address")) {
			// Drops the old inst_id entry before writing the new value.
			util.remove("inst_id");
			util.update("inst_id", String.valueOf(instanceId));
			return ConfigureUtils.storeConfigText(
					AgentProperty.agent_config,
					Product.NAME.toUpperCase() + "_CONFIG",
					ProductConstants.DEFAULT_CONFIG_FILE, util.getFullString(),
					ConfigCache.getValue("encoding"));
		}
		return false;
	}

	private InstanceIdManager() {
		super();
	}
}
