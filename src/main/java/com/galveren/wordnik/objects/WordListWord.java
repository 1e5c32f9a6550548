/*
 * One entry of a word list; WordsStatement prints each entry's wordstring on its own line.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One word of a word list.
 */
@XmlRootElement
public class WordListWord {
    private String wordstring;

    public String getWordstring() {
        return this.wordstring;
    }

    public void setWordstring(final String wordstring) {
        this.wordstring = wordstring;
    }
}
