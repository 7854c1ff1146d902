package flipboard.toolbox.helpers;

/**
 * Build-dependent debugging hook named by BuildConfig. Nothing is hooked in: the app reads the
 * value and does no more with it.
 */
public class StethoHelper {
}
