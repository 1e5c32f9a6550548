/*
 * Gathers column one of each row as an int, in row order; JDBC getInt gives 0 for SQL NULL. The
 * list is never cleared, so it grows across runs.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class IntegerList extends ResultSetListenerAdapter {

    private static final long serialVersionUID = 8384471383508047551L;

    private final List<Integer> vals = Lists.newArrayList();

    public void onEachRow(final ResultSet rs) throws SQLException {
        this.vals.add(rs.getInt(1));
    }

    public List<Integer> getValues() {
        return this.vals;
    }

}
