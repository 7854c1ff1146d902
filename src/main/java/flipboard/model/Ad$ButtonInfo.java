/*
 * Holds an ad's button list and gradient flag, filled from JSON.
 */
package flipboard.model;

import java.util.List;

/**
 * The buttons of a full-page ad.
 */
public class Ad$ButtonInfo {

    public List<Ad$Button> buttons;
    public boolean disable_gradient;
}
