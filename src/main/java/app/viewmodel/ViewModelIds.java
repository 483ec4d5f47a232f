/*
 * Holds one fixed resource identifier as a compile-time constant.
 */
package app.viewmodel;

/** Resource identifier. */
public final class ViewModelIds {
    public static final int viewId = 2131296863;
}
