package flipboard.gui.item;

public interface ItemView {
}
