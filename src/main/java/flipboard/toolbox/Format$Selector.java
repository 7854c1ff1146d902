/*
 * Callback that turns each element into its text for Format.join.
 */
package flipboard.toolbox;

/**
 * Picks the text that stands for an element when a collection is joined.
 */
public interface Format$Selector {
    String select(Object element);
}
