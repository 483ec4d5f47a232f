package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pair of a ViewModel class and the initializer that creates its instance.
 *
 * This initializer is used by {@link ViewModelFactory}.
 *
 * @param <T> ViewModel type.
 */
public final class ViewModelInitializer<T extends ViewModel> {

    private final Class<T> modelClass;

    /**
     * Called with the factory's CreationExtras; its result must be an instance of modelClass.
     */
    private final Function1<CreationExtras, T> initializer;

    /**
     * @param modelClass  pair's key, ViewModel class for which instance should be provided.
     * @param initializer pair's value, creates the instance from the given {@link CreationExtras}.
     */
    public ViewModelInitializer(Class<T> modelClass, Function1<? super CreationExtras, ? extends T> initializer) {
        Intrinsics.checkNotNullParameter(modelClass, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.modelClass = modelClass;
        // Unchecked cast: callers may pass a function over a wider input or narrower output, and
        // invoking it with CreationExtras still yields a T.
        this.initializer = (Function1<CreationExtras, T>) initializer;
    }

    public final Class<T> getModelClass() {
        return this.modelClass;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return this.initializer;
    }
}
