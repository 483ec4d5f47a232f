package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mutable {@link CreationExtras} implementation.
 */
public final class MutableCreationExtras extends CreationExtras {

    /**
     * Creates a new {@link MutableCreationExtras} instance that is empty.
     */
    public MutableCreationExtras() {
        // Mask 1 selects CreationExtras.Empty, so the new instance starts with no entries.
        this(null, 1, null);
    }

    /**
     * Creates a new {@link MutableCreationExtras} instance from the {@code initialExtras}.
     *
     * @param initialExtras extras to be copied into this instance
     */
    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies the entries once; later changes to initialExtras are not seen here, and changes
        // here do not reach it.
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    // Uses the empty extras when bit 0 of the mask is set.
    public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
        // Bit 0 set ignores initialExtras; with bit 0 clear a null initialExtras fails the check
        // in the constructor.
        this((mask & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
    }

    /**
     * Adds a new value in this CreationExtras instance.
     *
     * @param key   the key, associated with the value.
     * @param value the value.
     * @param <T>   type of the {@code value}.
     */
    public final <T> void putValue(CreationExtras.Key<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A key already present has its value replaced.
        getMap$lifecycle_viewmodel_release().put(key, value);
    }

    /**
     * Returns the value stored under {@code key}, or null when there is none.
     */
    @Override
    public <T> T get(CreationExtras.Key<T> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return (T) getMap$lifecycle_viewmodel_release().get(key);
    }
}
