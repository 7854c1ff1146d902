/*
 * Holds only the video's URL, filled from the ad's JSON.
 */
package flipboard.model;

/**
 * The video a full-page ad plays.
 */
public class Ad$VideoInfo {

    public String url;
}
