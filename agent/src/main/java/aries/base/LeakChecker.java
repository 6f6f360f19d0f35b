/*
 * Gives up to ten id strings small integer slots and reports which slots have positive counts.
 * intern matches ids by hashCode alone, so two ids with the same hash share the first one's slot.
 */
package aries.base;

public class LeakChecker {
    private static int count = 0;
    private static String[] ids = new String[10];
    private static int[] idHashes = new int[10];

    public static synchronized int intern(String id) {
        // Returns -1 for a null id, and also for any id once all ten slots are taken, even one
        // already interned.
        if (id == null || count >= ids.length) {
        	return -1;
        }
        int hash = id.hashCode();
        for (int i = 0; i < count; ++i) {
            if (hash == idHashes[i]) {
                return i;
            }
        }
        ids[count] = id;
        idHashes[count] = hash;
        // Returns the new slot index and then advances count, so slots are handed out as 0, 1, 2
        // and so on.
        return count++;
    }

    public static String check(int[] countOfId) {
        if (countOfId == null) {
        	return null;
        }
        boolean empty = true;
        StringBuilder sb = new StringBuilder();
        try {
            // Stops at whichever is shorter, the count array or the number of interned ids, so
            // extra entries in countOfId are ignored.
            for (int i = 0; i < countOfId.length && i < count; ++i) {
                if (countOfId[i] > 0) {
                    if (empty) {
                    	sb.append(' ');
                        empty = false;
                    }
                    sb.append(ids[i]).append('=').append(countOfId[i]);
                }
            }
            // Returns null when no slot has a positive count. Otherwise the result is "leak "
            // followed by the id=count entries.
            if (empty) {
            	return null;
            }
        } catch (Exception e) {
            return null;
        }
        return "leak " + sb.toString();
    }
}
