/*
 * Tokenizer that tells the suggestion list which part of the text is being completed, and how to
 * end the completed name.
 */
package flipboard.gui;

import android.widget.MultiAutoCompleteTextView;

/**
 * Finds the "@name" being typed: from an "@" up to the cursor, with no white space between.
 * A completed name is followed by a space.
 */
class FLMentionEditText$MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        // Example: in "hi @an" with the cursor at 6, the scan steps back over n and a and stops at
        // the "@" at 3, giving the token "@an".
        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) {
            i--;
            // A space before any "@" ends the scan, so "@" must start the current word.
            if (text.charAt(i) == '@') {
                return i;
            }
        }
        // no "@" before the cursor: an empty token, which is never completed
        return cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        // The token runs forward to the next white space or the end of the text.
        while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        return text + " ";
    }
}
