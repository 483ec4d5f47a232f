package app.parcel;

/** Allows access to items. */
public interface ItemSource {

    /** Access to {@link Item}s. */
    i3.h_2<Item> getItems();

}
