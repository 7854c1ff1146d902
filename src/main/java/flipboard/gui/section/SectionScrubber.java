package flipboard.gui.section;

public class SectionScrubber extends android.view.ViewGroup {
}
