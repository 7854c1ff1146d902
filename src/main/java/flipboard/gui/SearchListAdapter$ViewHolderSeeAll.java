/*
 * Behaviourless view cache holding the row's single label view.
 */
package flipboard.gui;

/**
 * View holder for the "see all" and collapsed-list rows.
 */
class SearchListAdapter$ViewHolderSeeAll {
    FLLabelTextView label;
}
