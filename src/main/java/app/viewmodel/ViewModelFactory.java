/*
 * Creates ViewModels by matching the requested class against a fixed array of initializers and
 * running each match with the creation extras.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

/**
 * Factory that creates ViewModels with the given initializers.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer<?>[] initializers;

    /**
     * Creates a factory for the given {@code initializers}.
     *
     * @param initializers pairs of a ViewModel class and the initializer that creates its instance.
     */
    public ViewModelFactory(ViewModelInitializer<?>... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class cls) {
        // Defers to the interface's default single-argument create.
        return ViewModelProvider.Factory.super.create(cls);
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModelInitializer<?>[] array = this.initializers;
        ViewModel viewModel = null;
        // The loop does not stop at a match, so every initializer for the class runs and the last
        // one decides; with two entries for one class, both run and the second's instance is
        // returned.
        for(ViewModelInitializer initializer : array) {
            if(Intrinsics.areEqual(initializer.getModelClass(), modelClass)) {
                Object instance = initializer.getInitializer().invoke(extras);
                viewModel = instance instanceof ViewModel ? (ViewModel) instance : null;
            }
        }
        if(viewModel != null) {
            return (T) viewModel;
        }
        // Reached when no initializer matched or the last matching one produced no ViewModel.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
