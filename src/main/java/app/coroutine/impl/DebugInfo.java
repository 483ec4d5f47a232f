package app.coroutine.impl;

/**
 * Debug information of continuation frames.
 */
final class DebugInfo {

    /**
     * Names the frame by its class and the body it runs; no file or line is known.
     */
    static StackTraceElement getStackTraceElement(BaseContinuation frame) {
        // A negative line number marks the line as unknown, and a null file name is allowed.
        return new StackTraceElement(frame.getClass().getName(), "invokeSuspend", null, -1);
    }
}
