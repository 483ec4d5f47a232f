/*
 * Adds a coroutine context and a lazily computed intercepted continuation to BaseContinuation.
 * getIntercepted asks the context's interceptor once and caches the answer. When the body
 * completes, releaseIntercepted hands a distinct wrapper back to that interceptor and replaces the
 * cache with a released marker.
 */
package app.coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContinuationImpl extends BaseContinuation {
    private CoroutineContext context;
    /**
     * Transient, so it is not serialized and is computed again on demand after deserialization.
     */
    private transient Continuation<Object> intercepted;

    public ContinuationImpl(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    /**
     * Runs in the context of its completion.
     */
    public ContinuationImpl(Continuation<Object> completion) {
        // A null completion gives a null context, and getContext then throws.
        this(completion, completion != null ? completion.getContext() : null);
    }

    /**
     * Releases the intercepted continuation once this frame's body has completed.
     */
    @Override
    protected void releaseIntercepted() {

        Continuation<Object> interceptedContinuation = this.intercepted;
        // Nothing to release when the frame was never intercepted or is its own intercepted
        // continuation.
        if (interceptedContinuation != null && interceptedContinuation != this) {
            CoroutineContext.Element element = getContext().get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(interceptedContinuation);
        }

        // Set even when nothing was released, so a later getIntercepted returns the marker instead
        // of intercepting again.
        this.intercepted = ReleasedContinuation.INSTANCE;
    }

    public final Continuation<Object> getIntercepted() {

        Continuation<Object> intercepted = this.intercepted;
        if (intercepted == null) {
            ContinuationInterceptor interceptor = getContext().get(ContinuationInterceptor.Key);
            intercepted = interceptor != null ? interceptor.interceptContinuation(this) : null;
            // With no interceptor in the context, or one that returns null, the frame stands for
            // itself.
            if(intercepted == null) {
                intercepted = this;
            }
            this.intercepted = intercepted;
        }
        return intercepted;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = this.context;
        Intrinsics.checkNotNull(context);
        return context;
    }
}
