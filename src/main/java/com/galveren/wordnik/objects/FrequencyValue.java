/*
 * One year's usage count within a FrequencySummary. count is a long, so totals beyond the int
 * range still fit.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * How often a word was used in one year.
 */
@XmlRootElement
public class FrequencyValue {
    private int year;
    private long count;

    public int getYear() {
        return this.year;
    }

    public void setYear(final int year) {
        this.year = year;
    }

    public long getCount() {
        return this.count;
    }

    public void setCount(final long count) {
        this.count = count;
    }
}
