/*
 * Base for JMX beans that wrap a DsjiShellAdmin: it keeps the admin object, hands it to subclasses
 * cast to whatever type they need, and reports the bean type "Admin".
 */
package com.talbetor.mbeans;

import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.util.MBeanSupport;

public abstract class AdminMBean
    extends MBeanSupport {
    private final DsjiShellAdmin shellAdmin;

    protected AdminMBean(final DsjiShellAdmin shellAdmin) {
        this.shellAdmin = shellAdmin;
    }

    protected <T extends DsjiShellAdmin> T getShellAdmin() { return (T) this.shellAdmin; }

    @Override
    protected String getMBeanType() { return "Admin"; }
}
