/*
 * An ObjectListener whose callbacks do nothing, so subclasses override only the ones they need,
 * such as onEachRow.
 */
package com.melrotia.dbms.query;

import java.io.Serializable;
import java.sql.SQLException;

public abstract class ObjectListenerAdapter<T> implements ObjectListener<T>, Serializable {

    private static final long serialVersionUID = -355420231353410598L;

    public void onQueryInit() {}

    public void onEachRow(final T val) throws SQLException {}

    public void onQueryCompletion() {}

}
