/*
 * Pairs a FieldAttrib with the object that holds its field. A column found inside an embedded
 * object is then read or written on that object instead of the top-level one.
 */
package com.melrotia.dbms.query;

public final class AttribAndParent {
    private final FieldAttrib fieldAttrib;
    private Object parentObject = null;

    public AttribAndParent(final FieldAttrib fieldAttrib) {
        this.fieldAttrib = fieldAttrib;
    }

    public FieldAttrib getFieldAttrib() {
        return this.fieldAttrib;
    }

    public void setParentObject(final Object obj) {
        this.parentObject = obj;
    }

    public Object getParentObject() {
        return this.parentObject;
    }
}
