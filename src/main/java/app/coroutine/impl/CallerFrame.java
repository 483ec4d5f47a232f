package app.coroutine.impl;

/**
 * A coroutine frame that knows the frame that called it.
 */
public interface CallerFrame {
    /**
     * Returns null at the top of the chain.
     */
    CallerFrame getCallerFrame();
}
