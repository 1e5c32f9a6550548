/*
 * Maps each result column, by its lowercased label, to a FieldAttrib in the result class's schema
 * and to that field's dotted path, split into segments. It is built once per ObjectQuery run. The
 * arrays are indexed from zero, so JDBC column i+1 sits at index i. Unmapped columns hold null
 * only when the query ignores missing fields; otherwise construction fails.
 */
package com.melrotia.dbms.query;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public final class QueryMetaData {

	private final ClassSchema  classSchema;
	private final FieldAttrib[] fieldAttribs;
	private final String[][]    fieldPaths;

	public static QueryMetaData newQueryMetaData(final ObjectQuery query, final PreparedStatement ps) throws SQLException {
		return new QueryMetaData(query, ps);
	}

	private QueryMetaData(final ObjectQuery query, final PreparedStatement ps) throws SQLException {
		this.classSchema = ClassSchema.getClassSchema(query.getResultClass(), true);

		final ResultSetMetaData metaData = ps.getMetaData();
		final int               columnCount  = metaData.getColumnCount();
		this.fieldAttribs = new FieldAttrib[columnCount];
		this.fieldPaths = new String[columnCount][];
		for (int i = 0; i < columnCount; i++) {
			final ClassSchema classSchema  = this.getClassSchema();
			// The label is used, not the column name, so an alias in the SELECT decides the match;
			// it is lowercased before the lookup.
			final String               lowerColName = metaData.getColumnLabel(i + 1).toLowerCase();
			final AttribAndParent      fieldAttrib  = classSchema.findFieldAttrib(lowerColName, null);
			if (fieldAttrib != null) {
				this.fieldAttribs[i] = fieldAttrib.getFieldAttrib();
			}
			else {
				this.fieldAttribs[i] = null;
			}

			if (this.fieldAttribs[i] == null) {
				if (!query.getIgnoreMissingSelectFields()) {
					throw new SQLException("Class " + this.getClassSchema().getName() +
					                       " does not have mapping for column " + lowerColName);

				}
				this.fieldPaths[i] = null;
			}
			else {
				final String path = this.getClassSchema().getFieldPath("this", lowerColName);
				// The path is split on dots, so a path such as "this.a.b" becomes three segments:
				// "this", "a" and "b".
				this.fieldPaths[i] = path.split("\\.");
			}
		}
	}

	public int getAttribCount() {
		return this.fieldAttribs.length;
	}

	public final ClassSchema getClassSchema() {
		return this.classSchema;
	}

	public boolean ignoreColumn(final int pos) {
		return this.getFieldAttrib(pos) == null;
	}

	public FieldAttrib getFieldAttrib(int pos) {
		return this.fieldAttribs[pos];
	}

	public String[] getFieldPath(int pos) {
		return this.fieldPaths[pos];
	}

	/**
	 * Throws NullPointerException for an ignored column, so call ignoreColumn first.
	 */
	public Field getField(final int pos) {
		return this.getFieldAttrib(pos).getField();
	}

}
