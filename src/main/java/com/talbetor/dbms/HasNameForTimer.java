/*
 * Marks a named object whose name must be unique per timer.
 */
package com.talbetor.dbms;

import com.melrotia.polydsl.util.HasName;

public interface HasNameForTimer extends HasName {
    public long getTimerRef();
}
