/*
 * Runs a set of DslAgents together, each on its own pool thread, and tracks them with a latch that
 * counts one per agent. start submits every agent and sets the latch to the agent count. stop
 * calls each agent's stop and counts the latch down once per agent, which releases
 * waitForTermination. Agents must be added before start, because the pool size and latch count are
 * read from the list at that moment.
 */
package com.melrotia.polydsl.shell;

import com.google.common.collect.Lists;
import com.melrotia.util.Utils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DslShell
        implements DslShellMXBean
{
    private static final Log logger = LogFactory.getLog(DslShell.class);
    /**
     * Regex for one line break: CRLF as a pair, or any single LF, CR, line separator, paragraph
     * separator, next-line or form-feed character.
     */
    public static final String EOL = "\r\n|[\n\r\u2028\u2029\u0085\f]";
    private List<DslAgent> agentList = Lists.newArrayList();
    private CountDownLatch runLatch = null;

    protected List<DslAgent> getAgentList() {return this.agentList;}

    private CountDownLatch getRunLatch() {return this.runLatch;}

    /**
     * For example, domain "app" and a subclass named ExampleShell give
     * "app.shells:type=ExampleShell".
     */
    public String getJmxServiceName(String domain) {return domain + ".shells" + ":type=" + this.getClass().getSimpleName();}

    public boolean start() {
        if (this.isRunning()) {
            logger.error("Attempt to start already running server");
            return false;
        }
        // With no agents the pool size is zero, and newFixedThreadPool throws
        // IllegalArgumentException. The shutdown below lets the submitted agents run but accepts
        // no further tasks.
        final ExecutorService execPool = Executors.newFixedThreadPool(this.getAgentList().size());
        for (Runnable agent : this.getAgentList())
            execPool.submit(agent);
        execPool.shutdown();
        // The latch is created only after the agents are submitted, so isRunning reports false
        // until this line has run.
        this.runLatch = new CountDownLatch(this.getAgentList().size());
        return true;
    }

    public boolean stop() {
        if (!this.isRunning()) {
            logger.error("Attempting to stop non-running server");
            return false;
        }
        // Each stopped agent lowers the count by one. After the last one, isRunning is false and
        // waitForTermination returns.
        for (final DslAgent agent : this.getAgentList()) {
            agent.stop();
            this.getRunLatch().countDown();
        }
        return true;
    }

    public boolean isRunning() {
        return this.getRunLatch() != null && this.getRunLatch().getCount() > 0;
    }

    /**
     * start must have been called first, because the latch is null before then. An interrupt is
     * logged, and the method returns before the agents have stopped.
     */
    public void waitForTermination() {
        try {
            this.getRunLatch().await();
        }
        catch(InterruptedException e) {
            logger.error(e);
        }
    }

    public void addAgent(final DslAgent agent) {
        Utils.checkNotNull(agent, "Agent");
        this.getAgentList().add(agent);
    }

    public void registerMBean(final MBeanServer mbs,
                              final String serviceName)
            throws MalformedObjectNameException, MBeanRegistrationException, InstanceAlreadyExistsException,
                   NotCompliantMBeanException
    {
        Utils.checkNotNull(mbs, "MBeanServer");
        Utils.checkNotNullOrEmpty(serviceName, "Service name");
        mbs.registerMBean(this, new ObjectName(serviceName));
    }
}
