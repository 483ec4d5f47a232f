/*
 * Checks that ViewModelFactory builds a model through the initializer registered for its class,
 * reading values from the creation extras, and that it rejects a class with no initializer.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.junit.Test;

public class ViewModelFactoryTest {

    static final CreationExtras.Key<String> NAME = new CreationExtras.Key<String>() {
    };

    public static class NamedModel extends ViewModel {
        final String name;

        NamedModel(String name) {
            this.name = name;
        }
    }

    public static class OtherModel extends ViewModel {
    }

    @Test
    public void createsFromTheInitializerWithTheExtrasAndThrowsWithoutOne() {
        ViewModelFactory factory = new ViewModelFactory(
                new ViewModelInitializer<>(NamedModel.class, extras -> new NamedModel(extras.get(NAME))));
        MutableCreationExtras extras = new MutableCreationExtras();
        extras.putValue(NAME, "timer");

        assertEquals("timer", factory.create(NamedModel.class, extras).name);
        // A copy of the extras still carries the NAME value, so the copy constructor keeps its
        // entries.
        assertEquals("timer", factory.create(NamedModel.class, new MutableCreationExtras(extras)).name);
        // OtherModel has no initializer, so create must throw rather than return a model.
        assertThrows(IllegalArgumentException.class, () -> factory.create(OtherModel.class, extras));
    }
}
