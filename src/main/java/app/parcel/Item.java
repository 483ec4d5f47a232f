package app.parcel;

/** An item handed out by an {@link ItemSource}. */
public interface Item {
}
