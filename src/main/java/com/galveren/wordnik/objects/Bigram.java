/*
 * Holds the two words of a phrase result, gram1 and gram2, read from the server's XML by JAXB
 * through the getters and setters.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A phrase: two words seen together.
 */
@XmlRootElement
public class Bigram {
    private String gram1;
    private String gram2;

    public String getGram1() {
        return this.gram1;
    }

    public void setGram1(final String gram1) {
        this.gram1 = gram1;
    }

    public String getGram2() {
        return this.gram2;
    }

    public void setGram2(final String gram2) {
        this.gram2 = gram2;
    }
}
