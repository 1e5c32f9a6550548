/*
 * Persists a named timer for a user group in the timers table and gives it its own java.util.Timer
 * thread, which runs the TimerTask children attached to it. The naming constructor checks the
 * name, records the group id, checks that the name is unique in the group, then calls init with
 * true. init sets the group context, creates the thread, adds the MBean and fires the
 * constructor-complete event. The listener then inserts the row (only when constructorCall is
 * true), links the timer into its group and its admin's maps, and registers the MBeans. Deletion
 * goes through fireDeleteEvent, which runs the same bookkeeping in reverse after cancelling the
 * thread.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Iterables;
import com.talbetor.dbms.HasNameForGroup;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.mbeans.timers.TimerMBean;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.Collection;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "timers")
public class Timer
    extends GroupShellObject<Timer>
    implements HasNameForGroup, ReportOutput {

    private static final long serialVersionUID = 9117882858099113954L;
    /**
     * One MBean per instance, built here but added to the server only in init; transient, so it is
     * not persisted.
     */
    private final transient TimerMBean timerMBean = new TimerMBean(this);
    /**
     * Null until init runs, so getUtilTimer, cancel and task scheduling all need init to have
     * happened first.
     */
    private transient java.util.Timer timer = null;
    /**
     * Stays -1 until the timers_timer_id_seq sequence assigns an id when the row is inserted.
     */
    @Id
    @SequenceGenerator(name = "timers_seq", sequenceName = "timers_timer_id_seq")
    @GeneratedValue(generator = "timers_seq", strategy = GenerationType.SEQUENCE)
    private long timer_id = -1;
    private long usergroup_ref = -1;
    private String name = null;

    @Hidden
    public Timer() {
        // No user session context here; the group context is supplied later by init.
        super(null);
        // This listener repeats the one in the naming constructor, so a timer built this way gets
        // the same bookkeeping once init fires its events.
        addListener(new ShellObjectListener<Timer>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context,
                                              final Timer timer)
                throws StatementException {
                // Only a newly constructed timer is inserted; init(..., false) skips the insert
                // because the row already exists.
                if (constructorCall) {
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, timer);
                }
                timer.getUserGroup().addChild(timer);
                timer.getAdmin().addToNameMap(timer);
                timer.getAdmin().addToObjectIdMap(timer);
                timer.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext context,
                                 final Timer timer)
                throws StatementException {
                // The thread is cancelled before the timer is unlinked and its row deleted, so no
                // task can run on a timer that is half removed.
                timer.cancel();
                timer.getUserGroup().removeChild(timer);
                timer.getAdmin().removeFromNameMap(timer);
                timer.getAdmin().removeFromObjectIdMap(timer);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, timer);
                timer.unregisterMBeans();
            }
        });
    }

    @Hidden
    public Timer(final DsjiSessionContext userContext,
                 final UserGroup userGroup,
                 final String name)
        throws StatementException {

        super(userContext);

        addListener(new ShellObjectListener<Timer>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context,
                                              final Timer timer)
                throws StatementException {
                if (constructorCall) {
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, timer);
                }
                timer.getUserGroup().addChild(timer);
                timer.getAdmin().addToNameMap(timer);
                timer.getAdmin().addToObjectIdMap(timer);
                timer.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext context,
                                 final Timer timer)
                throws StatementException {
                timer.cancel();
                timer.getUserGroup().removeChild(timer);
                timer.getAdmin().removeFromNameMap(timer);
                timer.getAdmin().removeFromObjectIdMap(timer);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, timer);
                timer.unregisterMBeans();
            }
        });

        // The name is checked before it is stored, because the uniqueness check on the next lines
        // reads it from this object.
        Utils.checkNotNullOrEmpty(name, "Timer name");
        this.usergroup_ref = userGroup.getUserGroupId();
        this.name = name;

        // Runs after name and usergroup_ref are set, since the check reads both from this.
        TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);

        // true marks a new timer, so the listener inserts it into the database.
        init(userGroup, true);
    }

    @Hidden
    public void init(final UserGroup userGroup, final boolean constructorCall)
        throws StatementException {
        // The group context must be set before the MBean is added and the listener runs, because
        // both go through this timer's group.
        this.setGroupSessionContext(userGroup.getGroupSessionContext());
        // A daemon thread named after this timer, so loaded timers keep no program (LoadData, the
        // command line) alive on their own. The thread lives until cancel is called.
        this.timer = new java.util.Timer(getName(), true);
        this.addMBean(getJmxSystemMBeanServer(), getTimerMBean());
        // Fired last, so the listener sees the thread and the MBean already in place.
        this.fireConstructorCompleteEvent(constructorCall);
    }

    @Override
    @Hidden
    public long getObjectId() {
        return timer_id;
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getTimerId() {
        return this.getObjectId();
    }

    @Hidden
    public java.util.Timer getUtilTimer() {
        return this.timer;
    }

    @Override
    @Hidden
    public long getUserGroupId() {
        return this.usergroup_ref;
    }

    @Override
    public String getName() {
        return this.name;
    }

    private TimerMBean getTimerMBean() {
        return this.timerMBean;
    }

    public MBean getTimerMXBean()
        throws StatementException {
        // Looks the MBean up by its full name in the system MBean server, where init added it.
        return this.getSystemMBeanServer()
                   .getMBean(this.getTimerMBean().getFullMBeanName());
    }

    @Override
    @Hidden
    public TimerAdmin getAdmin() {
        return getTimerAdmin();
    }

    public TimerTask addTask(final String name,
                             final int delaySecs,
                             final LambdaExpr lambda)
        throws StatementException, ParserException {
        // The task is created and registered unscheduled, because its interval is still -1.
        // Setting the interval then schedules it. A delaySecs of zero or less throws before the
        // task is created.
        if (delaySecs <= 0) {
            throw new StatementException(String.format("TimerTask delay must be positive, got %d.", delaySecs));
        }
        final TimerTask task = this.addTask(name, lambda);
        // The interval becomes the period; with delaySecs 5 the task first runs about 1 ms later
        // and then every 5000 ms.
        task.setIntervalSecs(delaySecs);
        return task;
    }

    /**
     * The new task starts with interval -1, so its constructor persists it and attaches it to this
     * timer without scheduling it.
     */
    public TimerTask addTask(final String name,
                             final LambdaExpr lambda)
        throws StatementException, ParserException {

        return new TimerTask(this, name, lambda);
    }

    public void deleteTask(final String name)
        throws StatementException {
        // getTask throws when the name is missing, so the overload below never receives null from
        // here.
        this.deleteTask(this.getTask(name));
    }

    public TimerTask getTask(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "TimerTask name");
        final TimerTask retval = this.getChild(TimerTask.class, name);
        if (retval == null) {
            throw new StatementException(String.format("TimerTask %s not found.", Utils.quote(name)));
        }
        return retval;
    }

    public void deleteTask(final TimerTask task)
        throws StatementException {
        Utils.checkNotNull(task, "TimerTask");
        // The delete event runs the task's onDelete listener, which stops the task, detaches it
        // from this timer and deletes its row.
        task.fireDeleteEvent();
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean hasTask(final String name)
        throws StatementException {
        Utils.checkNotNullOrEmpty(name, "TimerTask name");
        return this.hasChild(TimerTask.class, name);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TimerTask[] getTasks() {
        final Collection<TimerTask> tasks = this.getChildren(TimerTask.class);
        // Copies the children into a new array; with no tasks the result is an empty array.
        return Iterables.toArray(tasks, TimerTask.class);
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getTaskCount() {
        return this.getChildren(TimerTask.class).size();
    }

    @Hidden
    public void cancel() {
        // java.util.Timer.cancel ends the thread and drops every scheduled task; after it, any
        // further schedule on this thread throws IllegalStateException, so tasks cannot be
        // rescheduled on a cancelled timer.
        this.getUtilTimer().cancel();
        this.getUtilTimer().purge();
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        return val.toString();
    }

    @Override
    public String toString() {
        // getTaskCount walks the children each time, so the count is always current.
        return String.format("Timer %s [%d tasks]", Utils.quote(this.getName()), getTaskCount());
    }
}
