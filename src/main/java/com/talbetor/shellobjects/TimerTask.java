/*
 * Persists a named task that belongs to a Timer in the timertasks table, with its lambda text and
 * interval, and runs the lambda on that timer's thread. At most one java.util.TimerTask is held in
 * currentTimerTask, and the task counts as scheduled exactly while that field is non-null.
 * scheduleTask cancels any held task and schedules a fresh one with the current interval.
 * setIntervalSecs and setAction trigger scheduleTask, and so does the constructor-complete
 * listener when the interval is positive. The naming constructor checks that the name is unique
 * within the timer and calls init with true. Loading calls init with false, which rebuilds the
 * lambda from its stored text. Deletion stops the task, detaches it, deletes its row and
 * unregisters the MBeans.
 */
package com.talbetor.shellobjects;

import com.talbetor.dbms.HasNameForTimer;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.mbeans.timers.TimerTaskMBean;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "timertasks")
public class TimerTask
    extends LambdaAction<TimerTask>
    implements HasNameForTimer, ReportOutput {

    private static final long serialVersionUID = -8446774235530668329L;
    private final transient TimerTaskMBean timerTaskMBean = new TimerTaskMBean(this);
    /**
     * A cancelled java.util.TimerTask cannot be scheduled again, so each schedule builds a new one
     * and stores it here.
     */
    private transient java.util.TimerTask currentTimerTask = null;
    /**
     * Transient and set in init; the link that is persisted is timer_ref.
     */
    private transient Timer timer = null;
    @Id
    @SequenceGenerator(name = "timertasks_seq", sequenceName = "timertasks_timertask_id_seq")
    @GeneratedValue(generator = "timertasks_seq", strategy = GenerationType.SEQUENCE)
    private long timertask_id = -1;
    private long timer_ref = -1;
    /**
     * -1 means no interval has been set; any value above zero has passed setIntervalSecs.
     */
    @Column(name = "intervalsecs")
    private int intervalSecs = -1;

    @Hidden
    public TimerTask() {
        super(null);
        this.addListener(new ShellObjectListener<TimerTask>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context,
                                              final TimerTask task)
                throws StatementException {

                // Only a new task is inserted; loaded tasks already have their row.
                if (constructorCall) {
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, task);
                }
                task.getTimer().addChild(task);
                task.getAdmin().addToObjectIdMap(task);

                // A new task has interval -1 and is left unscheduled, while a loaded task with a
                // saved interval starts running again here.
                if (task.getIntervalSecs() > 0) {
                    task.scheduleTask();
                }

                task.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext context,
                                 final TimerTask task)
                throws StatementException {
                // Stopped before being detached, so the timer thread runs no further cycles of a
                // deleted task.
                if (task.isScheduled()) {
                    task.stop();
                }
                task.getTimer().removeChild(task);
                task.getAdmin().removeFromObjectIdMap(task);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, task);
                task.unregisterMBeans();
            }
        });
    }

    @Hidden
    public TimerTask(final Timer timer,
                     final String name,
                     final LambdaExpr lambda)
        throws StatementException {

        // The task shares its timer's user session context.
        super(timer.getUserSessionContext(), name, lambda);
        this.addListener(new ShellObjectListener<TimerTask>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context,
                                              final TimerTask task)
                throws StatementException {
                if (constructorCall) {
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, task);
                }
                task.getTimer().addChild(task);
                task.getAdmin().addToObjectIdMap(task);

                if (task.getIntervalSecs() > 0) {
                    task.scheduleTask();
                }

                task.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext context,
                                 final TimerTask task)
                throws StatementException {
                if (task.isScheduled()) {
                    task.stop();
                }
                task.getTimer().removeChild(task);
                task.getAdmin().removeFromObjectIdMap(task);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, task);
                task.unregisterMBeans();
            }
        });

        // Taken from the timer's id, which is -1 until the timer's row has been inserted.
        timer_ref = timer.getObjectId();

        // Runs after timer_ref is set, because uniqueness is checked per timer.
        TalbeTorDbmsUtils.checkForUniqueNamePerTimer(SessionPoolProvider.getDefault(), this);

        this.init(timer, true);
    }

    @Hidden
    public void init(final Timer timer, final boolean constructorCall)
        throws StatementException {
        this.timer = timer;
        this.setGroupSessionContext(this.getTimer().getGroupSessionContext());

        // A loaded task has only its lambda text, so it is parsed again with the group's grammar.
        // The naming constructor already passed a lambda to super.
        if (!constructorCall) {
            final DsjiGrammar grammar = this.getGroupSessionContext().getGrammar();
            final LambdaExpr action =
                grammar.evalLambda(this.getGroupSessionContext(),
                                   this.getLambdaText());
            // currentTimerTask is still null here, so setAction does not schedule; scheduling is
            // left to the listener.
            this.setAction(action);
            this.initLambdaAction();
        }

        this.addMBean(getJmxSystemMBeanServer(), getTimerTaskMBean());
        // Fired last, so the listener sees the timer, the context and the MBean in place.
        this.fireConstructorCompleteEvent(constructorCall);
    }

    @SuppressWarnings("UnusedDeclaration")
    public Timer getTimer() {
        return this.timer;
    }

    private TimerTaskMBean getTimerTaskMBean() {
        return this.timerTaskMBean;
    }

    public MBean getTimerTaskMXBean()
        throws StatementException {
        return this.getSystemMBeanServer()
                   .getMBean(this.getTimerTaskMBean().getFullMBeanName());
    }

    @Override
    @Hidden
    public long getObjectId() {
        return this.timertask_id;
    }

    @Override
    @Hidden
    public long getTimerRef() {
        return this.timer_ref;
    }

    private java.util.TimerTask getCurrentTimerTask() {
        return this.currentTimerTask;
    }

    public int getIntervalSecs() {
        return this.intervalSecs;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isScheduled() {
        return this.getCurrentTimerTask() != null;
    }

    public void setAction(final LambdaExpr lambda)
        throws StatementException {
        this.setLambda(lambda);
        // Rescheduling restarts the period, so a running task runs its new action about 1 ms later
        // and then on its usual interval.
        if (this.isScheduled()) {
            this.scheduleTask();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getAction() {
        return this.getLambda().toString();
    }

    public void setIntervalSecs(final int newIntervalSecs)
        throws StatementException {
        // Zero and negative values are rejected before anything changes, which keeps -1 as the
        // only non-positive value.
        if (newIntervalSecs <= 0) {
            throw new StatementException("Interval must be a positive number of seconds.");
        }
        // update receives the column's field name and the new value, along with an action that
        // assigns the field and reschedules. For example, changing the interval from 10 to 30
        // cancels the old task and schedules a new one that runs every 30000 ms.
        this.update("intervalSecs",
                    newIntervalSecs,
                    new UpdateAction() {
                        @Override
                        public void execute() {
                            intervalSecs = newIntervalSecs;
                            scheduleTask();
                        }
                    });
    }

    @SuppressWarnings("UnusedDeclaration")
    private void scheduleTask() {
        // Stopping first ensures that one task never has two java.util.TimerTasks queued at once.
        if (this.isScheduled()) {
            this.stop();
        }
        // false makes scheduled runs skip while the task is paused.
        this.currentTimerTask = this.getUtilTimerTask(false);
        // java.util.Timer.schedule with a period uses fixed-delay runs starting 1 ms from now. The
        // 1000L keeps the multiplication in long: 3,000,000 seconds gives 3,000,000,000 ms, which
        // would overflow an int.
        this.getTimer().getUtilTimer().schedule(this.getCurrentTimerTask(), 1, this.getIntervalSecs() * 1000L);
    }

    private void stop() {
        if (this.isScheduled()) {
            this.getCurrentTimerTask().cancel();
            // Clearing the field is what makes isScheduled return false afterwards.
            this.currentTimerTask = null;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    private java.util.TimerTask getUtilTimerTask(final boolean ignorePause) {
        return new java.util.TimerTask() {
            @Override
            public void run() {
                // getLambda and isPaused are read at run time, so each run uses the current action
                // and pause state.
                if (ignorePause || !isPaused()) {
                    getLambda().evaluateLambda(getOutput());
                }
            }
        };
    }

    @SuppressWarnings("UnusedDeclaration")
    public void fire()
        throws StatementException {
        // Without a lambda the run would have nothing to evaluate, so fire rejects the call up
        // front.
        if (this.getLambda() == null) {
            throw new StatementException("No action specified.");
        }
        // A one-off run about 100 ms later that ignores pause. It is not stored in
        // currentTimerTask, so it does not change isScheduled and stop cannot cancel it.
        this.getTimer().getUtilTimer().schedule(this.getUtilTimerTask(true), 100);
    }

    @Override
    @Hidden
    public TimerAdmin getAdmin() {
        return this.getTimerAdmin();
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        return val.toString();
    }

    @Override
    public String toString() {
        // Pause and scheduling are separate, so an unscheduled task with interval -1 still reports
        // "running" unless it is paused.
        return "Timer Task " + Utils.quote(this.getName())
               + " with action: " + this.getLambdaText()
               + " with interval: " + this.getIntervalSecs() + " secs"
               + " is " + (this.isPaused() ? "paused" : "running");
    }
}
