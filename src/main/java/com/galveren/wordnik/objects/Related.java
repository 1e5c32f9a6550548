/*
 * One group of related words: relType names the relation and the Wordstrings wrapper holds the
 * words. wordstrings stays null when the response has no words for the group.
 */
package com.galveren.wordnik.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The words related to a word in one way, named by relType.
 */
@XmlRootElement
public class Related {
    private String relType;
    private Wordstrings wordstrings;

    public String getRelType() {
        return this.relType;
    }

    public void setRelType(final String relType) {
        this.relType = relType;
    }

    public Wordstrings getWordstrings() {
        return this.wordstrings;
    }

    public void setWordstrings(final Wordstrings wordstrings) {
        this.wordstrings = wordstrings;
    }

    /**
     * A wrapper, so each word sits in its own wordstring element; the list starts empty rather
     * than null.
     */
    public static class Wordstrings {
        private List<String> wordstring = new ArrayList<String>();

        public List<String> getWordstring() {
            return this.wordstring;
        }

        public void setWordstring(final List<String> wordstring) {
            this.wordstring = wordstring;
        }
    }
}
