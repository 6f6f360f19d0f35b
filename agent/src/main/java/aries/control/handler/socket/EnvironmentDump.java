/*
 * Builds a three-column table of the process environment from system properties (tagged "java"),
 * environment variables (tagged "system") and one working-directory row (tagged "etc"), then
 * returns it serialized.
 */
package aries.control.handler.socket;

import aries.base.log.Logger;
import aries.core.field.EnvFields;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;
import aries.lang.util.TypeConverter;

import java.io.File;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EnvironmentDump {
    public byte[] dumpEnvironment() {
        TABLE table  = TypeConverter.toTABLE(EnvFields.names);
        // An AccessControlException stops the remaining sections; rows added before it stay in the
        // result.
        try {
            addSystemProperties(table);
            addEnvVars(table);
            addWorkingDirectory(table);
        } catch (AccessControlException e) {
            Logger.trace("D013", e.getMessage());
        }
        return table.toBytes();
    }
    private void addSystemProperties(TABLE table) {
        final Properties properties = System.getProperties();
        Enumeration e = properties.keys();
         while(e.hasMoreElements()) {
            String name = (String) e.nextElement();
            int rowIndex = table.addRow();
            table.set(rowIndex, 0, new TINY_STRING(name));
            table.set(rowIndex, 1, new TINY_STRING("java"));
            table.set(rowIndex, 2, TypeConverter.toSTRING(System.getProperty(name)));
         }
    }
    private void addEnvVars(TABLE table) {
        Map<String, String> env = System.getenv();
        Set<String> envSet = env.keySet();
        Iterator<String> names = envSet.iterator();
        while(names.hasNext()) {
            String name = (String) names.next();
            int rowIndex = table.addRow();
            table.set(rowIndex, 0, new TINY_STRING(name));
            table.set(rowIndex, 1, new TINY_STRING("system"));
            table.set(rowIndex, 2, TypeConverter.toSTRING((String)env.get(name)));
        }
    }
    /**
     * Resolves a relative dummy file name against the working directory, then cuts the path at the
     * last File.pathSeparator or, failing that, before the dummy name. Example: "/opt/app/x.probe"
     * with no ':' gives "/opt/app/".
     */
    private void addWorkingDirectory(TABLE table) {
        String workDirName = new File("x.probe").getAbsolutePath();
        int inx = workDirName.lastIndexOf(File.pathSeparator);
        if (inx > -1) {
            workDirName = workDirName.substring(0, inx);
        } else if ((inx = workDirName.lastIndexOf("x.probe")) > -1) {
            workDirName = workDirName.substring(0, inx);
        }
        int rowIndex = table.addRow();
        table.set(rowIndex, 0, new TINY_STRING("process.current.directory"));
        table.set(rowIndex, 1, new TINY_STRING("etc"));
        table.set(rowIndex, 2, TypeConverter.toSTRING(workDirName));
    }
}
