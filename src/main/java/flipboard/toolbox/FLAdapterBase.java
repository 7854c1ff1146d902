package flipboard.toolbox;

/**
 * Base of the adapter classes that implement a listener interface with empty or forwarding
 * methods, so a subclass overrides only what it needs.
 */
public abstract class FLAdapterBase {
}
