/*
 * Builds a fresh embedded Derby database from the shipped SQL schema and routes the dbms session
 * pool to it through system properties. It then checks insert, load, update and delete of a mapped
 * entity. createDatabase is public and static, so other tests can build their own database at
 * another path before using the pool. Config maps the sessionconfigs table, and Kind gives each
 * constant a fixed integer through PersistableEnum.
 */
package com.melrotia.dbms;

import static org.junit.Assert.assertEquals;

import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.drivers.derby.DerbySession;
import com.melrotia.dbms.query.PersistableEnum;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.util.DbmsUtils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.derby.tools.ij;
import org.junit.BeforeClass;
import org.junit.Test;

public class DbmsTest {
    public enum Kind implements PersistableEnum {
        Client(3), Server(7);
        private final int value;
        Kind(final int value) { this.value = value; }
        public int getValue() { return this.value; }
    }

    @Entity
    @Table(name = "sessionconfigs")
    public static class Config {
        @Id
        @SequenceGenerator(name = "test_sessionconfigs_seq", sequenceName = "sessionconfigs_sessionconfig_id_seq")
        @GeneratedValue(generator = "test_sessionconfigs_seq", strategy = GenerationType.SEQUENCE)
        long sessionconfig_id = -1;
        String name = "cfg";
        @Column(name = "authtoken") String authToken = "t1";
        @Column(name = "configtype") Kind kind = Kind.Server;
        long usergroup_ref = 4;
        boolean pidallowed = true;
        boolean urlallowed = false;
    }

    /** Creates a Derby database at db (under target/) from the shipped schema. */
    public static void createDatabase(final String db) throws Exception {
        System.setProperty("derby.stream.error.file", "target/derby.log");
        if (new File(db).exists())
            try (Stream<Path> files = Files.walk(new File(db).toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        try (Connection conn = DriverManager.getConnection("jdbc:derby:" + db + ";create=true")) {
            // ij.runScript returns the number of failed statements, so 0 means the whole schema
            // script ran.
            assertEquals(0, ij.runScript(conn, DbmsTest.class.getResourceAsStream("/sql/talbetor-derby.sql"),
                                         "UTF-8", OutputStream.nullOutputStream(), "UTF-8"));
        }
        // The pool settings are set only after the schema exists; they point sessions at this
        // database with the app user.
        System.setProperty("session.source.classname", DerbySession.class.getName());
        System.setProperty("dbms.name", db);
        System.setProperty("dbms.pool.username", "app");
        System.setProperty("dbms.pool.password", "app");
        SessionPoolProvider.setDefaultSessionProviderClassName(DerbySession.class.getName());
    }

    @BeforeClass
    public static void createDatabase() throws Exception {
        createDatabase("target/dbms-test/talbetor");
    }

    private static Config load(final long id) throws Exception {
        // The session is closed in finally even when the query throws. An id with no row gives
        // null.
        final Session session = SessionPoolProvider.getDefault().getReadOnlySession();
        try {
            final List<Config> list = session.newObjectQuery(Config.class, true)
                    .execute("select * from sessionconfigs where sessionconfig_id = ?", new WhereArg(id));
            return list.isEmpty() ? null : list.get(0);
        } finally {
            Session.close(session);
        }
    }

    @Test
    public void insertLoadUpdateDelete() throws Exception {
        final SessionPoolProvider provider = SessionPoolProvider.getDefault();
        final Config first = new Config();
        final Config second = new Config();
        second.kind = Kind.Client;
        DbmsUtils.insert(provider, first);
        DbmsUtils.insert(provider, second);
        // The ids 1 and 2 hold only because the database is new and nothing else has drawn from
        // the sequence.
        assertEquals(1, first.sessionconfig_id);
        assertEquals(2, second.sessionconfig_id);

        Config loaded = load(2);
        assertEquals(Kind.Client, loaded.kind);
        assertEquals(4, loaded.usergroup_ref);
        assertEquals(true, loaded.pidallowed);

        // The update touches exactly one row, and the loads show that row 1 keeps its t1 token.
        assertEquals(1, DbmsUtils.update(provider, second, new UpdateArg("authToken", "t2")));
        assertEquals("t2", load(2).authToken);
        assertEquals("t1", load(1).authToken);

        assertEquals(1, DbmsUtils.delete(provider, second));
        // Both rows had usergroup_ref 4, so deleting the second one leaves a count of 1.
        assertEquals(1, DbmsUtils.getInteger(provider, "select count(*) from sessionconfigs where usergroup_ref = ?",
                                             new WhereArg(4L)));
    }
}
