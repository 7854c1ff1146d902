package flipboard.model;

public class SidebarGroup$RenderHints {
}
