/*
 * Capitalized field names are kept as they are because they are matched to the JSON keys by name.
 */
package flipboard.model;

import java.util.List;

/**
 * The sections a new user starts with (from the server's first-launch file).
 */
public class ConfigFirstLaunch {

    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> TopicPickerDefaultSections;
    public List<FirstRunSection> SectionsToChooseFrom;
}
