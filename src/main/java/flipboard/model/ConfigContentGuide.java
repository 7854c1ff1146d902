/*
 * Content guide file as parsed: the editions, plus the top-level folders read from the "sections"
 * key.
 */
package flipboard.model;

import java.util.List;

/**
 * The content guide file: its editions (languages and regions) and its top-level folders.
 */
public class ConfigContentGuide {

    public List<ConfigEdition> editions;
    public List<ConfigFolder> sections;
}
