package flipboard.gui;

public class FLPopoverWindow extends android.widget.PopupWindow {
}
