/*
 * Holds a word's per-year usage counts as FrequencyValue entries. The list starts empty, so a
 * summary with no years gives an empty list rather than null.
 */
package com.galveren.wordnik.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * How often a word was used, year by year.
 */
@XmlRootElement
public class FrequencySummary {
    private List<FrequencyValue> frequency = new ArrayList<FrequencyValue>();

    public List<FrequencyValue> getFrequency() {
        return this.frequency;
    }

    public void setFrequency(final List<FrequencyValue> frequency) {
        this.frequency = frequency;
    }
}
