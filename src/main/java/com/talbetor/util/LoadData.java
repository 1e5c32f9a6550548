/*
 * Command-line loader that fills the server's store with a fixed set of groups and users. It first
 * reads the server properties file named by the second command-line argument. It then initialises
 * the server singleton from the DBMS before any group or user is created. Groups are added before
 * users because each user names the group it joins. Each helper runs one RootOperations call,
 * captures its printed output and logs it at info level.
 */
package com.talbetor.util;

import com.talbetor.TalbeTorServer;
import com.talbetor.shellobjects.RootOperations;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.properties.ServerProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadData {

    private static final Log logger = LogFactory.getLog(LoadData.class);

    public static void main(final String[] argv) throws Exception {

        // argv[1] is the only argument read, so at least two are needed or this throws
        // ArrayIndexOutOfBoundsException.
        ServerProperties.init(argv[1]);
        TalbeTorServer.getSingleton().initFromDbms();

        addGroup("teamalpha", "com.teamalpha");

        addGroup("teambeta", "com.teambeta");

        addGroup("group1", "com.foo.admin");

        addGroup("group2", "com.foo.ops");

        // Any StatementException escapes main, so the first failing group or user stops all later
        // entries from loading.
        newUser("ConsoleClient", "secret1", "group1", false, "ConsoleClient@", "user1@host1.example");

        newUser("user2", "secret", "teamalpha", true, "user2@", "user2@mail.example");

        newUser("user4", "secret", "teamalpha", false, "user4@", "user4@mail.example");

        newUser("user5", "secret", "teamalpha", false, "user5@", "user5@mail.example");

        newUser("user6", "secret", "teamalpha", false, "user6@", "user6@mail.example");

        newUser("user7", "secret", "teamalpha", false, "user7@", "user7@mail.example");

        newUser("user3", "secret", "teambeta", false, "user3@", "user3@mail.example");

        newUser("user8", "secret", "teambeta", false, "user8@", "user8@mail.example");
    }

    public static void addGroup(final String name, final String domain)
            throws StatementException {
        // A fresh PrintString per call keeps each operation's output in its own log message.
        final PrintString out = new PrintString();
        RootOperations.newGroup(out, name, domain);
        logger.info(out.toString());
    }

    public static void newUser(final String userName, final String password, final String groupName,
                               final boolean superuser, final String jid, final String email)
            throws StatementException {
        final PrintString out = new PrintString();
        RootOperations.newUser(out, userName, password, groupName, superuser, jid, email);
        logger.info(out.toString());
    }
}
