package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

/**
 * Banner shown for an incoming message; tapping it opens that conversation.
 */
public class MessageNotificationView extends LinearLayout implements View.OnClickListener {
    public View background;

    public FLImageView avatar;

    public FLTextView message;

    public FLConversation conversation;

    public MessageNotificationView(Context context) {
        super(context);
    }

    public MessageNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageNotificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // conversation must be set before the banner can be tapped, or the intent is built from
        // null.
        getContext().startActivity(ConversationActivity.createIntent(getContext(), conversation));
    }

}
