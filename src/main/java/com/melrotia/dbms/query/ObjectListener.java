/*
 * Row callbacks for a query: init once, then each row, then completion.
 */
package com.melrotia.dbms.query;

import java.sql.SQLException;

public interface ObjectListener<T> {

    public void onQueryInit();

    public void onEachRow(final T val) throws SQLException;

    public void onQueryCompletion();

}
