/*
 * Behaviourless view cache; title is an FLTextIntf, so either app text view fits.
 */
package flipboard.gui;

/**
 * View holder for the section header rows (sub header and top header with its service icon).
 */
class SearchListAdapter$ViewHolderHeader {
    FLTextIntf title;
    /** Only the top header row has an icon. */
    FLImageView icon;
}
