/*
 * Creates a Derby database and, through system properties, describes it as the only instance
 * shard1 of the group all, and lists java, com.melrotia and example classes as accepted. A shard
 * Server is started on a free port and a client Session connects to it. A DeferredTransaction
 * holding InsertOnShard runs on every instance of the group twice: the first run inserts one row
 * and the second reports an integrity violation in its instance result. After the server shuts
 * down, DeferredTransactionManager commits a transaction holding InsertDeferred, and the test
 * waits on its executor before checking the row and the written history.
 */
package example.shard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrotia.dbms.DbmsTest;
import com.melrotia.dbms.args.InsertArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.shard.client.Action;
import com.melrotia.dbms.shard.client.ExecutionContext;
import com.melrotia.dbms.shard.client.TransactionResults;
import com.melrotia.dbms.shard.client.TransactionStrategy;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;
import com.melrotia.dbms.shard.server.Server;
import com.melrotia.dbms.stmts.InsertStmt;
import com.melrotia.dbms.tx.DeferredAction;
import com.melrotia.dbms.tx.DeferredTransaction;
import com.melrotia.dbms.tx.DeferredTransactionManager;
import com.melrotia.dbms.util.DbmsUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import org.junit.Test;

/**
 * A caller outside com.melrotia: the Action and predicate it sends are accepted through shard.accepted.classes.
 */
public class ShardTest {
    /**
     * Inserts one usergroups row; each caller fixes the id, so running the same action twice
     * repeats the id.
     */
    static void insertGroup(final Session session, final long id, final String name) throws SQLException {
        InsertStmt.create("usergroups", new InsertArg("usergroup_id", id), new InsertArg("name", name)).execute(session);
    }

    /**
     * Names its row after the instance id, so a run on shard1 is what count("shard1") finds.
     */
    public static class InsertOnShard extends Action {
        public InsertOnShard() { super("insert on shard"); }
        @Override
        public void execute(final Instance instance, final Session session, final InstanceTransactionResults results)
                throws SQLException {
            insertGroup(session, 1, instance.getInstanceId());
        }
    }

    public static class InsertDeferred extends DeferredAction {
        public InsertDeferred() { super("insert deferred"); }
        @Override
        public void execute(final Session session) throws SQLException {
            insertGroup(session, 2, "deferred");
        }
    }

    /**
     * Counts rows by name through the default session pool, which the test uses to see both the
     * shard server's insert and the deferred one.
     */
    private static int count(final String name) throws SQLException {
        return DbmsUtils.getInteger(SessionPoolProvider.getDefault(), "select count(*) from usergroups where name = ?",
                                    new WhereArg(name));
    }

    @Test
    public void transactionOnShardServerAndDeferredTransaction() throws Exception {
        final String db = "target/shard-test/db";
        DbmsTest.createDatabase(db);
        System.setProperty("instance.name.list", "shard1");
        System.setProperty("instance.shard1.database", db);
        System.setProperty("instance.group.list", "all");
        System.setProperty("instance.group.all", "shard1");
        // example.* admits this test's own Action and the predicate lambda it sends.
        System.setProperty("shard.accepted.classes", "java.*,com.melrotia.*,example.*");

        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Server server = new Server();
        server.start(port);
        final com.melrotia.dbms.shard.client.Session client =
                com.melrotia.dbms.shard.client.Session.connect("localhost", port, "app", "app");
        try {
            final DeferredTransaction tx = new DeferredTransaction("on shard");
            tx.addAction(new InsertOnShard());
            final TransactionStrategy strategy =
                    new TransactionStrategy("all", (instance, ctx) -> true, new ExecutionContext(), false);
            final TransactionResults results = client.execute(strategy, tx);
            assertEquals(1, results.getInstanceResults().size());
            assertNull(results.getInstanceResults().get(0).getException());
            assertEquals(1, count("shard1"));
            // The same row again fails on the instance; its exception comes back in the results.
            final TransactionResults again = client.execute(strategy, tx);
            assertTrue(again.getInstanceResults().get(0).getException() instanceof SQLIntegrityConstraintViolationException);
            // The failed insert added nothing, so the count stays at 1.
            assertEquals(1, count("shard1"));
        } finally {
            client.close();
            server.shutdown();
        }

        final DeferredTransaction deferred = DeferredTransactionManager.beginTransaction("deferred insert");
        deferred.addAction(new InsertDeferred());
        DeferredTransactionManager.commitTransaction(deferred);
        // The count below relies on this empty task, submitted after the commit, finishing only
        // after the deferred transaction has run.
        DeferredTransactionManager.getDeferredTransactionExecutor().submit(() -> { }).get();
        assertEquals(1, count("deferred"));
        final StringWriter history = new StringWriter();
        // The history must name the action by the description given to its constructor.
        DeferredTransactionManager.writeHistory(new PrintWriter(history));
        assertTrue(history.toString(), history.toString().contains("insert deferred"));
    }
}
