/*
 * Holds one definition read from the server's XML by JAXB: its text and optional Notes and Labels
 * wrappers. notes and labels stay null when the response has none, while the list inside a present
 * wrapper starts empty.
 */
package com.galveren.wordnik.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One definition of a word, with its optional notes and labels.
 */
@XmlRootElement
public class Definition {
    private String text;
    private Notes notes;
    private Labels labels;

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public Notes getNotes() {
        return this.notes;
    }

    public void setNotes(final Notes notes) {
        this.notes = notes;
    }

    public Labels getLabels() {
        return this.labels;
    }

    public void setLabels(final Labels labels) {
        this.labels = labels;
    }

    /**
     * A wrapper, so each note sits inside a notes element; getNote returns an empty list, not
     * null, until setNote replaces it.
     */
    public static class Notes {
        private List<Note> note = new ArrayList<Note>();

        public List<Note> getNote() {
            return this.note;
        }

        public void setNote(final List<Note> note) {
            this.note = note;
        }
    }

    /**
     * A wrapper, so each label sits inside a labels element; the list starts empty rather than
     * null.
     */
    public static class Labels {
        private List<Label> label = new ArrayList<Label>();

        public List<Label> getLabel() {
            return this.label;
        }

        public void setLabel(final List<Label> label) {
            this.label = label;
        }
    }
}
