/*
 * Plain fields mapped directly from one content guide edition entry, with no logic.
 */
package flipboard.model;

/**
 * One edition of the content guide: a language and locale, and whether it is the one in use.
 */
public class ConfigEdition {

    public String displayName;
    public String language;
    public String locale;
    public boolean currentEdition;
}
