/*
 * Serializes MBean variables by keeping the MBean object itself rather than an id. On
 * deserialization each MBean is linked again to its MBean server, found by the server id the MBean
 * carries through the group session context's MBean server admin. Single values and arrays are
 * both handled, and null values are passed through.
 */
package com.talbetor.dbms;

import com.talbetor.jmx.UserServerSessionContext;
import com.talbetor.shellobjects.MBean;
import com.talbetor.shellobjects.MBeanServer;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.type.DsjiSerializedVariable;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.polydsl.grammar.StatementException;

public class MBeanSerializer extends Serializer<MBean> {
    public MBeanSerializer() {
        super(MBean.class, "MBean");
    }

    @Override
    public final Object serialize(final DsjiSessionContext userContext, final Reference reference)
            throws StatementException {
        // Returns the referenced value unchanged, for a single MBean and for an array alike.
        return reference.getExpr().getValue();
    }

    @Override
    public final Object deserialize(final DsjiSessionContext userContext, final DsjiSerializedVariable value)
            throws StatementException {
        if (value.isAnArray()) {
            final MBean[] mbeans = (MBean[]) value.getValueAsObject();
            for (final MBean mbean : mbeans) {
                if (mbean != null) {
                    final long mbeanServerId = mbean.getServerId();
                    // Only the server id survives with the MBean, so its server link is restored
                    // from that id; null array entries are left in place.
                    mbean.setMbeanServer(((UserServerSessionContext) userContext).getGroupSessionContext()
                            .getMBeanServerAdmin()
                            .getObjectById(mbeanServerId));
                }
            }
            return mbeans;
        } else {
            final MBean mbean = (MBean) value.getValueAsObject();
            // A null single value is returned before its server id is read.
            if (mbean == null)
                return null;
            final long mbeanServerId = mbean.getServerId();
            final MBeanServer mbs = ((UserServerSessionContext) userContext).getGroupSessionContext()
                    .getMBeanServerAdmin()
                    .getObjectById(mbeanServerId);
            mbean.setMbeanServer(mbs);
            return mbean;
        }
    }
}
