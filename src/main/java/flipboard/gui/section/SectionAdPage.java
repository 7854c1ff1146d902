package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import flipboard.model.Ad;
import flipboard.service.Section;

/**
 * Wraps an ad to look like a typical section page.
 */
public class SectionAdPage extends SectionPage {

    /**
     * The ad this page wraps; the constructor sets it and nothing here changes it.
     */
    private Ad ad;

    public SectionAdPage(Context context, Group group, Section section, String partitionId, Ad ad) {
        super(context, group, section, partitionId);

        this.ad = ad;

        // Hides the section header so the page shows only the ad content.
        header.getView().setVisibility(View.GONE);
        setIsImagePage(true);
    }

    public Ad getAd() {
        return ad;
    }

    // Ad pages draw no debug scores.
    @Override
    protected final void drawDebugScores(Canvas canvas) {
    }

    /**
     * Left empty so ad pages show no hints.
     */
    @Override
    public final void showHints() {
    }
}
