package flipboard.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.toolbox.Observer;

/**
 * The audio player screen, opened from the player notification: it shows the item being played
 * and lets the user pause or continue it.
 */
public class AudioPlayerActivity extends FlipboardActivity {
    private TextView titleView;
    private TextView authorView;
    private Button playPauseButton;
    private FLAudioManager audioManager;
    private final Observer<FLAudioManager, FLAudioManager$AudioMessage, Object> audioObserver = new Observer<FLAudioManager, FLAudioManager$AudioMessage, Object>() {
        @Override
        public void update(FLAudioManager sender, FLAudioManager$AudioMessage message, Object arg) {
            flipboardManager.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = flipboardManager.getAudioManager();
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(this);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        authorView = new TextView(this);
        authorView.setGravity(Gravity.CENTER);
        root.addView(authorView);
        playPauseButton = new Button(this);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioManager.isPlaying() || audioManager.isBuffering()) {
                    audioManager.pause("audio_player");
                } else if (audioManager.isPaused() && audioManager.mediaPlayerService != null) {
                    audioManager.mediaPlayerService.resume();
                }
                updateViews();
            }
        });
        root.addView(playPauseButton);
        setContentView(root);
        audioManager.addObserver(audioObserver);
        updateViews();
    }

    final void updateViews() {
        FeedItem item = audioManager.getCurrentItem();
        titleView.setText(item != null ? item.getTitle() : null);
        authorView.setText(item != null ? item.getAuthorDisplayName() : null);
        boolean playing = audioManager.isPlaying() || audioManager.isBuffering();
        playPauseButton.setText(playing ? R.string.pause_description : R.string.play_description);
        playPauseButton.setEnabled(playing || audioManager.isPaused());
    }

    @Override
    protected void onDestroy() {
        if (audioManager != null) {
            audioManager.removeObserver(audioObserver);
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "audio_player";
    }
}
