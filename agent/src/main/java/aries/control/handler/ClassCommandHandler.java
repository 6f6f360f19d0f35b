/*
 * Serves command group 160 by routing sub-keys to three helper objects and two local lookups.
 * Sub-key 10 goes to the FileTraceDump, sub-keys 20 to 23 and 25 to the SocketTraceHandler, and 30
 * to 36 to the CollectionTraceHandler. These helpers are created once in the constructor and
 * reused across requests. Sub-key 70 returns a loaded class's bytecode, 80 the skipped-directory
 * list, and unknown sub-keys throw NotAvailableCommandException.
 */
package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.JavaAgent;
import aries.control.dirmodification.DirectoryModificationProcessor;
import aries.control.handler.socket.CollectionTraceHandler;
import aries.control.handler.socket.FileTraceDump;
import aries.control.handler.socket.SocketTraceHandler;
import aries.control.pointcut.PointCutUtil;
import aries.lang.LONG_STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

import java.util.Iterator;
import java.util.List;

public class ClassCommandHandler implements IRequestHandler {

    /**
     * Serves sub-key 10 through dumpFiles; the next two fields serve the 20s and 30s sub-key
     * ranges.
     */
    private final FileTraceDump classBytecodeCommands;

    private final SocketTraceHandler classLoaderCommands;

    private final CollectionTraceHandler classCommands;

    public ClassCommandHandler() {
        classBytecodeCommands = new FileTraceDump();
        classLoaderCommands = new SocketTraceHandler();
        classCommands = new CollectionTraceHandler();
    }

    public short getKey() {
        return 160;
    }

    public byte[] process(CommandRequest cmd) throws NotAvailableCommandException {
        switch (cmd.level2Key) {
            case 10:
                return classBytecodeCommands.dumpFiles(cmd.body);
            case 80:
                return listClassNames();
            case 70:
                return findClassBytecode(cmd.body);
            case 30:
                return classCommands.dumpCollections(cmd.body);
            case 31:
                return classCommands.dumpCollectionByKey(cmd.body);
            case 32:
                return classCommands.markNewStacks(cmd.body);
            case 33:
                return classCommands.enableNewStacks();
            case 34:
                return classCommands.disableNewStacks();
            case 35:
                return classCommands.saveThresholds(cmd.body);
            case 36:
                return classCommands.applyThresholds(cmd.body);
            case 25:
                return classLoaderCommands.startStackTrace();
            case 22:
                return classLoaderCommands.enableNewStack(cmd.body);
            case 23:
                return classLoaderCommands.stopStackTrace();
            case 20:
                return classLoaderCommands.buildSocketTable();
            case 21:
                return classLoaderCommands.queryByKey(cmd.body);
            default:
                throw new NotAvailableCommandException();
        }
    }

    /**
     * Get class bytecode
     *
     * @param params class name
     * @return class bytecode
     */
    private byte[] findClassBytecode(byte[] params) {
        // The body's clazz entry names the class. A missing name, or a class JavaAgent cannot
        // find, gives a null reply rather than an error.
        String className = ((TMAP) TypeUtil.next(params, 0)).stringValue("clazz");
        if (className == null)
            return null;
        Class loadedClass = JavaAgent.findClass(className);
        return loadedClass != null ? PointCutUtil.getByteCode(loadedClass) : null;
    }

    /**
     * create skipped directory name list
     *
     * @return skipped directory name list
     */
    private byte[] listClassNames() {
        // The reply lists DirectoryModificationProcessor's skipped directories as strings.
        TLIST list = new TLIST();
        List skippedDirectories = DirectoryModificationProcessor.INSTANCE.getSkippedDirectories();
        // The empty-bodied loop does its work in the update clause, wrapping each directory string
        // in a LONG_STRING; an empty list yields an empty TLIST.
        for (Iterator iterator = skippedDirectories.iterator(); iterator.hasNext(); list.add(new LONG_STRING((String) iterator.next())))
            ;
        return list.toBytes();
    }

}
