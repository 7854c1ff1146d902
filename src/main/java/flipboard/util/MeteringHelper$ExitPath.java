/*
 * Names are in lower camel case, so name() returns exactly that text.
 */
package flipboard.util;

/**
 * How the user left a metering screen, for usage events.
 */
public enum MeteringHelper$ExitPath {
    cancel, readArticle, subscribe, signIn
}
