/*
 * Persists one workspace variable as a row of the variables table, with its value held as a
 * string. To save, the two-argument constructor binds a live Reference and session context, and
 * evaluate then copies the reference's id, name, array flag and serializer name and stores the
 * serializer's output through Utils.stringifyObject. To load, an ORM-built instance calls init,
 * which resolves the stored serializer name through the TypeManager, deserializes the value,
 * assigns it as a variable and attaches listeners to shell-object array elements. The context and
 * reference are transient, so evaluate only works on instances built with the two-argument
 * constructor.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Persistent entity for a stored variable.
 */
@Entity
@Table(name = "variables")
public class Variable
        implements DsjiSerializedVariable, HasName, Serializable {

    /**
     * Version id to ensure the binary representation of this class. Only
     * increment when this class changes to something which is
     * incompatible with previous versions
     */
    private static final long serialVersionUID = 1669338478036513040L;
    private static final Log logger = LogFactory.getLog(Variable.class);
    public static final String SERIALIZER_FIELD = "serializername";
    public static final String VALUE_FIELD = "value";
    public static final String LAST_MODIFIED_FIELD = "lastmodified";
    public static final String ARRAY_FIELD = "anarray";

    /**
     * Not persisted: instances created by the ORM have both of these as null, so init takes its
     * context as parameters instead.
     */
    private transient DsjiSessionContext userContext = null;
    private transient Reference reference = null;

    /**
     * Stays -1 until the sequence generator assigns an id, or evaluate copies it from the
     * reference.
     */
    @Id
    @SequenceGenerator(name = "variables_seq",
                       sequenceName = "variables_variable_id_seq")
    @GeneratedValue(generator = "variables_seq",
                    strategy = GenerationType.SEQUENCE)
    private long variable_id = -1L;     // database

    private long user_ref = -1L;
    private String name = "";

    @Column(name = LAST_MODIFIED_FIELD)
    private Timestamp lastModified = null;
    @Column(name = ARRAY_FIELD)
    private boolean anArray = false;
    @Column(name = SERIALIZER_FIELD)
    private String serializerName = "";

    @Column(name = VALUE_FIELD)
    private String value = null;

    @Hidden
    public Variable() {
        // Required no-arg constructor for ORM
    }

    /**
     * Only sets the timestamp, owner and reference; name, serializer and value stay at their
     * defaults until evaluate runs.
     */
    @Hidden
    public Variable(final DsjiSessionContext userContext,
                    final Reference reference)
            throws StatementException {

        this.lastModified = new Timestamp(System.currentTimeMillis());
        this.userContext = userContext;
        this.user_ref = getUserContext().getUserId();
        this.reference = reference;
    }

    public void init(final DsjiSessionContext sessionContext,
                     final Variables vars)
            throws StatementException {

        // The TypeManager comes from the Variables' own session context, while the log entry below
        // goes to the sessionContext parameter.
        final TypeManager typeManager = vars.getSessionContext().getTypeManager();
        final Serializer serializer = typeManager.getSerializer(getSerializerName());

        // With no serializer registered under the stored name, nothing is assigned to the
        // workspace and only an error is logged.
        if (serializer != null) {
            final Object deserObj = serializer.deserialize(vars.getSessionContext(), this);

            final long id = getVariableId();
            final Reference reference = vars.assignVariable(getName(), id, deserObj);

            // Listeners are attached per index only when the array's element type is a
            // DsjiShellObject type; single objects and other arrays get none here.
            if (deserObj != null && deserObj.getClass().isArray()) {
                final Class<?> clazz = deserObj.getClass().getComponentType();
                if (DsjiShellObject.class.isAssignableFrom(clazz)) {
                    final int length = Array.getLength(deserObj);
                    for (int i = 0; i < length; i++) {
                        final DsjiShellObject obj = (DsjiShellObject) Array.get(deserObj, i);
                        reference.addListener(obj, i);
                    }
                }
            }

            final String msg = String.format("%s element %s retrieved.", getClass().getSimpleName(), this);
            sessionContext.addLogEntry(logger, LogLevel.Info, false, msg);
        }
        else {
            logger.error(String.format("Unable to find deserialization interface for type %s.",
                                       getSerializerName()));
        }
    }

    @Override
    public long getVariableId() { return this.variable_id; }

    @Override
    public String getName() { return this.name; }

    @Override
    public String getSerializerName() { return this.serializerName; }

    @Override
    public Date getLastModified() { return this.lastModified; }

    @Override
    public boolean isAnArray() { return this.anArray; }

    @Override
    public String getValueAsString() { return this.value; }

    public DsjiSessionContext getUserContext() { return this.userContext; }

    public Reference getReference() { return this.reference; }

    @Override
    public Object getValueAsObject() {
        // Reverses the stringifyObject call that evaluate uses to produce the stored string.
        return Utils.destringifyObject(getValueAsString());
    }

    // Instance takes a snapshot of Reference
    public void evaluate()
            throws StatementException {
        // Fields are copied from the reference each call, so calling again after the variable
        // changes refreshes the snapshot before it is saved.
        this.variable_id = getReference().getVariableId();
        this.name = getReference().getName();
        this.anArray = getReference().isAnArray();
        final Serializer serializer = getReference().getSerializer();
        this.serializerName = getReference().getSerializerName();
        final Object obj = serializer.serialize(getUserContext(), getReference());
        this.value = Utils.stringifyObject(obj);
    }

    @Override
    public String toString() {
        // A variable with id 12, name x and serializer Integer prints as "[12 x Integer]".
        return String.format("[%d %s %s]", getVariableId(), getName(), getSerializerName());
    }
}
