package com.melrotia.abob.common;

/**
 * Marks a request as a post: it is written and not answered, so the writer does not wait.
 */
public interface GenericPost {
}
