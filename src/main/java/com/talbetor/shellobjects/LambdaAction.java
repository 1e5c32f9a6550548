/*
 * Serves as the persistent base for named actions that hold a lambda expression and a sized output
 * buffer. The lambda's text, the output size and the paused flag are stored in one table shared by
 * the inheritance hierarchy, while the parsed expression and the buffer are transient. Each setter
 * first validates its input, then hands update the attribute name, the new value and an
 * UpdateAction whose body assigns the fields and calls the notification hook, which does nothing
 * here. The full constructor requires a name and an expression, sets the lambda, then runs
 * initLambdaAction to size the buffer.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.talbetor.util.UpdateAction;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.shellobjects.LambdaOutput;
import com.melrotia.dsji.util.UpdatesReported;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class LambdaAction<T extends HasName>
    extends GroupShellObject<T>
    implements UpdatesReported
{
    private static final long serialVersionUID = 234723761869619502L;

    /**
     * Created with size 1; initLambdaAction resizes it to outputSize (10 by default) through
     * setOutputSize.
     */
    private final transient LambdaOutput lambdaOutput = new LambdaOutput(1);
    /**
     * Only lambdaText is persisted, so after a reload this stays null until setLambda is called
     * again.
     */
    private transient LambdaExpr lambdaExpr = null;
    private String name = null;

    @Column(name = "lambdatext")
    private String lambdaText = null;

    @Column(name = "outputsize")
    private int outputSize = 10;

    private boolean paused = false;

    @Hidden
    public LambdaAction(final DsjiSessionContext userContext) { super(userContext); }

    @Hidden
    public LambdaAction(final DsjiSessionContext userContext, final String name, final LambdaExpr lambdaExpr)
        throws StatementException {
        super(userContext);

        // A null or empty name is rejected before the lambda is checked, so a call with both
        // missing reports the name.
        if (Strings.isNullOrEmpty(name)) {
            throw new StatementException(this.getClass().getSimpleName() + " requires a name.");
        }

        Utils.checkNotNull(lambdaExpr, "Lambda");

        this.name = name;
        this.setLambda(lambdaExpr);
        // Runs after setLambda so that the transient buffer ends up matching the stored size.
        this.initLambdaAction();
    }

    @Hidden
    public void updateLambdaValues(final LambdaAction newVals) {
        this.lambdaText = newVals.getLambdaText();
        this.outputSize = newVals.getOutputSize();
        this.paused = newVals.isPaused();
    }

    @Override
    @Hidden
    public void fireNotificationUpdate(final String attribName) {}

    protected String getLambdaText() { return this.lambdaText; }

    /**
     * Re-applies the current outputSize through setOutputSize, which also resizes the transient
     * buffer; protected so subclasses can extend initialisation.
     */
    protected void initLambdaAction()
        throws StatementException {
        this.setOutputSize(this.outputSize);
    }

    @Override
    public String getName() { return this.name; }

    @Hidden
    public LambdaExpr getLambda() { return this.lambdaExpr; }

    public boolean isPaused() { return this.paused; }

    public LambdaOutput getOutput() { return this.lambdaOutput; }

    public int getOutputSize() { return this.outputSize; }

    public void pause()
        throws StatementException {
        setPaused(true);
    }

    public void resume()
        throws StatementException {
        setPaused(false);
    }

    public void setPaused(final boolean newPaused)
        throws StatementException {
        update("paused", newPaused, new UpdateAction() {
            @Override
            public void execute() {
                paused = newPaused;
                fireNotificationUpdate("paused");
            }
        });
    }

    protected void setLambda(final LambdaExpr newLambdaExpr)
        throws StatementException {
        Utils.checkNotNull(newLambdaExpr, "Lambda");
        // The expression's string form is both the value handed to update and the text that is
        // persisted.
        final String text = newLambdaExpr.toString();
        update("lambdaText", text, new UpdateAction() {
            @Override
            public void execute() {
                lambdaExpr = newLambdaExpr;
                lambdaText = text;
                fireNotificationUpdate("lambdaText");
            }
        });
    }

    public void setOutputSize(final int newSize)
        throws StatementException {
        // Zero and negative sizes throw before update is reached, so setOutputSize(0) fails and 1
        // is the smallest size accepted.
        if (newSize <= 0) {
            throw new StatementException("Output size must be a positive number.");
        }

        update("outputSize", newSize, new UpdateAction() {
            @Override
            public void execute() {
                outputSize = newSize;
                // Keeps the transient buffer in step with the persisted size.
                getOutput().setSize(newSize);
                fireNotificationUpdate("outputSize");
            }
        });
    }
}
