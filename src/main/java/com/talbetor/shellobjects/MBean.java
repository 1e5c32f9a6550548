/*
 * Holds a serializable handle to one JMX MBean, identified by the object id of the MBeanServer it
 * was created with and by its ObjectName. The server reference itself is transient and can be
 * reattached through setMbeanServer. Metadata is fetched fresh from the server's JmxConnection on
 * each getMBeanInfo call, with any failure wrapped in StatementException. toString prints current
 * attribute values read through the type manager's MBeanProxy, describe prints the metadata as
 * aligned columns, and getReportOutput gives a short bracketed name. Equality compares server id
 * and object name, while the hash uses the object name alone.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.jmx.MBeanProxy;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.TabularType;

public class MBean
    implements ReportOutput, Serializable
{
    private static final long serialVersionUID = 660233184351985705L;

    /**
     * Null after deserialization until setMbeanServer is called; serverId is kept, so equals and
     * hashCode still work without it.
     */
    private transient MBeanServer mbeanServer;
    private final long            serverId;
    private final ObjectName      objectName;

    @Hidden
    public MBean(final MBeanServer mbeanServer, final ObjectName objectName) {
        Utils.checkNotNull(mbeanServer, "MBeanServer");
        Utils.checkNotNull(objectName, "ObjectName");
        this.mbeanServer = mbeanServer;
        // Captured once here; getServerObjectId instead reads whichever server is current, so the
        // two differ if setMbeanServer installs another server.
        this.serverId = this.getMBeanServer().getObjectId();
        this.objectName = objectName;
    }

    public MBeanServer getMBeanServer() { return this.mbeanServer; }

    @Hidden
    public void setMbeanServer(final MBeanServer mbs) { this.mbeanServer = mbs; }

    public ObjectName getObjectName() { return this.objectName; }

    public MBeanInfo getMBeanInfo()
        throws StatementException {
        try {
            return this.getJmxConnection().getMBeanInfo(this.getObjectName());
        } catch (Exception e) {
            throw new StatementException(e);
        }
    }

    public String getCanonicalName() { return this.getObjectName().getCanonicalName(); }

    /**
     * A failed MBeanInfo fetch yields "Unknown", so toString can still print its header.
     */
    public String getClassName() {
        try {
            return this.getMBeanInfo().getClassName();
        } catch (StatementException e) {
            return "Unknown";
        }
    }

    @Hidden
    public long getServerId() { return this.serverId; }

    @Hidden
    public long getServerObjectId() { return this.getMBeanServer().getObjectId(); }

    @Hidden
    public JmxConnection getJmxConnection()
        throws StatementException { return this.getMBeanServer().getJmxConnection(); }

    @Override
    public int hashCode() { return Objects.hashCode(this.getObjectName()); }

    @Override
    public boolean equals(final Object obj) {
        // Equal only when both handles were created against servers with the same object id and
        // have equal ObjectNames; the current transient server is not compared.
        return (obj != null) &&
               (obj instanceof MBean) &&
               (this.getServerId() == ((MBean)obj).getServerId()) &&
               this.getObjectName().equals(((MBean)obj).getObjectName());
    }

    @Override
    public String toString() {
        // Makes its own MBeanInfo request, separate from the one the attribute loop makes below.
        final String className = this.getClassName();
        final PrintString ps = new PrintString();
        ps.printf("MBean %s\n%s\nClass: %s\n", Utils.quote(this.getObjectName().toString()), this.getMBeanServer(),
                  className);
        ps.println("Attributes:");

        // The try wraps the whole loop, so a StatementException raised inside it stops the listing
        // silently and keeps the lines already printed.
        try {
            for (final MBeanAttributeInfo attrib : this.getMBeanInfo().getAttributes()) {
                final TypeManager typeManager = this.getMBeanServer().getGroupSessionContext().getTypeManager();
                // The cast requires the type manager to return an MBeanProxy for this object; the
                // proxy is looked up again for each attribute.
                final MBeanProxy typeProxy = (MBeanProxy)typeManager.getTypeProxyForObject(this);
                final String attribName = attrib.getName();
                final Object obj = typeProxy.getMBeanFieldValue(this, attribName);
                if (obj == null) {
                    ps.printf("%s: null\n", attribName);
                }
                else {
                    if (obj.getClass().isArray()) {
                        ps.printf("%s array elements:\n", attribName);
                        for (int i = 0; i < Array.getLength(obj); i++) {
                            // Each element is wrapped with an empty name before being turned into
                            // text.
                            final Object openTypeWrapper = MBeanProxy.getOpenTypeWrapper("", Array.get(obj, i));
                            final String str = openTypeWrapper.toString();
                            // A multi-line element starts on the line after its index, while a
                            // single-line one follows a space, as in "[0] 42".
                            ps.printf("[%d]%s%s\n", i, str.contains("\n") ? "\n" : " ", str);
                        }
                    }
                    else if ((obj instanceof CompositeData) || (obj instanceof TabularData)) {
                        // CompositeData and TabularData are not imported, so they resolve to types
                        // in this package; their text is printed without the attribute name in
                        // front.
                        ps.println(obj);
                    }
                    else {
                        ps.printf("%s: %s\n", attribName, obj);
                    }
                }
            }
        } catch (StatementException e) {}
        return ps.toString();
    }

    public static String attribOutput(final String attribName, final Object val) {
        final PrintString ps = new PrintString();
        return ps.toString();
    }

    /**
     * Unlike toString, this throws if the MBeanInfo cannot be fetched. It prints constructors,
     * attributes, operations and notifications in that order, and prints a "No …" line for any
     * empty section.
     */
    public String describe()
        throws StatementException
    {
        final PrintString ps = new PrintString();
        final ObjectName objectName = this.getObjectName();
        final MBeanInfo mbeanInfo = this.getMBeanInfo();
        ps.printf("MBean: %s\n", objectName);
        ps.println();
        if (mbeanInfo.getConstructors().length > 0) {
            ps.println("Constructors:");
            for (final MBeanConstructorInfo op : mbeanInfo.getConstructors()) {
                final List<String> strList = Lists.newArrayList();
                for (final MBeanParameterInfo param : op.getSignature()) {
                    strList.add(Utils.getSimpleClassName(param.getType()) + " " + param.getName());
                }
                // Prints a signature such as "Foo(String name, int size)", with parameter types
                // shortened by getSimpleClassName.
                ps.printf("\t%s\n", op.getName() + "(" + Joiner.on(", ").skipNulls().join(strList) + ")");
            }
        }
        else {
            ps.println("No public constructor.");
        }

        ps.println();
        // Each attribute row is name, type and access code joined by "|=|", the same separator
        // given to the column formatter; the details text, if any, is passed to add as a second
        // argument.
        final FixedWidthColumns attribs = new FixedWidthColumns(3, "|=|", "\t");
        for (final MBeanAttributeInfo mbai : mbeanInfo.getAttributes()) {
            String details = null;
            String type;
            if (mbai instanceof OpenMBeanAttributeInfoSupport) {
                final OpenMBeanAttributeInfoSupport openMbai = (OpenMBeanAttributeInfoSupport)mbai;
                final OpenType<?> openType = openMbai.getOpenType();
                // The declared type is the default here and is replaced only for array open types.
                type = Utils.getSimpleClassName(mbai.getType());
                if (openType.isArray()) {
                    final ArrayType arrayType = (ArrayType)openType;
                    final String className = arrayType.getElementOpenType().getClassName();
                    type = Utils.getSimpleClassName(className);
                    // Appends one "[]" per dimension, so a dimension of 2 adds "[][]" to the
                    // element type's simple name.
                    for (int i = 0; i < arrayType.getDimension(); i++) {
                        type = type + "[]";
                    }
                    // A nested description is added only when the element type is composite or
                    // tabular; other arrays keep details null.
                    if (className.equals(CompositeData.JMX_COMPOSITE_DATA)) {
                        details = CompositeData.describe((CompositeType)arrayType.getElementOpenType(), 2);
                    }
                    else if (className.equals(TabularData.JMX_TABULAR_DATA)) {
                        details = TabularData.describe((TabularType)arrayType.getElementOpenType(), 2);
                    }
                }
                else if (openType.getClassName().equals(CompositeData.JMX_COMPOSITE_DATA)) {
                    details = CompositeData.describe((CompositeType)openType, 2);
                }
                else if (openType.getClassName().equals(TabularData.JMX_TABULAR_DATA)) {
                    details = TabularData.describe((TabularType)openType, 2);
                }
            }
            else {
                // Attributes without open-type info get just their declared type and no details.
                type = Utils.getSimpleClassName(mbai.getType());
            }
            final String desc = String.format("%s%s%s%s%s", mbai.getName(), "|=|", type, "|=|", getAttributeDesc(
                mbai));
            attribs.add(desc, details);
        }

        if (attribs.size() > 0) {
            ps.println("Attributes:");
            // Rows are sorted before printing, so the output order does not follow the MBeanInfo
            // order.
            ps.println(attribs.sort());
        }
        else {
            ps.println("No attributes.");
        }

        ps.println();
        // Two columns: the signature, then "returns" with the simple name of the return type.
        final FixedWidthColumns ops = new FixedWidthColumns(2, "|=|", "\t");
        for (final MBeanOperationInfo op : mbeanInfo.getOperations()) {
            final List<String> strList = Lists.newArrayList();
            for (final MBeanParameterInfo param : op.getSignature()) {
                strList.add(Utils.getSimpleClassName(param.getType()) + " " + param.getName());
            }
            ops.add(String.format("%s%sreturns %s", op.getName() + "(" + Joiner.on(", ").skipNulls().join(strList) + ")",
                                  "|=|", Utils.getSimpleClassName(op.getReturnType())));
        }

        if (ops.size() > 0) {
            ps.println("Operations:");
            ps.println(ops.sort());
        }
        else {
            ps.println("No operations.");
        }

        ps.println();
        final FixedWidthColumns notifs = new FixedWidthColumns(3, "|=|", "\t");
        for (final MBeanNotificationInfo notif : mbeanInfo.getNotifications()) {
            final PrintString types = new PrintString();
            // Each notification type goes on its own line, indented by two tabs, and the lines
            // form the row's detail text.
            for (final String type : notif.getNotifTypes()) {
                types.printf("\t\t%s\n", type);
            }
            notifs.add(String.format("\"%s\"%s%s%sDescriptor: %s", notif.getDescription(), "|=|", notif.getName(),
                                     "|=|", notif.getDescriptor().toString()), types.toString());
        }

        if (notifs.size() > 0) {
            ps.println("Notifications:");
            ps.print(notifs.sort().toString());
        }
        else {
            ps.println("No notifications.");
        }

        ps.println();
        return ps.toString();
    }

    private static String getAttributeDesc(final MBeanAttributeInfo attribInfo) {
        Utils.checkNotNull(attribInfo, "MBeanAttributeInfo");
        // The first character shows readability and the second writability, so a read-only
        // attribute gives "r-" and an attribute that is neither gives "--".
        if (!attribInfo.isReadable() && !attribInfo.isWritable()) {
            return "--";
        }
        else if (attribInfo.isReadable() && !attribInfo.isWritable()) {
            return "r-";
        }
        else if (!attribInfo.isReadable() && attribInfo.isWritable()) {
            return "-w";
        }
        else {
            return "rw";
        }
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) { return String.format("[%s]", ((MBean)val).getObjectName()); }
}
