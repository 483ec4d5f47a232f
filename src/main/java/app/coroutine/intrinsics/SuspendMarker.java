/*
 * Supplies the Kotlin COROUTINE_SUSPENDED singleton that a body returns to signal suspension.
 */
package app.coroutine.intrinsics;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

class SuspendMarker extends InterceptUtils {

    public static Object suspendedValue() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
