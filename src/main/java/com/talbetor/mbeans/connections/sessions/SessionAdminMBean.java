/*
 * Exposes the session registry to JMX as counts, structured Data rows and text lines for all
 * sessions, client sessions and server sessions. Every call starts from the name-map values of the
 * shell admin. The client and server subsets are Guava filtered views over those values. Two
 * static transformers turn sessions into Data rows or into their toString text.
 */
package com.talbetor.mbeans.connections.sessions;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.talbetor.mbeans.connections.ConnectorAdminMBean;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.SessionAdmin;
import com.melrotia.util.ValueTransformer;

import java.util.Collection;

public class SessionAdminMBean
        extends ConnectorAdminMBean
        implements SessionAdminMXBean {

    /**
     * Builds one Data row per session and reads the to-server request and post counters at the
     * moment of the call, so rows reflect live counter values rather than an earlier snapshot.
     */
    private static final ValueTransformer<GenericSession, Data> dataTransformer = ValueTransformer.newValueTransformer(new Function<GenericSession, Data>() {
        public Data apply(final GenericSession session) {
            return new Data(session.getName(), session.getUserGroup().getName(),
                    session.getConfigName(),
                    session.getMessageScoreBoard().getToServerRequestCounter().get(),
                    session.getMessageScoreBoard().getToServerPostCounter().get(),
                    session.getRemoteAddress(), session.getConnectDesc());
        }
    });

    private static final ValueTransformer<GenericSession, String> textTransformer = ValueTransformer.newValueTransformer(new Function<GenericSession, String>() {
        public String apply(final GenericSession session) {
            return session.toString();
        }
    });

    public SessionAdminMBean(final SessionAdmin sessionAdmin) {
        super(sessionAdmin);
    }

    @Override
    protected String getMBeanName() {
        return "SessionAdmin";
    }

    private Collection<GenericSession> getAllCollection() {
        return getShellAdmin().getNameMapValues();
    }

    /**
     * Collections2.filter returns a live view, so its size and contents are computed anew by
     * walking every session on each use; nothing is cached between calls.
     */
    private Collection<GenericSession> getClientCollection() {
        return Collections2.filter(getAllCollection(), new Predicate<GenericSession>() {
            public boolean apply(final GenericSession session) {
                return session.isClientSession();
            }
        });
    }

    private Collection<GenericSession> getServerCollection() {
        return Collections2.filter(getAllCollection(), new Predicate<GenericSession>() {
            public boolean apply(final GenericSession session) {
                return session.isServerSession();
            }
        });
    }

    /**
     * Counts come from separate predicates, so the all count equals client plus server only if
     * each session answers true to exactly one of isClientSession and isServerSession.
     */
    public int getAllSessionCount() {
        return getAllCollection().size();
    }

    public int getClientSessionCount() {
        return getClientCollection().size();
    }

    public int getServerSessionCount() {
        return getServerCollection().size();
    }

    public Data[] getAllSessions() {
        return dataTransformer.transform(getAllCollection(), Data.class);
    }

    public String[] getAllSessionsAsText() {
        return textTransformer.transform(getAllCollection(), String.class);
    }

    public Data[] getClientSessions() {
        return dataTransformer.transform(getClientCollection(), Data.class);
    }

    public String[] getClientSessionsAsText() {
        return textTransformer.transform(getClientCollection(), String.class);
    }

    public Data[] getServerSessions() {
        return dataTransformer.transform(getServerCollection(), Data.class);
    }

    public String[] getServerSessionsAsText() {
        return textTransformer.transform(getServerCollection(), String.class);
    }

}
