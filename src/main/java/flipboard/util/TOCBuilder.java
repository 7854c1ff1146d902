/*
 * Sends one default-sections request. On success it picks the list for the device locale, adds
 * each section to the user in order and then calls onTOCBuilt; on failure it passes the message on
 * to onTOCBuildFailed.
 */
package flipboard.util;

import android.app.Activity;

import flipboard.model.DefaultSectionInfo;
import flipboard.service.Flap$DefaultSectionsRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a first table of contents for a user who has none: the default sections for the device
 * language are added to the user, then the observer is told.
 */
public class TOCBuilder {

    public static void build(Activity activity, final User user, final TOCBuilder$TOCBuilderObserver observer) {
        new Flap$DefaultSectionsRequest(FlipboardManager.instance).submit(new Flap$TypedResultObserver() {
            @Override
            @SuppressWarnings("unchecked")
            public void notifySuccess(Object result) {
                // The result maps locale keys to ordered lists of default sections. Example: on a
                // device set to pt_BR the key is "pt_BR" if the map has it, else "pt", else "en".
                Map<String, ArrayList<DefaultSectionInfo>> sectionsByLocale = (Map<String, ArrayList<DefaultSectionInfo>>) result;
                String locale = Locale.getDefault().toString();
                String language = Locale.getDefault().getLanguage();
                // the full locale first, then the language, then English
                String key = sectionsByLocale.containsKey(locale) ? locale : sectionsByLocale.containsKey(language) ? language : "en";
                ArrayList<DefaultSectionInfo> infos = sectionsByLocale.get(key);
                // If there is no list for the chosen key, not even for "en", nothing is added, yet
                // the observer is still told the build succeeded.
                if (infos != null) {
                    for (int i = 0; i < infos.size(); i++) {
                        DefaultSectionInfo info = infos.get(i);
                        // Every default section is made with the service "flipboard" and the
                        // info's id, title and image.
                        Section section = new Section(info.remoteid, info.title, "flipboard", info.imageURL, false);
                        // The third argument is true only for the last section: with four
                        // sections, only when i is 3.
                        user.addSection(section, true, i == infos.size() - 1, "default_toc");
                    }
                }
                observer.onTOCBuilt();
            }

            @Override
            public void notifyFailure(String message) {
                observer.onTOCBuildFailed(message);
            }
        });
    }
}
