/*
 * Two values, topics or people, that a drawer list filters its followed sections by.
 */
package flipboard.gui.personal;

/**
 * Which followed sections a list of the contents drawer shows.
 */
public enum TocDrawerListFragment$Filter {
    TOPICS,
    PEOPLE
}
