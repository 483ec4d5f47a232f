/*
 * Holds three fixed resource identifiers as compile-time constants, which are copied into the code
 * that uses them.
 */
package app.resources2;

/** Resource identifiers. */
public final class LayoutIds {

    public static final int primaryId = 2131361794;
    public static final int secondaryId = 2131361826;
    public static final int tertiaryId = 2131361838;

}
