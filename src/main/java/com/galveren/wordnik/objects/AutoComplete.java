package com.galveren.wordnik.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Completions of a word: the matches returned, how many more there are, and each match.
 */
@XmlRootElement
public class AutoComplete {
    private int matches;
    private int more;
    private List<Match> match = new ArrayList<Match>();

    public int getMatches() {
        return this.matches;
    }

    public void setMatches(final int matches) {
        this.matches = matches;
    }

    public int getMore() {
        return this.more;
    }

    public void setMore(final int more) {
        this.more = more;
    }

    public List<Match> getMatch() {
        return this.match;
    }

    public void setMatch(final List<Match> match) {
        this.match = match;
    }
}
