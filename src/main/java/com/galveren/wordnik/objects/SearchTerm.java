/*
 * One word a search returned and its corpus count, read by JAXB through the getters and setters.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One word a search found and its corpus count.
 */
@XmlRootElement
public class SearchTerm {
    private String wordstring;
    private long count;

    public String getWordstring() {
        return this.wordstring;
    }

    public void setWordstring(final String wordstring) {
        this.wordstring = wordstring;
    }

    public long getCount() {
        return this.count;
    }

    public void setCount(final long count) {
        this.count = count;
    }
}
