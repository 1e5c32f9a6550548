/*
 * Describes one word list as the server returns it: name, description, visibility type, permalink
 * id and creation time, read by JAXB. createdAt is an XMLGregorianCalendar, the type JAXB uses for
 * an XML date-time, so callers convert it before they format it.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A user's word list. The server names it by its permalink id and stamps when it was created.
 */
@XmlRootElement
public class WordList {
    private String name;
    private String description;
    /**
     * Mapped to a WordListType constant by its name, PUBLIC or PRIVATE.
     */
    private WordListType type;
    private String permalinkId;
    private XMLGregorianCalendar createdAt;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public WordListType getType() {
        return this.type;
    }

    public void setType(final WordListType type) {
        this.type = type;
    }

    public String getPermalinkId() {
        return this.permalinkId;
    }

    public void setPermalinkId(final String permalinkId) {
        this.permalinkId = permalinkId;
    }

    public XMLGregorianCalendar getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(final XMLGregorianCalendar createdAt) {
        this.createdAt = createdAt;
    }
}
