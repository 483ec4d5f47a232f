/*
 * Static entry points that hand interception to InterceptUtils and the suspension marker to
 * SuspendMarker.
 */
package app.coroutine.intrinsics;

import kotlin.coroutines.Continuation;

public final class SuspendIntrinsics extends SuspendMarker {

    public static Continuation intercepted(Continuation continuation) {
        return InterceptUtils.intercepted(continuation);
    }

    public static Object suspendedValue() {
        return SuspendMarker.suspendedValue();
    }

}
