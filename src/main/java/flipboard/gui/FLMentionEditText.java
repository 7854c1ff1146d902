/*
 * Edit field for captions and comments that completes people's names after "@". The tokenizer
 * finds the token, the adapter searches for matching people, and the chosen person's title
 * replaces the token. convertSelectionToString records the chosen person, and replaceText, which
 * follows it, marks the inserted name with a MentionSpan. getMentions then reads those spans back.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;

/**
 * Text field for captions and comments in which people can be mentioned: typing "@" and part of a
 * name offers the matching people, and picking one puts the name into the text, marked in the link
 * colour. getMentions() gives the mentions still intact in the text as section links of type
 * "user" whose referring text is the name, the form the server takes with a message.
 */
public class FLMentionEditText extends MultiAutoCompleteTextView {
    /**
     * Person picked from the suggestions, kept from convertSelectionToString until replaceText
     * marks the name.
     */
    private SearchResultItem pendingMention;

    public FLMentionEditText(Context context) {
        super(context);
        init();
    }

    public FLMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLMentionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode() && FlipboardManager.instance != null && FlipboardManager.instance.typeface != null) {
            setTypeface(FlipboardManager.instance.typeface);
        }
        // Suggestions start at two characters of the token, so "@a" is the shortest search.
        setThreshold(2);
        setTokenizer(new FLMentionEditText$MentionTokenizer());
        setAdapter(new FLMentionEditText$MentionAdapter(getContext()));
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        pendingMention = (SearchResultItem) selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    @Override
    protected void replaceText(CharSequence name) {
        // The tokenizer's token, "@" included, is replaced by the name plus a space.
        super.replaceText(name);
        if (pendingMention != null) {
            // the name was inserted just before the cursor and the space that ends it
            int end = getSelectionEnd() - 1;
            // Example: "hi @an" becomes "hi Anna " with the cursor at 8, so end is 7 and start is
            // 3, spanning "Anna".
            int start = end - name.length();
            if (start >= 0) {
                // Exclusive bounds keep text typed next to the name outside the span; an edit
                // inside it changes the name, and getMentions then leaves that mention out.
                getText().setSpan(new FLMentionEditText$MentionSpan(pendingMention, getResources().getColor(R.color.link_text)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            pendingMention = null;
        }
    }

    /** The mentions whose names are still unchanged in the text. */
    public FLObject[] getMentions() {
        Editable text = getText();
        FLMentionEditText$MentionSpan[] spans = text.getSpans(0, text.length(), FLMentionEditText$MentionSpan.class);
        List<FLObject> mentions = new ArrayList<>();
        for (FLMentionEditText$MentionSpan span : spans) {
            String name = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // A name no longer equal to the person's title was edited, so it is no longer sent as
            // a mention.
            if (name.equals(span.person.title)) {
                mentions.add(new FLObject()
                        .set("type", "user")
                        .set("service", span.person.service)
                        .set("remoteid", span.person.remoteid)
                        .set("title", span.person.title)
                        .set("referringText", name));
            }
        }
        return mentions.toArray(new FLObject[mentions.size()]);
    }

    /** The text without its markup and surrounding white space. */
    public String getStrippedText() {
        // trim removes only leading and trailing white space; toString already drops the spans.
        return getText().toString().trim();
    }
}
