package flipboard.service;

import android.util.Pair;

import flipboard.model.flapresponse.ShortenSectionResponse;

import rx.functions.Func1;

/**
 * Turns a shorten-section response into a pair of section id and permalink.
 */
final class FlapClient$8 implements Func1<ShortenSectionResponse, Pair<String, String>> {
        @Override
        public Pair<String, String> call(ShortenSectionResponse response) {
            // Throwing here sends the server's error message down the error path, where it
            // triggers the dialog.
            if (!response.success) {
                throw new RuntimeException(response.errormessage);
            }
            String sectionId = response.result;
            // The raw result is normalized into a section id before it is returned.
            sectionId = FlipboardManager.toSectionId(sectionId);
            String sectionLink = response.getPermalink();
            return new Pair<String, String>(sectionId, sectionLink);
        }
    }
