/*
 * Three strings from the ad's JSON, reached through Ad.metric_values, one for each user action.
 */
package flipboard.model;

/**
 * The metric values an ad asks to be sent when its item is liked, flipped or shared.
 */
public class AdNativeImpressionValues {

    public String like;
    public String flip;
    public String share;
}
