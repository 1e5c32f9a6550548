/*
 * Base for the connector administration MBeans: it passes the shell admin object up to AdminMBean
 * and reports the connection notification kinds, while the nested Data class holds one connector's
 * summary row, which subclasses build and JMX clients read as composite data.
 */
package com.talbetor.mbeans.connections;

import com.talbetor.conf.TalbeTorNotifications;
import com.talbetor.mbeans.AdminMBean;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;

import java.beans.ConstructorProperties;

import javax.management.MBeanNotificationInfo;

public abstract class ConnectorAdminMBean
        extends AdminMBean {
    public ConnectorAdminMBean(DsjiShellAdmin shellAdmin) {
        super(shellAdmin);
    }

    /**
     * Every subclass advertises the same notification set, taken from the Connection category of
     * TalbeTorNotifications.
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
        return TalbeTorNotifications.getMBeanNotificationInfo(
                TalbeTorNotifications.Connection);
    }

    /**
     * Immutable value holder; the MXBean mapping turns each instance into composite data through
     * its getters.
     */
    public static class Data {
        private final String name;

        private final String groupName;

        private final String serverName;

        private final long requestCount;

        private final long postCount;

        private final String remoteAddress;

        private final String status;


        /**
         * These names must match the getter properties and the parameter order, because the MXBean
         * framework uses them to rebuild a Data from composite data; renaming a getter without
         * changing this list breaks that rebuild.
         */
        @ConstructorProperties({"name", "groupName", "serverName", "requestCount", "postCount", "remoteAddress",
                                "status"})
        public Data(String name,
                    String groupName,
                    String serverName,
                    long requestCount,
                    long postCount,
                    String remoteAddress,
                    String status) {
            this.name = name;
            this.groupName = groupName;
            this.serverName = serverName;
            this.requestCount = requestCount;
            this.postCount = postCount;
            this.remoteAddress = remoteAddress;
            this.status = status;
        }

        public String getName() {
            return this.name;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public String getServerName() {
            return this.serverName;
        }

        public long getRequestCount() {
            return this.requestCount;
        }

        public long getPostCount() {
            return this.postCount;
        }

        public String getRemoteAddress() {
            return this.remoteAddress;
        }

        public String getStatus() {
            return this.status;
        }
    }
}
