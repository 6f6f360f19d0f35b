package com.aries.view.component;

/**
 * Per-text tally of call count, total time, method time, an auto flag and an API string, with
 * per-call averages derived from the totals.
 */
public interface ServerTimeComponent {

    double getAverage();

    double getAverageMethod();

    int getCount();

    void setCount(int count);

    String getText();

    int getTotalTime();

    void setTotalTime(int totalTime);

    int getMethodTime();

    void setMethodTime(int methodTime);

    boolean isAuto();

    void setAuto(boolean auto);

    String getApi();

    void setApi(String api);

    byte getProfileType();
}
