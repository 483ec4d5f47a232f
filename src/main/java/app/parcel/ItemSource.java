package app.parcel;

import java.util.List;

/** Allows access to items. */
public interface ItemSource {

    /** Access to {@link Item}s. */
    List<Item> getItems();

}
