package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Whether a word list is seen by everyone or by its owner only.
 */
@XmlEnum
public enum WordListType {
    PUBLIC,
    PRIVATE
}
