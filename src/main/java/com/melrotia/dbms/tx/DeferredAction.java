package com.melrotia.dbms.tx;

import com.melrotia.dbms.session.Session;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * One named step of a DeferredTransaction, run in the transaction's session. Its start and end are
 * marked around each run for the transaction's history.
 */
public abstract class DeferredAction
        implements Serializable {
    private static final long serialVersionUID = -4377095521436521879L;

    private final String name;
    private long start = 0L;
    private long end = 0L;

    protected DeferredAction(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void markStart() {
        this.start = Utils.NOW().getTime();
    }

    public void markEnd() {
        this.end = Utils.NOW().getTime();
    }

    public long getDuration() {
        return this.end - this.start;
    }

    public abstract void execute(Session session)
            throws SQLException;
}
