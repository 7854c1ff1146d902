package flipboard.gui;

/**
 * View holder for source and profile rows
 */
class SearchListAdapter$ViewHolderSource
{

    /**
     * Used for source, profile and the fallback rows in getView.
     */
    UsernameTextView title;
    FLImageView avatar;
    FLLabelTextView description;
}
