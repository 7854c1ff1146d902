/*
 * Shows one Flipchat conversation with a single other participant: a header in the conversation's
 * color with both avatars, a message list fed live from Flipchat.getMessages, and an input field
 * that reports typing state and sends text. The conversation arrives as JSON in the intent built
 * by createIntent, and onCreate decodes it first because the window colors, header and adapter all
 * read it. Incoming messages are batched per second and appended to the adapter's list, and
 * MessageItemAnimator pops new rows in. Entry and exit both animate the input bar and list, and
 * exit waits for its animation before finishing.
 */
package flipboard.flipchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.json.JsonSerializationWrapper;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ObserverAdapter;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ConversationActivity extends FlipboardActivity {
    View conversationBackground;
    FLImageView conversationAvatar;
    TextView conversationName;
    FLImageView userAvatar;
    RecyclerView messageList;
    View inputLayout;
    EditText inputField;

    /**
     * Decoded from the launch intent in onCreate and null until then; every later step reads it,
     * including the typing and send calls.
     */
    FLConversation conversation;

    /**
     * Owns the messages list that the subscription in onCreate appends to; its item count drives
     * the scroll position.
     */
    MessagesAdapter adapter;

    /**
     * The conversation travels as a JSON string under the "conversation" key, which onCreate reads
     * back with the same key and class.
     */
    public static Intent createIntent(Context context, FLConversation conversation) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("conversation", JsonSerializationWrapper.toJson(conversation));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        conversation = JsonSerializationWrapper.fromJson(intent.getStringExtra("conversation"), FLConversation.class);

        // The status bar takes the conversation color, and the navigation bar gets black25 blended
        // with that color. Both setters exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(conversation.color);
            window.setNavigationBarColor(AndroidUtil.blendColors(getResources().getColor(R.color.black25), conversation.color));
        }

        bottomSheetEnabled = true;
        setContentView(R.layout.activity_conversation);
        setSupportActionBar(getToolbar());
        // Must follow setContentView, because the injector looks up each field's view in the
        // inflated layout and fails on any that is missing.
        ButterKnife.inject(this);

        conversationBackground.setBackgroundColor(conversation.color);
        // The header shows the one other participant; tapping either avatar opens that person's
        // section through OnParticipantClickListener.
        conversationName.setText(conversation.getOnlyOtherParticipant().name);
        conversationAvatar.setImage(conversation.getOnlyOtherParticipant().avatar);
        conversationAvatar.setOnClickListener(new OnParticipantClickListener(conversation.getOnlyOtherParticipant()));

        userAvatar.setImage(FLParticipant.me().avatar);
        userAvatar.setOnClickListener(new OnParticipantClickListener(FLParticipant.me()));

        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setItemAnimator(new MessageItemAnimator());
        messageList.setHasFixedSize(true);
        messageList.setItemViewCacheSize(10);
        adapter = new MessagesAdapter(this, conversation);
        messageList.setAdapter(adapter);

        // Messages are collected into one-second batches so that a burst becomes a single insert.
        // buffer still emits an empty list each second when nothing new arrives, and the filter
        // drops those lists. The chain is tied to messageList through BindTransformer.
        Flipchat.getMessages(conversation)
                .buffer(1, TimeUnit.SECONDS)
                .compose(BindTransformer.forView(messageList))
                .filter(new Func1<List<FLMessage>, Boolean>() {
                    @Override
                    public Boolean call(List<FLMessage> flMessages) {
                        return flMessages.size() > 0;
                    }
                })
                .subscribe(new ObserverAdapter<List<FLMessage>>() {
                    @Override
                    public void onNext(List<FLMessage> messages) {
                        adapter.messages.addAll(messages);
                        // The insert range starts at the old size. With 5 messages and a batch of
                        // 3, the size becomes 8 and rows 5 to 7 are announced, which
                        // MessageItemAnimator then pops in.
                        adapter.notifyItemRangeInserted(adapter.messages.size() - messages.size(), messages.size());
                        // Keeps the newest message in view after each batch.
                        messageList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                });

        inputField.addTextChangedListener(new FLTextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the clear in send, so emptying the field by either
                // path reports typing as stopped.
                if (inputField.getText().length() == 0) {
                    Flipchat.setTyping(conversation, false);
                } else {
                    Flipchat.setTyping(conversation, true);
                }
            }
        });

        // Entry animation: after a 400 ms delay, the input bar rises 100 px and the list 200 px
        // into place over 150 ms while both fade in.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(inputLayout, View.TRANSLATION_Y, 100, 0),
                ObjectAnimator.ofFloat(inputLayout, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(messageList, View.TRANSLATION_Y, 200, 0),
                ObjectAnimator.ofFloat(messageList, View.ALPHA, 0, 1)
        );
        animatorSet.setDuration(150);
        animatorSet.setStartDelay(400);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    @Override protected final boolean areConversationsEnabled() {
        return false;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversation_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                // The deletion result is delivered on the main thread so that finish runs there;
                // the activity closes whatever the boolean says.
                Flipchat.deleteConversation(conversation)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override public void call(Boolean deleted) {
                                finish();
                            }
                        });
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays the entry animation in reverse with no delay, each animator starting from the view's
     * current value. It calls the inherited finishAfterTransition only once the animation ends, so
     * the views fade out first.
     */
    @Override
    @TargetApi(21)
    public void finishAfterTransition() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(inputLayout, View.TRANSLATION_Y, 100),
                ObjectAnimator.ofFloat(inputLayout, View.ALPHA, 0),
                ObjectAnimator.ofFloat(messageList, View.TRANSLATION_Y, 200),
                ObjectAnimator.ofFloat(messageList, View.ALPHA, 0)
        );
        animatorSet.setDuration(150);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ConversationActivity.super.finishAfterTransition();
            }
        });
        animatorSet.start();
    }

    /**
     * Bound to the send button by the view injector. Empty input does nothing. The field is
     * cleared before sending, which also fires the typing watcher with an empty field. The send
     * result goes to an ObserverAdapter that overrides nothing, and the call is bound to
     * messageList.
     */
    public void send() {
        if (inputField.length() > 0) {
            String text = inputField.getText().toString();
            inputField.setText("");
            Flipchat.sendText(conversation, text)
                    .compose(BindTransformer.<FLMessage>forView(messageList))
                    .subscribe(new ObserverAdapter<FLMessage>());
        }
    }

    @Override
    public final String getScreenName() {
        return "conversation";
    }

    /**
     * Gives added rows a scale-and-fade pop and passes removes, moves and changes to a wrapped
     * DefaultItemAnimator. An add moves through two lists. animateAdd queues the holder in
     * pendingAdds, runPendingAnimations moves it to activeAdds while it animates, and the end or
     * cancel listener removes it. isRunning counts only activeAdds and the wrapped animator.
     */
    private class MessageItemAnimator extends RecyclerView.ItemAnimator {
        private RecyclerView.ItemAnimator defaultAnimator = new DefaultItemAnimator();
        private ArrayList<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
        ArrayList<RecyclerView.ViewHolder> activeAdds = new ArrayList<>();

        @Override
        public void runPendingAnimations() {
            // Starts the delegate's queued removes, moves and changes first, then each queued add.
            defaultAnimator.runPendingAnimations();

            for (final RecyclerView.ViewHolder holder : pendingAdds) {
                final View itemView = holder.itemView;
                activeAdds.add(holder);
                final ViewPropertyAnimatorCompat compat = ViewCompat.animate(itemView);
                // Animates from the half scale and zero alpha set in animateAdd back to full over
                // 300 ms. OvershootInterpolator with tension 1.5 carries the scale slightly past 1
                // before it settles.
                ViewPropertyAnimatorCompat scaled = compat.alpha(1).scaleX(1);
                scaled.scaleY(1);
                scaled.setDuration(300)
                        .setInterpolator(new OvershootInterpolator(1.5f))
                        .setListener(new ViewPropertyAnimatorListener() {
                            @Override public void onAnimationStart(View view) {
                                dispatchAddStarting(holder);
                            }

                            // End and cancel both clear the listener, report the add finished and
                            // drop the holder from activeAdds. The whole-batch finish is
                            // dispatched only when nothing else, here or in the delegate, is still
                            // running.
                            @Override public void onAnimationEnd(View view) {
                                ViewCompat.setAlpha(view, 1);
                                compat.setListener(null);
                                dispatchAddFinished(holder);
                                activeAdds.remove(holder);
                                if (!isRunning()) {
                                    dispatchAnimationsFinished();
                                }
                            }

                            @Override public void onAnimationCancel(View view) {
                                compat.setListener(null);
                                dispatchAddFinished(holder);
                                activeAdds.remove(holder);
                                if (!isRunning()) {
                                    dispatchAnimationsFinished();
                                }
                            }
                        }).start();
            }

            // Every queued add was started above, so the queue is emptied for the next pass.
            pendingAdds.clear();
        }

        @Override public boolean animateAdd(RecyclerView.ViewHolder holder) {
            // A reused holder may still be mid-animation, so it is ended first and only then given
            // its start state.
            endAnimation(holder);
            holder.itemView.setScaleY(0.5f);
            holder.itemView.setScaleX(0.5f);
            holder.itemView.setAlpha(0);
            pendingAdds.add(holder);
            // Returning true asks RecyclerView to call runPendingAnimations later.
            return true;
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder holder) {
            return defaultAnimator.animateRemove(holder);
        }

        @Override
        public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            return defaultAnimator.animateMove(holder, fromX, fromY, toX, toY);
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            return defaultAnimator.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
        }

        /**
         * Stops the delegate's animation and any property animation on the view. A holder still
         * waiting in pendingAdds never started, so it is snapped to its final state and reported
         * finished here.
         */
        @Override public void endAnimation(RecyclerView.ViewHolder holder) {
            defaultAnimator.endAnimation(holder);
            holder.itemView.animate().cancel();
            if (pendingAdds.remove(holder)) {
                holder.itemView.setAlpha(1);
                holder.itemView.setScaleX(1);
                holder.itemView.setScaleY(1);
                dispatchAddFinished(holder);
            }
        }

        @Override public void endAnimations() {
            defaultAnimator.endAnimations();
            // Indexed from the end so that entries the cancel listener removes from activeAdds do
            // not shift the ones still to visit.
            for (int i = activeAdds.size() - 1; i >= 0; --i) {
                ViewCompat.animate(activeAdds.get(i).itemView).cancel();
            }
            // Queued adds that never started are jumped to their end state and reported finished.
            for (RecyclerView.ViewHolder holder : pendingAdds) {
                holder.itemView.setAlpha(1);
                holder.itemView.setScaleX(1);
                holder.itemView.setScaleY(1);
                dispatchAddFinished(holder);
            }
            pendingAdds.clear();
            if (!isRunning()) {
                dispatchAnimationsFinished();
            }
        }

        @Override public boolean isRunning() {
            return !activeAdds.isEmpty() || defaultAnimator.isRunning();
        }
    }

    /**
     * Opens the participant's profile section and tags the navigation source as a conversation for
     * usage events.
     */
    private class OnParticipantClickListener implements View.OnClickListener {
        private final FLParticipant participant;

        public OnParticipantClickListener(FLParticipant participant) {
            this.participant = participant;
        }

        @Override public void onClick(View v) {
            Bundle args = new Bundle();
            args.putString("source", UsageEvent.SectionNavFrom.conversation.toString());
            SocialHelper.openSection(new Section(participant.sectionLink, participant.name, "flipboard", participant.avatar, true), ConversationActivity.this, args);
        }
    }
}
