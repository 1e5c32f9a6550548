/*
 * Management interface for starting and stopping a shell and checking whether it runs, marked as
 * an MXBean for JMX.
 */
package com.melrotia.polydsl.shell;

import javax.management.MXBean;

@MXBean
public interface DslShellMXBean {
    boolean start();

    boolean stop();

    boolean isRunning();
}
