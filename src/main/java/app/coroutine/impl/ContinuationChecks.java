/*
 * Checks that a continuation frame is not null, throwing with the parameter name "frame" if it is.
 */
package app.coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class ContinuationChecks {

    public static final void checkFrame(Continuation<?> frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
    }
}
