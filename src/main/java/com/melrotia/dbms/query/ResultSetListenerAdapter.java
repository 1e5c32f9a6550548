/*
 * A ResultSetListener whose callbacks do nothing; IntegerList and StringList, for example,
 * override only onEachRow, and it is Serializable.
 */
package com.melrotia.dbms.query;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ResultSetListenerAdapter implements ResultSetListener, Serializable {

	private static final long serialVersionUID = 2127120774755052171L;

	public void onQueryInit() {}

	public void onEachRow(final ResultSet val) throws SQLException {}

	public void onQueryCompletion() {}
}
