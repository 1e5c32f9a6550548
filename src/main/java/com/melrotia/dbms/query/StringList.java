/*
 * Gathers column one of each row as a String, in row order; SQL NULL becomes a null entry. The
 * list is never cleared, so it grows across runs.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class StringList extends ResultSetListenerAdapter {

	private static final long serialVersionUID = 128381445569113731L;

	private final List<String> vals = Lists.newArrayList();

	public void onEachRow(final ResultSet rs) throws SQLException {
		this.vals.add(rs.getString(1));
	}

	public List<String> getValues() {
		return this.vals;
	}

}
