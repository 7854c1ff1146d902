/*
 * Behaviourless view cache; its text fields are FLTextIntf, so either app text view class fits.
 */
package flipboard.gui;

/**
 * View holder for third-party search result rows.
 */
class SearchListAdapter$ViewHolderSearchResult {
    FLTextIntf title;
    FLTextIntf titleSuffix;
    FLTextIntf description;
    FLImageView secondaryImage;
    FLImageView image;
}
