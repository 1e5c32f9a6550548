package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A pronunciation of a word in the notation named by rawType.
 */
@XmlRootElement
public class Pronunciation {
    private String raw;
    private String rawType;

    public String getRaw() {
        return this.raw;
    }

    public void setRaw(final String raw) {
        this.raw = raw;
    }

    public String getRawType() {
        return this.rawType;
    }

    public void setRawType(final String rawType) {
        this.rawType = rawType;
    }
}
