/*
 * Behaviourless view cache holding the row's single topic label.
 */
package flipboard.gui;

/**
 * View holder for topic rows.
 */
class SearchListAdapter$ViewHolderTopic {
    FLLabelTextView topic;
}
