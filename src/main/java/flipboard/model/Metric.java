/*
 * Data holder with no behaviour; value holds display text and raw holds an int.
 */
package flipboard.model;

/**
 * One counter of a profile or magazine (followers, articles...): its type, the formatted value
 * and the label to show.
 */
public class Metric {

    public String type;
    public String displayName;
    public String value;
    public int raw;
}
