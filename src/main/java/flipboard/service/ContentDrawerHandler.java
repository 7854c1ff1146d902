/*
 * Keeps the content drawer's top-level list and relays change messages to drawer observers. Each
 * time the watched contentGuide.json loads, the new guide replaces the old one, its editions go to
 * the manager, and refresh rebuilds the list: guide sections first, then a header and the user's
 * account services. Section and account messages from FlipboardManager are forwarded under the
 * handler's own message names.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the content drawer (the content guide's folders from contentGuide.json, then the user's
 * services) and tells the drawer screens when its items or the user's sections and account change.
 */
public class ContentDrawerHandler extends Observable<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> {
    public static final Log log = Log.getLogger("contentdrawer");

    public enum ContentDrawerHandlerMessage {
        /** New top-level items; the argument is the list. */
        TOPLEVEL_INVALIDATED,
        /** The user's sections were replaced; the drawer should be rebuilt. */
        SECTIONS_RESET,
        /** Counters of the user's sections changed; the argument is the top-level list. */
        SECTIONS_INVALIDATED,
        FLIPBOARD_ACCOUNT_LOGGED_IN,
        FLIPBOARD_ACCOUNT_UPDATED
    }

    final FlipboardManager manager;
    /**
     * The list starts empty until the first refresh; observers get the same list object as the
     * argument of TOPLEVEL_INVALIDATED.
     */
    public List<ContentDrawerListItem> topLevelItems = new ArrayList<>();
    private ConfigContentGuide guide;
    private RemoteWatchedFile contentGuideFile;

    ContentDrawerHandler(FlipboardManager manager) {
        this.manager = manager;
        contentGuideFile = manager.watchRemoteFile("contentGuide.json", new RemoteWatchedFile$Observer() {
            @Override
            public void onLoaded(String name, byte[] data, boolean fromCache) throws IOException {
                ConfigContentGuide loaded = JsonSerializationWrapper.fromJson(data, ConfigContentGuide.class);
                if (loaded == null || loaded.sections == null) {
                    // Throwing before the assignment keeps the previous guide and list unchanged.
                    throw new IOException("Bad data in contentGuide.json");
                }
                guide = loaded;
                manager.setContentGuideEditions(loaded.editions);
                // refresh runs inside the callback, so observers are notified synchronously on the
                // thread that delivered the file.
                refresh();
            }

            @Override
            public void onFailed(String message) {
                log.warn("content guide failed to load: %s", message);
            }
        });
        manager.addObserver(new Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Object>() {
            @Override
            public void update(FlipboardManager sender, FlipboardManager.SectionsAndAccountMessage message, Object arg) {
                // Any other manager message is ignored.
                switch (message) {
                    case SECTIONS_RESET:
                        notifyObservers(ContentDrawerHandlerMessage.SECTIONS_RESET, null);
                        break;
                    case FLIPBOARD_ACCOUNT_CREATED:
                        // A newly created account is reported to the drawer as logged in.
                        notifyObservers(ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
                        break;
                    case FLIPBOARD_ACCOUNT_UPDATED:
                        notifyObservers(ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED, null);
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds the top-level items from the content guide and sends them to the observers.
     */
    public final void refresh() {
        List<ContentDrawerListItem> items = new ArrayList<>();
        // guide is read once into a local, so one refresh uses a single guide even if a load
        // replaces it meanwhile.
        ConfigContentGuide current = guide;
        if (current != null && current.sections != null) {
            items.addAll(current.sections);
        }
        // then the user's services, each opening the sections the user has there
        List<ConfigService> services = manager.getAccountServices();
        // The header is added only when there is at least one service, so an empty account list
        // leaves no stray header; getAccountServices must not return null.
        if (!services.isEmpty()) {
            items.add(new ContentDrawerListItemHeader(FlipboardApplication.instance.getString(R.string.accounts_header), null));
            items.addAll(services);
        }
        // The list is replaced, not changed in place, so anyone holding the old list keeps a
        // consistent snapshot.
        topLevelItems = items;
        notifyObservers(ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, items);
    }
}
