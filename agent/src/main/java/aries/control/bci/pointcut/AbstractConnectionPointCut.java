package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.filter.ConnectionFilter;
import aries.control.pointcut.ClassPointCutMap;

/**
 * JDBC connection point cuts: the classes and methods that get a connection ("db_connection_get"),
 * close it ("db_connection_close") and the connection classes whose instances are counted
 * ("db_connection_count"). The agent's own JWP wrappers are never woven.
 */
public abstract class AbstractConnectionPointCut extends AbstractPointCut {
	protected ClassPointCutMap getConnectionPointCuts = new ClassPointCutMap();
	protected ClassPointCutMap closeConnectionPointCuts = new ClassPointCutMap();
	protected ClassPointCutMap connectionCuts = new ClassPointCutMap();

	protected AbstractConnectionPointCut() {
		pointCutFilter = new ConnectionFilter(this);
	}

	public void refresh() {
		getConnectionPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("db_connection_get"));
		closeConnectionPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("db_connection_close"));
		connectionCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("db_connection_count"));
		filter().refresh();
	}

	public ClassPointCutMap getConnectionGet() {
		return getConnectionPointCuts;
	}

	public ClassPointCutMap getConnectionClose() {
		return closeConnectionPointCuts;
	}

	public ClassPointCutMap getConnectionCount() {
		return connectionCuts;
	}

	protected boolean isConnectionClass(String className) {
		return connectionCuts.containsClass(className);
	}

	protected boolean isIgnoredClass(String className) {
		return className.endsWith("JWP");
	}
}
