package com.melrotia.dbms.tx;

/**
 * Work to run once, such as a transaction's cleanup after it completes.
 */
public interface Command {
    public void execute();
}
