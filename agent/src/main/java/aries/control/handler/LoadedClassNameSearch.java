/*
 * Collects loaded class names for ClassScanner, which filters them by the search type, directory
 * or file name and count limit decoded from the request's TMAP body.
 */
package aries.control.handler;

import aries.base.JavaAgent;
import aries.control.util.ClassScanner;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.util.StrictMap;

import java.util.SortedSet;
import java.util.TreeSet;

public class LoadedClassNameSearch {

    public static TMAP searchClassNames(CommandRequest cmd) {
        TMAP searchCondition = (TMAP) TypeUtil.next(cmd.body, 0);

        byte searchType = StrictMap.getByte(searchCondition, "searchType");
        String directoryOrFileName = StrictMap.getString(searchCondition, "directoryOrFileName");
        int countLimit = StrictMap.getInt(searchCondition, "countLimit");


        return ClassScanner.scanClasses(getLoadedClassNames(), searchType, directoryOrFileName, countLimit);
    }

    private static SortedSet getLoadedClassNames() {
        SortedSet ret = new TreeSet();
        Class[] classes = JavaAgent.getAllLoadedClasses();
        for (Class c : classes) {
            // Array classes, whose names start with "[", are skipped; the TreeSet sorts the names
            // and merges duplicates from different loaders.
            if (!c.getName().startsWith("["))
                ret.add(c.getName());
        }
        return ret;
    }

}
