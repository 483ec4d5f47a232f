/*
 * Returns the cached intercepted form of a ContinuationImpl, computing it on first use; any other
 * continuation is returned unchanged.
 */
package app.coroutine.intrinsics;

import app.coroutine.impl.ContinuationImpl;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

class InterceptUtils {

    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl impl = continuation instanceof ContinuationImpl ? (ContinuationImpl) continuation : null;
        if (impl != null) {
            Continuation<Object> intercepted = impl.getIntercepted();
            continuation = intercepted != null ? intercepted : continuation;
        }
        return (Continuation<T>) continuation;
    }
}
