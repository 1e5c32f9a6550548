/*
 * ObjectListener specialised to raw ResultSet rows, as Query.execute delivers them.
 */
package com.melrotia.dbms.query;

import java.sql.ResultSet;

public interface ResultSetListener extends ObjectListener<ResultSet> {}
