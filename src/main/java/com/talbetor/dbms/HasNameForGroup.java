/*
 * Marks a named object whose name must be unique within its user group.
 */
package com.talbetor.dbms;

import com.melrotia.polydsl.util.HasName;

public interface HasNameForGroup extends HasName {
    public long getUserGroupId();
}
