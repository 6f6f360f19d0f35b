package aries.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The days (yyyyMMdd, local time) a search over a time range reads. */
public class DbSearchUtil {

    private static final long DAY = 86400000L;

    private DbSearchUtil() {
    }

    /** Every day that holds a part of [startTime, endTime). */
    public static List<String> getDateStrings(long startTime, long endTime) {
        List<String> days = new ArrayList<String>();
        long last = DateUtil.getDayStart(Math.max(startTime, endTime - 1));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateUtil.getDayStart(startTime));
        while (c.getTimeInMillis() <= last) {
            days.add(DateUtil.getYYYYMMDD(c.getTimeInMillis()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * The days of the range in groups of at most rangeSize days; a group never splits an interval of whole days
     * (interval 0 stands for the whole duration), so a group holds at least one interval.
     */
    public static List<List<String>> getDividedDateStrings(long startTime, long endTime, long duration, long interval,
            int rangeSize) {
        long effectiveInterval = interval > 0 ? interval : duration;
        int intervalDays = (int) Math.max(1, (effectiveInterval + DAY - 1) / DAY);
        int groupSize = Math.max(intervalDays, rangeSize / intervalDays * intervalDays);
        List<String> days = getDateStrings(startTime, endTime);
        List<List<String>> groups = new ArrayList<List<String>>();
        for (int i = 0; i < days.size(); i += groupSize) {
            groups.add(new ArrayList<String>(days.subList(i, Math.min(days.size(), i + groupSize))));
        }
        return groups;
    }
}
