/*
 * Picks a deploy tracer from the class of the intercepted call's receiver, and holds the helpers
 * that tracers share. Those helpers sort paths by extension, read their bytes and send each one as
 * a DeployResource tied to a DeployEvent's key. The type code from detectResourceType decides two
 * things: in readEntryBytes or readFileBytes, whether the content is read; in toResourceText,
 * whether the resource is sent at all. The trace cache is saved and loaded through SerializeUtil,
 * at the path held in the deploy_trace_cache_file setting.
 */
package aries.control.deploy.trace;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.util.SerializeUtil;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;
import aries.nio.ThreadUtil;
import aries.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeployTracer2 {

	private DeployTracer2() {
	}

	/**
	 * createTracerFor never returns null, so callers always get a tracer back. When prepare
	 * rejects the context, that tracer is an InfoNeededTracer.
	 */
	public static DeployTracer createTracer(DeployContext ctx) {
		ServerType srv = detectServerType(ctx.parameter);
		DeployTracer ret = createTracerFor(srv);
		if (ret.prepare(ctx)) {
			Logger.debug("I018", "Ready to trace deploy(" + srv + ")");
			return ret;
		} else {
			return new InfoNeededTracer();
		}
	}

	static DeployTracer createTracerFor(ServerType srv) {
		DeployTracer ret;
		switch (srv) {
		case TOMCAT56:
			ret = new DeploymentTimeTracer();
			break;
		case TOMCAT78:
			ret = new FileTracer();
			break;
		case JEUS:
			ret = new JeusDeployTracer();
			break;
		case WEBLOGIC:
			ret = new ApplicationRootFileTracer();
			break;
		case WEBSPHERE85:
			ret = new WebSphereTracer();
			break;
		default:
			ret = new UnsupportedEnvTracer();
			break;
		}
		return ret;
	}

	/**
	 * Servers other than Tomcat are matched only by the exact class name of the receiver, so a
	 * subclass or any other class gives NOT_SUPPORTED.
	 */
	private static ServerType detectServerType(Parameter on) {
		String thisCls = on.getThis().getClass().getName();
		if (thisCls.equals("org.apache.catalina.startup.HostConfig")) {
			// Tomcat 7/8 passes a ContextName argument, Tomcat 5/6 does not
			Object[] ps = on.getValues();
			for (Object p : ps) {
				if (p != null) {
					String cls = p.getClass().getName();
					if (cls.equals("org.apache.catalina.util.ContextName")) {
						return ServerType.TOMCAT78;
					}
				}
			}
			return ServerType.TOMCAT56;
		}
		if (thisCls.equals("jeus.deploy.deployer.DeploymentAdministrator")) {
			return ServerType.JEUS;
		}
		if (thisCls.equals("weblogic.application.internal.BaseDeployment")
				|| thisCls.equals("weblogic.application.internal.EarDeployment")
				|| thisCls.equals("weblogic.ejb.container.deployer.EJBDeployment")
				|| thisCls.equals("weblogic.servlet.internal.WarDeployment")) {
			return ServerType.WEBLOGIC;
		}
		if (thisCls.equals("com.ibm.ws.runtime.component.ApplicationMgrImpl")) {
			return ServerType.WEBSPHERE85;
		}
		return ServerType.NOT_SUPPORTED;
	}

	/**
	 * The event is sent before any of its resources; a null zip sends the event alone.
	 */
	static void traceArchive(DeployEvent evt, ZipFile file) {
		if (evt != null) {
			DeployEventSender.getInstance().sendEvent(evt);
		}
		if (file != null) {
			traceEntries(evt, file);
		}
	}

	private static void traceEntries(DeployEvent evt, ZipFile file) {
		Enumeration en = file.entries();
		int entryCount = 0;
		while (en.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) en.nextElement();
			byte type = detectResourceType(entry.getName());
			byte[] binRes = readEntryBytesSafe(file, entry);
			// pause briefly every 10 entries to limit load
			if (entryCount++ % 10 == 0) {
				// The counter is tested before it is incremented, so the sleep falls on entries 0,
				// 10, 20 and so on, including the very first entry.
				ThreadUtil.sleep(100L);
			}
			emitResource(evt, entry.getName(), entry.getTime(), entry.getSize(), type, binRes);
		}
	}

	/**
	 * A null text means the resource is dropped: type 20, or any code that toResourceText does not
	 * list. Class files (type 1) are sent with empty text and carry their raw bytes in a separate
	 * field.
	 */
	static void emitResource(DeployEvent evt, String path, long lastModified, long size, byte type, byte[] binRes) {
		String resSrc = toResourceText(type, binRes);
		if (resSrc != null) {
			DeployResource res = new DeployResource(evt.key, path, resSrc, lastModified, type, size);
			if (type == 1) {
				res.binaryResourceTypeOfClassOrNull = binRes;
			}
			DeployEventSender.getInstance().sendResource(res);
		}
	}

	/**
	 * A read failure turns into an empty array, so the entry is still sent if its type has a text
	 * form.
	 */
	private static byte[] readEntryBytesSafe(ZipFile file, ZipEntry entry) {
		try {
			return readEntryBytes(file, entry);
		} catch (IOException ex) {
			Logger.debug("D010", ex);
			return new byte[0];
		}
	}

	/**
	 * The type is worked out again from the entry name, the same way the caller does it. For
	 * example, "a/B.class" gives 1 and its content is read, "x.txt" gives 20 and returns null, and
	 * "lib/c.jar" gives 3 and returns an empty array.
	 */
	private static byte[] readEntryBytes(ZipFile file, ZipEntry entry) throws IOException {
		byte type = detectResourceType(entry.getName());
		if (isContentType(type)) {
			return FileUtil.readAll(file.getInputStream(entry));
		} else if (type == 20) {
			return null;
		} else {
			return new byte[0];
		}
	}

	/**
	 * The content types are class, jsp, xml, js and java (1, 4, 5, 7, 9); jar and war archives are
	 * never read.
	 */
	private static boolean isContentType(byte type) {
		switch (type) {
		case 1:
		case 4:
		case 5:
		case 7:
		case 9:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Makes the same choices as readEntryBytes, but for a file on disk. A content file that does
	 * not exist gives an empty array, while a read failure gives null.
	 */
	public static byte[] readFileBytes(String path, byte type) {
		File file = new File(path);
		if (isContentType(type) && file.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				return FileUtil.readAll(inputStream);
			} catch (IOException ex) {
				Logger.debug("D010", ex);
				return null;
			} finally {
				FileUtil.close(inputStream);
			}
		} else if (type == 20) {
			return null;
		} else {
			return new byte[0];
		}
	}

	/**
	 * The path is checked against the local file system first, so 6 is returned only for a path
	 * that exists here as a directory; a relative zip entry name is resolved against the working
	 * directory. After that, extensions are matched case-sensitively and anything unmatched gives
	 * 20.
	 */
	public static byte detectResourceType(String path) {
		File f = new File(path);
		if (f.isDirectory()) {
			// directory
			return 6;
		}
		if (path.endsWith(".class")) {
			return 1;
		} else if (path.endsWith(".jsp")) {
			return 4;
		} else if (path.endsWith(".js")) {
			return 7;
		} else if (path.endsWith(".xml")) {
			return 5;
		} else if (path.endsWith(".jar")) {
			return 3;
		} else if (path.endsWith(".war")) {
			return 8;
		} else if (path.endsWith(".java")) {
			return 9;
		}
		return 20;

	}

	/**
	 * Class files give empty text. Directories and the other listed types give their bytes decoded
	 * with the platform default charset; jar and war files come in as empty arrays and so give
	 * empty text. Every other code returns null.
	 */
	public static String toResourceText(byte type, byte[] binRes) {
		switch (type) {
		case 1:
			return "";
		case 3:
		case 9:
		case 7:
		case 8:
		case 5:
		case 4:
			return new String(binRes);
		case 6:
			return new String(binRes);
		default:
			return null;
		}

	}

	/**
	 * Passes a new synchronized HashMap to SerializeUtil as the default argument, together with
	 * the configured cache path.
	 */
	@SuppressWarnings("unchecked")
	static Map loadTraceCache() {
		return (Map) SerializeUtil.loadObject(ConfigCache.getValue("deploy_trace_cache_file"),
				Collections.synchronizedMap(new HashMap()));
	}

	static void saveTraceCache(Map m) {
		SerializeUtil.saveObject(ConfigCache.getValue("deploy_trace_cache_file"), m);
	}
}
