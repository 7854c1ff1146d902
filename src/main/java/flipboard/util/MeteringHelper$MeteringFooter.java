/*
 * Immutable: the constructor fixes message and stores it as given, null included.
 */
package flipboard.util;

/**
 * The metering line shown at the foot of a metered article, such as "3 of 5 free articles this
 * month"; handed to the article page as JSON.
 */
public class MeteringHelper$MeteringFooter {
    public final String message;

    public MeteringHelper$MeteringFooter(String message) {
        this.message = message;
    }
}
