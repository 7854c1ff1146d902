package flipboard.gui.section;

public class ItemDisplayUtil {
}
