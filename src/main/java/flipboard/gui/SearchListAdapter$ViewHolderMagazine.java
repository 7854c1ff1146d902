/*
 * Behaviourless view cache: an avatar, three label views and a description view.
 */
package flipboard.gui;

/**
 * View holder for magazine rows.
 */
class SearchListAdapter$ViewHolderMagazine {
    FLImageView avatar;
    FLLabelTextView title;
    FLLabelTextView author;
    FLTextView description;
    FLLabelTextView metrics;
}
