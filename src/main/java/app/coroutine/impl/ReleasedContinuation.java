package app.coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Marker kept by a frame whose intercepted continuation was released; it must never be used again.
 */
final class ReleasedContinuation implements Continuation<Object> {

    /**
     * This is the single shared instance, and the private constructor keeps it the only one.
     */
    static final ReleasedContinuation INSTANCE = new ReleasedContinuation();

    private ReleasedContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        // Any use after release throws rather than resuming a finished frame.
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public void resumeWith(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public String toString() {
        return "This continuation is already complete";
    }
}
