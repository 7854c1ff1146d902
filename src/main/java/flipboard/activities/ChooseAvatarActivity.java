package flipboard.activities;

import flipboard.service.FlapClient;
import flipboard.util.ObserverAdapter;

/**
 * Base of the sign-up screen: holds the avatar photo the user picked (a local file path in
 * avatarPaths[0], null when none) and can warm up the topic suggestions shown after sign-up.
 */
public abstract class ChooseAvatarActivity extends FlipboardActivity {
    /** Local paths of the chosen avatar photos; only the first is used. */
    protected final String[] avatarPaths = new String[1];

    /**
     * Fetches the recommended topics ahead of time, so the topic picker that follows sign-up
     * shows them without waiting.
     */
    protected final void enableRecommendedTopicPreference() {
        FlapClient.getNetwork().getRecommendedTopics(true, 30).subscribe(new ObserverAdapter());
    }
}
