/*
 * Exercises the continuation frames: a chain of ContinuationImpl frames over a Top continuation,
 * with an Interceptor in the context that records what it makes and releases. It checks that
 * interception is cached per frame and that a resumed bottom frame feeds each result up to the
 * top. It also checks that the intercepted wrapper is released on completion, that a thrown
 * exception reaches the top as a Result.Failure, and that a suspended result stops the chain.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.coroutine.impl.ContinuationImpl;
import app.coroutine.intrinsics.SuspendIntrinsics;
import kotlin.Result;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

public class ContinuationChainTest {

    /** Wraps each frame once and records what it is handed back. */
    static class Interceptor extends AbstractCoroutineContextElement implements ContinuationInterceptor {
        final List<Continuation<?>> made = new ArrayList<>();
        final List<Continuation<?>> released = new ArrayList<>();

        Interceptor() {
            super(ContinuationInterceptor.Key);
        }

        @Override
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
            // The wrapper is a fresh Top in this interceptor's context, recorded so the test can
            // count wrappers and compare them with the released ones.
            Continuation<T> wrapper = new Top<>(this);
            made.add(wrapper);
            return wrapper;
        }

        @Override
        public void releaseInterceptedContinuation(Continuation<?> continuation) {
            released.add(continuation);
        }
    }

    /** The top of the chain: keeps what reaches it. */
    static class Top<T> implements Continuation<T> {
        final CoroutineContext context;
        /**
         * "nothing" marks that no result has arrived yet; the suspension case checks that it
         * stays.
         */
        Object result = "nothing";

        Top(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    interface Body {
        Object run(Object value);
    }

    /**
     * Makes an anonymous frame whose invokeSuspend runs the body on the value it receives and
     * returns whatever the body returns.
     */
    static ContinuationImpl frame(Continuation<Object> completion, Body body) {
        return new ContinuationImpl(completion) {
            @Override
            protected Object invokeSuspend(Object value) {
                return body.run(value);
            }
        };
    }

    @Test
    public void resultsAndFailuresWalkUpAndSuspensionStopsTheWalk() {
        Interceptor interceptor = new Interceptor();
        Top<Object> top = new Top<>(interceptor);
        ContinuationImpl middle = frame(top, value -> (Integer) value * 10);
        ContinuationImpl bottom = frame(middle, value -> (Integer) value + 1);

        Continuation<Object> intercepted = SuspendIntrinsics.intercepted(bottom);
        // A second intercepted call returns the same wrapper, and only one wrapper was made, so
        // the frame caches it.
        assertSame(intercepted, SuspendIntrinsics.intercepted(bottom));
        assertEquals(1, interceptor.made.size());

        // 4 runs through bottom to 5, then through middle to 50, and 50 reaches the top.
        bottom.resumeWith(4);
        assertEquals(50, top.result);
        assertEquals(1, interceptor.released.size());
        assertSame(intercepted, interceptor.released.get(0));

        Top<Object> failed = new Top<>(interceptor);
        IllegalStateException boom = new IllegalStateException("boom");
        // The test does not catch the thrown exception; it must arrive at the top as a
        // Result.Failure holding the same object.
        frame(frame(failed, value -> value), value -> { throw boom; }).resumeWith(0);
        assertSame(boom, ((Result.Failure) failed.result).exception);

        Top<Object> waiting = new Top<>(interceptor);
        // The bottom frame returns the suspended marker, so nothing is passed up and the top keeps
        // "nothing".
        frame(frame(waiting, value -> value), value -> SuspendIntrinsics.suspendedValue()).resumeWith(0);
        assertEquals("nothing", waiting.result);
        assertTrue(bottom.toString().startsWith("Continuation at "));
    }
}
