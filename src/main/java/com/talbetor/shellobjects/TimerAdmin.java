/*
 * Manages the timers of one user group: it creates them, finds them by name, deletes them and
 * reloads them from the database. newTimer passes this admin's group context and user group to the
 * Timer constructor, whose listener inserts the row and adds the timer to the admin's name and id
 * maps. Lookups read those maps, and deletion fires the timer's delete event. initFromDbms reads
 * the group's timers and then each timer's tasks, and calls init with false so the stored rows are
 * linked and scheduled again without being inserted a second time.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.timers.TimerAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimerAdmin
    extends GroupShellAdmin<Timer>  {

    private final static Log logger = LogFactory.getLog(TimerAdmin.class);
    private final TimerAdminMBean timerAdminMBean = new TimerAdminMBean(this);

    @Hidden
    public TimerAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }

    @Hidden
    public TimerAdminMBean getTimerAdminMBean() {
        return this.timerAdminMBean;
    }

    public MBean getTimerAdminMXBean()
        throws StatementException {
        return this.getSystemMBeanServer()
                   .getMBean(this.getTimerAdminMBean().getFullMBeanName());
    }

    public Timer newTimer(final String name)
        throws StatementException {

        // The Timer constructor does the insert and registration through its listener, so nothing
        // else is needed here.
        return new Timer(getGroupSessionContext(),
                         getGroupSessionContext().getUserGroup(),
                         name);
    }

    @SuppressWarnings("UnusedDeclaration")
    public Timer[] getTimers() {
        // Copies the name map's values into a new array; with no timers it is empty.
        final Collection<Timer> timerList = getNameMapValues();
        return timerList.toArray(new Timer[timerList.size()]);
    }

    @SuppressWarnings("UnusedDeclaration")
    public Timer getTimer(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Timer name");
        return this.getFromNameMap(name);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean hasTimer(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Timer name");
        return containsName(name);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void deleteTimer(final String name)
        throws StatementException {
        // If getTimer finds no timer, the null it passes is rejected by checkNotNull in
        // deleteTimer(Timer).
        this.deleteTimer(this.getTimer(name));
    }

    @SuppressWarnings("UnusedDeclaration")
    public void deleteTimer(final Timer timer)
        throws StatementException {
        Utils.checkNotNull(timer, "Timer");
        timer.fireDeleteEvent();
    }

    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            // A read-only session is enough because rows are only read here; the finally block
            // closes it on every path.
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            // Only this group's rows are selected, keyed on usergroup_ref.
            final List<Timer> timerList =
                session.newObjectQuery(Timer.class, true)
                       .execute("select * from timers where usergroup_ref = ?",
                                new WhereArg(this.getUserGroupId()));

            for (final Timer timer : timerList) {
                try {
                    // false skips the insert. A failure is logged and the loop goes on, so the
                    // other timers and this timer's tasks are still loaded.
                    timer.init(this.getUserGroup(), false);
                    logger.info(timer + " retrieved.");
                }
                catch (StatementException e) {
                    logger.error(getRetrieveError(timer, e), e);
                }

                // Tasks are read after their timer's init, because task.init takes the timer's
                // group context and schedules on the timer's thread.
                final List<TimerTask> taskList =
                    session.newObjectQuery(TimerTask.class, true)
                           .execute("select * from timertasks where timer_ref = ?",
                                    new WhereArg(timer.getObjectId()));

                for (TimerTask task : taskList) {
                    try {
                        // false makes the task rebuild its lambda from the stored text and skip
                        // the insert, and the listener schedules it again if its saved interval is
                        // positive.
                        task.init(timer, false);
                        logger.info(task + " retrieved.");
                    }
                    catch (StatementException e) {
                        logger.error(getRetrieveError(task, e), e);
                    }
                }
            }
        }
        catch (SQLException e) {
            // An SQLException ends the whole load; timers and tasks already initialized stay
            // registered.
            logger.error("Error retrieving timers - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
    }
}
