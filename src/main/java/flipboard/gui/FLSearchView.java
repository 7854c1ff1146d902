package flipboard.gui;

public class FLSearchView extends android.widget.LinearLayout {
}
