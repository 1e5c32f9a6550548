/*
 * Contract for enums stored by the int that getValue returns.
 */
package com.melrotia.dbms.query;

public interface PersistableEnum {
    public int getValue();
}
