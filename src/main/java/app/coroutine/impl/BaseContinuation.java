/*
 * Base for a suspending frame: resumeWith runs the frame's body and passes its result or failure
 * up the chain of completion frames. The loop walks the chain while the completions are
 * BaseContinuation instances, so stack depth stays flat however long the chain is. It stops when a
 * body suspends or a plain continuation is reached. Subclasses supply invokeSuspend and may
 * override releaseIntercepted.
 */
package app.coroutine.impl;

import app.coroutine.intrinsics.SuspendIntrinsics;

import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base continuation that runs its suspending body and then resumes its completion.
 */
public abstract class BaseContinuation implements Continuation<Object>, CallerFrame, Serializable {

    private Continuation<Object> completion;

    public BaseContinuation(Continuation<Object> completion) {
        this.completion = completion;
    }

    public StackTraceElement getStackTraceElement() {
        return DebugInfo.getStackTraceElement(this);
    }

    /**
     * Returns the completion as a caller frame, or null if it is not one.
     */
    @Override
    public CallerFrame getCallerFrame() {
        Continuation<Object> completion = this.completion;
        return (completion instanceof CallerFrame) ? (CallerFrame) completion : null;
    }

    @Override
    public final void resumeWith(Object data) {
        Continuation current = this;
        BaseContinuation cont = this; // simulate recursion via loop

        while (true) {
            ContinuationChecks.checkFrame(current);
            // The completion must be non-null; it is the frame that receives this frame's result.
            current = cont.completion;
            Intrinsics.checkNotNull(current);
            try {
                Object outcome = cont.invokeSuspend(data);
                // Identity check against the suspension marker: the body will resume this frame
                // later, so nothing is passed on now.
                if (outcome == SuspendIntrinsics.suspendedValue()) {
                    return;
                } else {
                    data = outcome;
                }
            } catch (Throwable e) {
                // A thrown exception becomes a failed Result that is passed to the completion as
                // its data instead of propagating.
                data = ResultKt.createFailure(e);
            }
            cont.releaseIntercepted();
            // A BaseContinuation completion is handled by the next pass of the loop; any other
            // continuation is resumed directly and ends it.
            if (current instanceof BaseContinuation) {
                cont = (BaseContinuation) current;
            } else {
                current.resumeWith(data);
                return;
            }
        }
    }

    /**
     * Called after this frame's body has completed, before its completion is resumed.
     */
    protected void releaseIntercepted() {
    }

    protected abstract Object invokeSuspend(Object value);

    @Override
    public String toString() {
        Object stackTraceElement = getStackTraceElement();
        if(stackTraceElement == null) {
            stackTraceElement = this.getClass().getName();
        }
        return "Continuation at " + stackTraceElement;
    }
}
