package com.melrotia.util;

/**
 * HTML tags for text that is written out as a page.
 */
public class Tag {
    public static final String br = "<br>";
}
