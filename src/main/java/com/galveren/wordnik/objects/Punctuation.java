/*
 * Holds four counts for a word, read by JAXB: how often each of three punctuation marks follows
 * it, and totalCount. The share of a mark is its count over totalCount.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * How often a word ends a sentence with each punctuation mark, out of its total uses.
 */
@XmlRootElement
public class Punctuation {
    private long exclamationPointCount;
    private long periodCount;
    private long questionMarkCount;
    /**
     * The divisor for shares: a periodCount of 30 with a totalCount of 120 gives 25%. A totalCount
     * of 0 leaves no share to compute.
     */
    private long totalCount;

    public long getExclamationPointCount() {
        return this.exclamationPointCount;
    }

    public void setExclamationPointCount(final long exclamationPointCount) {
        this.exclamationPointCount = exclamationPointCount;
    }

    public long getPeriodCount() {
        return this.periodCount;
    }

    public void setPeriodCount(final long periodCount) {
        this.periodCount = periodCount;
    }

    public long getQuestionMarkCount() {
        return this.questionMarkCount;
    }

    public void setQuestionMarkCount(final long questionMarkCount) {
        this.questionMarkCount = questionMarkCount;
    }

    public long getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(final long totalCount) {
        this.totalCount = totalCount;
    }
}
