package helpers;

/**
 * What the themes grid asks of its screen.
 */
public interface ThemesInterface {
    boolean isProVersion();
}
