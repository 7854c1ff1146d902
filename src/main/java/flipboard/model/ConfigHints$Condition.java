/*
 * Data for one hint condition, possibly nested through its conditions list.
 */
package flipboard.model;

import java.util.List;

/**
 * A test of a hint: a counter or time interval (type) named by action, compared with value;
 * the nested conditions must also hold (any one of them).
 */
public class ConfigHints$Condition {

    public String type;
    public String action;
    public String comparison;
    public float value;
    public List<ConfigHints$Condition> conditions;

    @Override
    public String toString() {
        // A debug string of the form "type action comparison value"; value prints as a float (3
        // becomes "3.0"), and nested conditions are left out.
        return type + " " + action + " " + comparison + " " + value;
    }
}
