/*
 * Converts a TMAP of names to LONGS into a ResourceKey array, skipping the "java.version" entry.
 * The values at indexes 0, 1 and 2 go to the ResourceKey constructor in that order, so the casts
 * and get calls need every other entry to be a LONGS with at least three values. The result is
 * sorted by ResourceKey's natural ordering.
 */
package aries.control.stats;

import aries.control.resource.ResourceKey;
import aries.lang.LONGS;
import aries.lang.TMAP;
import aries.util.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class StatsCollector {

    /**
     * It is exposed as a Function, so callers pass and receive plain Objects and must cast.
     */
    public static final Function statsFunction = new Function() {
        public ResourceKey[] toStatsArray(final TMAP stats) {
            final List keys = new ArrayList();
            for (final Enumeration e = stats.keys(); e.hasMoreElements();) {
                final String baseName = (String) e.nextElement();
                if (baseName.equals("java.version")) continue;
                final LONGS values = (LONGS) stats.get(baseName);
                keys.add(new ResourceKey(baseName, values.get(0), values.get(1), values.get(2)));
            }
            Collections.sort(keys);
            return (ResourceKey[]) keys.toArray(new ResourceKey[0]);
        }

        @Override
        public Object get(final Object obj) {
            return toStatsArray((TMAP) obj);
        }
    };

}
