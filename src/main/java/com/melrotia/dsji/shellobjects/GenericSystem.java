/*
 * Gives scripts clock and sleep helpers; the sleeps go to Utils, and the random variants pass true
 * with a maximum and return the long that Utils reports.
 */
package com.melrotia.dsji.shellobjects;

import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.Date;

public class GenericSystem {
    @Hidden
    public GenericSystem() {
    }

    public Date now() { return new Date(System.currentTimeMillis()); }

    public Long currentTimeMillis() { return System.currentTimeMillis(); }

    public void sleepSecs(final int secs) { Utils.secondsOfSleep(secs); }

    public long randomSleepSecs(final int maxSecs) { return Utils.secondsOfSleep(true, maxSecs); }

    public void sleepMillis(final long millis) { Utils.millisOfSleep(millis); }

    public long randomSleepMillis(final long maxMillis) { return Utils.millisOfSleep(true, maxMillis); }

    @Override
    public String toString() { return "System"; }
}
