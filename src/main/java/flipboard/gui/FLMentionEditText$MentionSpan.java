/*
 * Colour span over a mentioned name that also keeps the person it names, so getMentions can turn
 * it into a link.
 */
package flipboard.gui;

import android.text.style.ForegroundColorSpan;

import flipboard.model.SearchResultItem;

/**
 * Marks the name of a person picked from the mention suggestions, in the link colour.
 */
class FLMentionEditText$MentionSpan extends ForegroundColorSpan {
    final SearchResultItem person;

    FLMentionEditText$MentionSpan(SearchResultItem person, int color) {
        super(color);
        this.person = person;
    }
}
