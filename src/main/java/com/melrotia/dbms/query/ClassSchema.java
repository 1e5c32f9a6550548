/*
 * Builds and caches, per class name, a reflective mapping from a class's fields to database
 * columns based on JPA annotations. It uses that mapping to produce insert and update arguments
 * and to fill new objects from ResultSet rows. getClassSchema creates each schema once under a
 * lock on the shared cache. createClassSchema reads the declared fields of the class and of its
 * @Entity superclasses, keeps plain columns in a lowercase-keyed map and an ordered list, and
 * keeps @Embedded fields in a separate list that reaches nested schemas. Generator names go into
 * one process-wide map. Column lookups recurse through embedded schemas, and fetchRecord builds
 * the whole object graph before setting values.
 */
package com.melrotia.dbms.query;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.melrotia.dbms.args.InsertArg;
import com.melrotia.dbms.args.SqlArg;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ClassSchema {
    private static final Log logger = LogFactory.getLog(ClassSchema.class);

    /**
     * Schema cache keyed by fully qualified class name and shared by all threads. Guava's
     * MapMaker.makeMap returns a concurrent map.
     */
    private static final Map<String, ClassSchema> schemas = new MapMaker().makeMap();
    /**
     * Maps each SequenceGenerator name to its database sequence name across all classes, so a
     * generator name can be registered only once per process.
     */
    private static final Map<String, String> sequences = new MapMaker().makeMap();

    private final Class<?> schemaClass;
    private String tableName = null;
    private FieldAttrib pkey = null;
    /**
     * Filled lazily by getSequenceName and kept for the life of this schema.
     */
    private String cachedSequenceName = null;
    /**
     * Keys are lowercased column names. Only non-embedded fields that have a supported type are
     * added.
     */
    private final Map<String, FieldAttrib> fieldAttribMap = Maps.newHashMap();
    /**
     * Holds both column and embedded attributes in field-processing order; getInsertArgs walks it
     * in that order.
     */
    private final List<FieldAttrib> fieldAttribList = Lists.newArrayList();
    private final List<FieldAttrib> embeddedAttribList = Lists.newArrayList();

    private ClassSchema(final Class<?> schemaClass) {
        this.schemaClass = schemaClass;
    }

    private Class<?> getSchemaClass() {
        return this.schemaClass;
    }

    public String getTableName() {
        return this.tableName;
    }

    private Map<String, FieldAttrib> getFieldAttribMap() {
        return this.fieldAttribMap;
    }

    private List<FieldAttrib> getEmbeddedAttribList() {
        return this.embeddedAttribList;
    }

    private List<FieldAttrib> getFieldAttribList() {
        return this.fieldAttribList;
    }

    public FieldAttrib getPrimaryKey() {
        return this.pkey;
    }

    public Class<?> getObjectClass() {
        return schemaClass;
    }

    public String getName() {
        return this.getObjectClass().getName();
    }

    public boolean hasPrimaryKey() {
        return this.getPrimaryKey() != null;
    }

    public boolean isPrimaryKey(final FieldAttrib fieldAttrib) {
        // Requires a primary key: with no @Id field, getPrimaryKey returns null and this call
        // fails. Fields are compared by identity.
        return this.getPrimaryKey().getField() == fieldAttrib.getField();
    }

    public static ClassSchema getClassSchema(final Object obj) throws SQLException {
        return getClassSchema(obj.getClass(), true);
    }

    public static <T> ClassSchema getClassSchema(final Class<T> clazz, final boolean requireAnnotations)
            throws SQLException {
        String clazzName = clazz.getName();
        // The check and the creation run under one lock. Creating a schema twice would register
        // its sequence generators twice, and processSequenceGenerator rejects a name that is
        // already defined.
        synchronized (getSchemas()) {
            if (!getSchemas().containsKey(clazzName)) {
                ClassSchema classSchema = createClassSchema(clazzName, clazz, requireAnnotations);
                getSchemas().put(clazzName, classSchema);
            }
        }

        // Reading outside the lock is fine because the map is concurrent and entries are never
        // removed.
        return getSchemas().get(clazzName);
    }

    private static Map<String, ClassSchema> getSchemas() {
        return schemas;
    }

    private static Map<String, String> getSequences() {
        return sequences;
    }

    /**
     * Checks the global cache, not this instance. It returns true only once a schema for clazz has
     * been created.
     */
    public boolean hasSchema(final Class<?> clazz) {
        String className = clazz.getName();
        return getSchemas().containsKey(className);
    }

    @SuppressWarnings("unchecked")
    private static <T> ClassSchema createClassSchema(final String clazzName,
                                                     final Class<T> clazz,
                                                     final boolean requireAnnotations)
            throws SQLException {
        ClassSchema classSchema = new ClassSchema(clazz);

        // Passing requireAnnotations as false lets classes without @Entity be mapped as well.
        if (requireAnnotations && !clazz.isAnnotationPresent(Entity.class)) {
            throw new SQLException("Missing @Entity annotation for class: " + clazzName);
        }

        if (clazz.isAnnotationPresent(Table.class)) {
            Table table = clazz.getAnnotation(Table.class);
            if (!Strings.isNullOrEmpty(table.name())) {
                classSchema.tableName = table.name();
            }
        }

        // Falls back to the simple class name; for example, a class com.x.Order with no @Table
        // name maps to table "Order".
        if (Strings.isNullOrEmpty(classSchema.getTableName())) {
            classSchema.tableName = clazz.getSimpleName();
        }

        if (clazz.isAnnotationPresent(SequenceGenerator.class)) {
            SequenceGenerator sequenceGenerator = clazz.getAnnotation(SequenceGenerator.class);
            // The class name is passed only as the label used in error messages.
            processSequenceGenerator(sequenceGenerator, clazzName);
        }

        // Include fields declared by @Entity superclasses
        List<Field> fieldList = Lists.newArrayList();
        fieldList.addAll(Lists.newArrayList(clazz.getDeclaredFields()));
        // Walks up to Object, adding fields only from superclasses marked @Entity. Superclasses
        // without @Entity are skipped, but the walk goes on past them, so subclass fields come
        // first.
        for (Class<?> superClass = clazz.getSuperclass();
             superClass != Object.class;
             superClass = superClass.getSuperclass()) {
            if (superClass.isAnnotationPresent(Entity.class)) {
                fieldList.addAll(Lists.newArrayList(superClass.getDeclaredFields()));
            }
        }

        for (java.lang.reflect.Field field : fieldList) {

            // If marked as Id, then it is the primary key.
            boolean isId = field.isAnnotationPresent(Id.class);

            // If marked as GeneratedValue, then it is assigned a value from a sequence.
            boolean isGeneratedValue = field.isAnnotationPresent(GeneratedValue.class);

            boolean isAnnotatedColumn = field.isAnnotationPresent(Column.class);
            boolean isEmbedded = field.isAnnotationPresent(Embedded.class);

            // Marked as final
            boolean isFinal = isMarkedFinal(field);

            // Use to flag transient fields
            boolean isTransientAnnotated = field.isAnnotationPresent(Transient.class);
            boolean isTransient = Modifier.isTransient(field.getModifiers());
            boolean isStatic = Modifier.isStatic(field.getModifiers());

            // implementsPersistableEnum checks only the interfaces the enum declares directly.
            boolean isPersistableEnum = field.getType().isEnum() &&
                                        implementsPersistableEnum(field.getType());

            // These checks run before transient and static fields are skipped, so conflicting
            // annotations are rejected even on fields that are never persisted.
            if (isAnnotatedColumn && isEmbedded)
                throw new SQLException("Field " + clazzName + "." + field.getName() +
                                       " cannot have both Column and Embedded annotations.");

            if (isGeneratedValue && isEmbedded)
                throw new SQLException("Field " + clazzName + "." + field.getName() +
                                       " cannot have both GeneratedValue and Embedded annotations.");

            String sequenceName = null;

            // Generated values start out excluded from insert arguments.
            boolean isInsertable = !isGeneratedValue;

            // A field-level generator is registered under the global map before the transient and
            // static skip below, so it is recorded even for a field that is then ignored.
            if (field.isAnnotationPresent(SequenceGenerator.class)) {
                SequenceGenerator sequenceGenerator = field.getAnnotation(SequenceGenerator.class);
                processSequenceGenerator(sequenceGenerator, field.getName());
                sequenceName = sequenceGenerator.name();
                if (Strings.isNullOrEmpty(sequenceName)) {
                    throw new SQLException("SequenceGenerator annotation must have name in: " + clazzName);
                }
            }

            if (isGeneratedValue) {
                GeneratedValue generatedValue = field.getAnnotation(GeneratedValue.class);
                // Any GeneratedValue strategy other than SEQUENCE, including AUTO, is rejected.
                if (generatedValue.strategy() != GenerationType.SEQUENCE) {
                    throw new SQLException("Only GenerationType.SEQUENCE is supported for class: " + clazzName);
                }
            }

            if (isTransientAnnotated || isTransient || isStatic) continue;

            if (isEmbedded) {
                classSchema.addEmbeddedAttrib(field);
            }
            else {
                String dbName;
                if (isAnnotatedColumn) {
                    // A final field with @Column is an error. A final field without it is skipped
                    // silently unless it is also @GeneratedValue.
                    if (isFinal) {
                        throw new SQLException("Field " + Utils.quote(clazzName + "." + field.getName()) +
                                               " cannot have Column annotations and be marked final.");
                    }
                    Column column = field.getAnnotation(Column.class);
                    dbName = column.name();
                    if (Strings.isNullOrEmpty(dbName)) {
                        dbName = field.getName();
                    }
                    // Both conditions must hold; for example, @Column(insertable = false) on a
                    // plain field gives false, and so does any generated field.
                    isInsertable = column.insertable() && !isGeneratedValue;
                }
                else {
                    if (isFinal) {
                        if (isGeneratedValue) {
                            throw new SQLException("Field " + Utils.quote(clazzName + "." + field.getName()) +
                                                   " cannot have GeneratedValue annotation and be marked final");
                        }
                        continue;
                    }

                    dbName = field.getName();
                }

                // The column name is lowercased inside addFieldAttrib, so "OrderId" and "orderid"
                // resolve to the same key.
                FieldAttrib fieldAttrib = classSchema.addFieldAttrib(field,
                                                                     dbName,
                                                                     sequenceName,
                                                                     isInsertable,
                                                                     isPersistableEnum);
                // A field whose type maps to no SQL value type is left out entirely. If it is
                // marked @Id, the class ends up with no primary key.
                if (fieldAttrib == null) {
                    logger.warn("Attribute " + Utils.quote(clazzName + "." + field.getName()) +
                                " has unsupported type: " +
                                Utils.quote(field.getType().toString()));
                    continue;
                }

                // If several fields carry @Id, the last one processed becomes the key, and
                // superclass fields are processed after subclass fields.
                if (isId) {
                    classSchema.pkey = fieldAttrib;
                }
            }
        }

        return classSchema;
    }

    private static final String penum = PersistableEnum.class.getName();

    /**
     * Matches by interface name rather than by Class identity. An enum that implements
     * PersistableEnum only through another interface does not match.
     */
    private static boolean implementsPersistableEnum(final Class<?> clazz) {
        for (Class<?> infclazz : clazz.getInterfaces()) {
            if (infclazz.getName().equals(penum)) {
                return true;
            }
        }
        return false;
    }

    public synchronized String getSequenceName() throws SQLException {

        if (this.cachedSequenceName == null) {
            FieldAttrib pkey = this.getPrimaryKey();
            if (pkey == null) {
                throw new SQLException("Class " + Utils.quote(this.getName()) + " is missing a field with Id annotation");
            }

            final String sequenceName = pkey.getSequenceName();
            if (Strings.isNullOrEmpty(sequenceName)) {
                throw new SQLException("Class " + Utils.quote(this.getName()) + " is missing a field with GeneratedValue annotation");
            }

            // The generator must have been registered by some already-processed class; the name
            // alone is not enough.
            if (!getSequences().containsKey(sequenceName)) {
                throw new SQLException("Cannot find SequenceGenerator annotation with name " + Utils.quote(sequenceName) + " in class " +
                                       Utils.quote(this.getName()));
            }

            this.cachedSequenceName = getSequences().get(sequenceName);
        }

        return this.cachedSequenceName;
    }

    private static void processSequenceGenerator(final SequenceGenerator sequenceGenerator,
                                                 final String clazzName)
            throws SQLException {
        String name = sequenceGenerator.name();
        if (Strings.isNullOrEmpty(name)) {
            throw new SQLException("Missing name in SequenceGenerator annotation for: " +
                                   clazzName);
        }

        final String sequenceName = sequenceGenerator.sequenceName();
        if (Strings.isNullOrEmpty(sequenceName)) {
            throw new SQLException("Missing sequence name in SequenceGenerator annotation for: " +
                                   clazzName);
        }

        // The duplicate check and the put happen under one lock, so two threads cannot both
        // register the same name.
        synchronized (getSequences()) {
            if (getSequences().containsKey(name)) {
                throw new SQLException("Sequence name " + Utils.quote(name) + " in " + Utils.quote(clazzName) +
                                       " already defined.");
            }
            getSequences().put(name, sequenceName);
        }
    }

    /**
     * Apart from testing final, this makes every non-final field accessible so later reflection
     * can read and write private fields. Final fields are left as they are.
     */
    private static boolean isMarkedFinal(Field field) {
        boolean isFinal = Modifier.isFinal(field.getModifiers());
        if (isFinal) {
            return true;
        }
        else {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return false;
        }
    }

    public String getPrimaryKeyName() {
        // Like isPrimaryKey, this needs a primary key to exist.
        return this.getPrimaryKey().getDbName();
    }

    /**
     * Searches this class's columns by lowercase name first, then each embedded schema
     * depth-first, returning the first match. The holding object is carried down as the parent and
     * becomes null when parent is null.
     */
    public AttribAndParent findFieldAttrib(final String colName, final Object parent) throws SQLException {

        if (this.getFieldAttribMap().containsKey(colName.toLowerCase())) {
            AttribAndParent attribAndParent = new AttribAndParent(this.getFieldAttribMap().get(colName.toLowerCase()));
            attribAndParent.setParentObject(parent);
            return attribAndParent;
        }

        for (FieldAttrib embeddedAttrib : this.getEmbeddedAttribList()) {
            ClassSchema embeddedSchema = embeddedAttrib.getEmbeddedSchema();
            // With no parent object, the embedded field is not read, and any match carries a null
            // parent.
            Object embeddedObject = (parent != null) ? embeddedAttrib.getFieldValue(parent) : null;
            AttribAndParent attribAndParent = embeddedSchema.findFieldAttrib(colName, embeddedObject);
            if (attribAndParent != null) {
                return attribAndParent;
            }
        }
        return null;
    }

    /**
     * Returns the dotted path to the object that holds the column, or null if the column is
     * absent. For example, parent "o" and a column found in embedded field "addr" give "o.addr".
     */
    public String getFieldPath(final String parent, final String colName) {

        if (this.getFieldAttribMap().containsKey(colName.toLowerCase())) {
            return parent;
        }

        for (FieldAttrib embeddedAttrib : this.getEmbeddedAttribList()) {
            ClassSchema embeddedSchema = embeddedAttrib.getEmbeddedSchema();
            String childPath = embeddedSchema.getFieldPath(parent + "." + embeddedAttrib.getFieldName(),
                                                           colName);
            if (childPath != null) return childPath;
        }

        return null;
    }

    /**
     * Matches the Java field name exactly and case-sensitively, unlike the lowercase column
     * lookups.
     */
    FieldAttrib getEmbeddedAttrib(final String colName) {
        for (FieldAttrib embeddedAttrib : this.getEmbeddedAttribList()) {
            if (embeddedAttrib.getFieldName().equals(colName)) {
                return embeddedAttrib;
            }
        }
        return null;
    }

    private FieldAttrib addFieldAttrib(final java.lang.reflect.Field field,
                                       final String origDBName,
                                       final String sequenceName,
                                       final boolean isInsertable,
                                       final boolean isPersistableEnum) {
        // Lowercasing here matches the lowercase lookups in findFieldAttrib and getFieldPath. A
        // repeated column name replaces the map entry, but both attributes stay in the list.
        final String dbName = origDBName.toLowerCase();
        FieldAttrib fieldAttrib = new FieldAttrib(field, dbName, sequenceName, isInsertable, isPersistableEnum);
        // Unsupported types return null and store nothing; createClassSchema logs them and moves
        // on.
        if (fieldAttrib.getFieldType() == SqlArg.ValueType.Unknown) {
            return null;
        }
        else {
            this.getFieldAttribMap().put(dbName, fieldAttrib);
            this.getFieldAttribList().add(fieldAttrib);
            return fieldAttrib;
        }
    }

    private FieldAttrib addEmbeddedAttrib(final java.lang.reflect.Field field) throws SQLException {
        FieldAttrib fieldAttrib = new FieldAttrib(field);
        this.getEmbeddedAttribList().add(fieldAttrib);
        // Also added to the main list so that getInsertArgs reaches embedded objects in field
        // order.
        this.getFieldAttribList().add(fieldAttrib);
        return fieldAttrib;
    }

    public List<InsertArg> getInsertArgs(final Object obj) throws SQLException {
        return this.getInsertArgs(new ArrayList<InsertArg>(), obj);
    }

    /**
     * Accumulates into a single list, recursing into each embedded schema with the embedded
     * field's current value as its object.
     */
    private List<InsertArg> getInsertArgs(List<InsertArg> insertArgs, final Object obj)
            throws SQLException {
        for (FieldAttrib fieldAttrib : this.getFieldAttribList()) {
            if (fieldAttrib.isEmbedded()) {
                fieldAttrib.getEmbeddedSchema()
                           .getInsertArgs(insertArgs, fieldAttrib.getFieldValue(obj));
            }
            else if (fieldAttrib.isInsertable()) {
                insertArgs.add(fieldAttrib.getInsertArg(obj));
            }
        }
        return insertArgs;
    }

    public List<UpdateArg> getUpdateArgs(final Object obj,
                                         final String... attribs)
            throws SQLException {
        return this.getUpdateArgs(obj, new ArrayList<UpdateArg>(), attribs);
    }

    /**
     * Names are resolved as column names, case-insensitively, including columns inside embedded
     * objects. Each value is read from the object that holds it. An unknown name throws, and no
     * names yield an empty list.
     */
    private List<UpdateArg> getUpdateArgs(final Object obj,
                                          List<UpdateArg> updateArgs,
                                          final String... attribs)
            throws SQLException {
        for (String attrib : attribs) {
            AttribAndParent attribAndParent = this.findFieldAttrib(attrib, obj);
            if (attribAndParent == null) {
                throw new SQLException("Unknown attribute " + Utils.quote(attrib) + " in class " +
                                       Utils.quote(this.getName()));
            }
            FieldAttrib fieldAttrib = attribAndParent.getFieldAttrib();
            Object parentObject = attribAndParent.getParentObject();
            UpdateArg updateArg = fieldAttrib.getUpdateArg(parentObject);
            updateArgs.add(updateArg);
        }
        return updateArgs;
    }

    /**
     * Embedded children must exist before fetchRecord walks field paths, or reading an
     * intermediate object would return null.
     */
    private <T> T createObjectGraphInstance() throws SQLException {
        T newObj = this.newInstance();
        this.createEmbeddedObjects(newObj);
        return newObj;
    }

    private <T> T newInstance() throws SQLException {
        try {

            //noinspection unchecked
            return (T) getSchemaClass().newInstance();
        }
        catch (IllegalAccessException e) {
            throw new SQLException("Null constructor " + this.getSchemaClass()
                                                             .getName() + "() is not defined.");
        }
        catch (InstantiationException e) {
            throw new SQLException("Null constructor " + this.getSchemaClass()
                                                             .getName() + "() is not defined.");
        }
    }

    /**
     * Keeps embedded values that are already set and creates instances only for null ones, then
     * recurses so nested embedded objects are filled too.
     */
    private void createEmbeddedObjects(final Object parentObj)
            throws SQLException {
        for (FieldAttrib fieldAttrib : this.getEmbeddedAttribList()) {
            Object childObj = fieldAttrib.getFieldValue(parentObj);
            if (childObj == null) {
                try {
                    childObj = fieldAttrib.getEmbeddedSchema()
                                          .newInstance();
                    fieldAttrib.setValue(parentObj, childObj);
                }
                catch (IllegalAccessException e) {
                    throw new SQLException("Unable to instantiate embedded field " + fieldAttrib.getField()
                                                                                                 .getName());
                }
            }
            fieldAttrib.getEmbeddedSchema()
                       .createEmbeddedObjects(childObj);
        }
    }

    public <T> T fetchRecord(final QueryMetaData queryMetaData,
                             final ResultSet rs) throws SQLException {

        // Every embedded object on the new instance exists before any column value is set.
        T thisObj = createObjectGraphInstance();

        try {
            for (int i = 0; i < queryMetaData.getAttribCount(); i++) {

                // Columns the metadata marks as ignored get no value.
                if (queryMetaData.ignoreColumn(i)) continue;

                // Walk down the embedded objects to the one holding this column
                String[] fieldPath = queryMetaData.getFieldPath(i);
                Object currObj = thisObj;
                ClassSchema currSchema = queryMetaData.getClassSchema();
                // Element 0 is the root and is skipped. For a path ["o", "addr", "geo"], the loop
                // steps into addr and then geo, starting from the query's own schema.
                for (int p = 1; p < fieldPath.length; p++) {
                    String subPath = fieldPath[p];
                    FieldAttrib childAttrib = currSchema.getEmbeddedAttrib(subPath);
                    currObj = childAttrib.getFieldValue(currObj);
                    currSchema = childAttrib.getEmbeddedSchema();
                }

                FieldAttrib fieldAttrib = queryMetaData.getFieldAttrib(i);
                Method getMethod = fieldAttrib.getResultSetValueMethod();
                // A field type with no matching ResultSet getter cannot be fetched, so the row
                // fails here.
                if (getMethod == null) {
                    throw new SQLException("Unknown type: " + fieldAttrib.getFieldType() + " for " +
                                           this.getSchemaClass().getName() + "." +
                                           queryMetaData.getField(i).getName());
                }

                Object newVal;
                try {
                    if (fieldAttrib.isPersistableEnum()) {
                        // A PersistableEnum column is read as an int and mapped back to its
                        // constant; an int with no matching constant fails the row.
                        int intVal = (Integer) getMethod.invoke(rs, fieldAttrib.getDbName());
                        newVal = fieldAttrib.getPersistableEnumByValue(intVal);
                        if (newVal == null) {
                            throw new SQLException("Unknown PersistableEnum value: " + intVal + " for " +
                                                   this.getSchemaClass().getName() + "." +
                                                   queryMetaData.getField(i).getName());
                        }
                    }
                    else {
                        // The getter is invoked with the lowercase column name, so the value is
                        // read by column label.
                        newVal = getMethod.invoke(rs, fieldAttrib.getDbName());
                    }
                    // The value goes onto the object at the end of the path, not onto the root.
                    fieldAttrib.setValue(currObj, newVal);
                }
                catch (InvocationTargetException e) {
                    // An exception thrown by the ResultSet getter surfaces as an SQLException
                    // naming the class and column.
                    throw new SQLException("Unable to fetch value for " +
                                           this.getSchemaClass().getName() + "." +
                                           fieldAttrib.getDbName());
                }
            }

            return thisObj;
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
    }
}
