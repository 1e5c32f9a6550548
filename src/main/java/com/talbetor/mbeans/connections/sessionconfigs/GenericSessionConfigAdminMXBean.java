/*
 * Declares the JMX management interface for a session config admin: creating, looking up, deleting
 * and counting configs, plus listings as Data rows or as plain text.
 */
package com.talbetor.mbeans.connections.sessionconfigs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface GenericSessionConfigAdminMXBean
{
    void newConfig(String configName,
                   String authToken)
        throws OperationsException;

    boolean hasConfig(String configName);

    void deleteConfig(String configName)
        throws OperationsException;

    int getConfigCount();

    GenericSessionConfigAdminMBean.Data[] getSessionConfigs();

    String[] getSessionConfigsAsText();
}
