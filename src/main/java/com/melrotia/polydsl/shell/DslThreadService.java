/*
 * Keeps a service thread alive until shutdown is requested, then stops the Guava Services and
 * shell MBeans it was given. run blocks on a one-count latch, and triggerShutdown releases it.
 * Guava's AbstractExecutionThreadService then calls shutDown, which stops each service and MBean
 * that is still running and empties both lists. The remaining fields are settings held here for
 * subclasses, with plain accessors.
 */
package com.melrotia.polydsl.shell;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.google.common.util.concurrent.Service;
import com.melrotia.util.args.CommandLineOptionsWithProperties;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DslThreadService
        extends AbstractExecutionThreadService
{
    private static final Log logger = LogFactory.getLog(DslThreadService.class);
    /**
     * This latch is single-use: once counted down it stays open, so any later call to run returns
     * at once.
     */
    private final CountDownLatch shutdownLatch = new CountDownLatch(1);
    private final List<Service> serviceList = Lists.newArrayList();
    private final List<DslShellMXBean> mbeanList = Lists.newArrayList();
    private boolean sshEnabled = false;
    private boolean imapEnabled = false;
    private boolean xmppEnabled = false;
    private String username = null;
    private String password = null;
    private CommandLineOptionsWithProperties options = null;

    protected List<Service> getServiceList() {return serviceList;}

    protected List<DslShellMXBean> getMBeanList() {return mbeanList;}

    protected CommandLineOptionsWithProperties getOptions() {return options;}

    /**
     * Returns this so that calls can be chained.
     */
    protected DslThreadService setOptions(CommandLineOptionsWithProperties options) {
        this.options = options;
        return this;
    }

    protected CountDownLatch getShutdownLatch() {return shutdownLatch;}

    protected boolean isImapEnabled() {return imapEnabled;}

    protected void setImapEnabled(boolean imapEnabled) {this.imapEnabled = imapEnabled;}

    protected boolean isSshEnabled() {return sshEnabled;}

    protected void setSshEnabled(boolean sshEnabled) {this.sshEnabled = sshEnabled;}

    protected boolean isXmppEnabled() {return xmppEnabled;}

    protected void setXmppEnabled(boolean xmppEnabled) {this.xmppEnabled = xmppEnabled;}

    protected String getUsername() {return username;}

    protected void setUsername(String username) {this.username = username;}

    protected String getPassword() {return password;}

    protected void setPassword(String password) {this.password = password;}

    /**
     * Services are stopped first, one at a time in list order, and then the MBeans. Each one is
     * skipped when it is not running, and both lists are cleared, so a second call finds nothing
     * to stop.
     */
    protected void shutDown()
            throws Exception
    {
        for (Service service : this.getServiceList()) {
            logger.warn("Shutting down service " + service);
            if (service.isRunning())
                service.stop();
        }
        this.getServiceList().clear();

        for (DslShellMXBean mbean : this.getMBeanList()) {
            logger.warn("Shutting down mbean" + mbean);
            if (mbean.isRunning())
                mbean.stop();
        }
        this.getMBeanList().clear();
    }

    /**
     * Guava calls this hook when the service is asked to stop. Releasing the latch lets run
     * return, so shutDown follows.
     */
    protected void triggerShutdown() {this.getShutdownLatch().countDown();}

    /**
     * An interrupt is logged and printed, and run then returns just as if shutdown had been
     * triggered, so shutDown still runs.
     */
    public void run() {
        try {
            this.getShutdownLatch().await();
        }
        catch(InterruptedException e) {
            logger.error(e);
            e.printStackTrace();
        }
    }
}
