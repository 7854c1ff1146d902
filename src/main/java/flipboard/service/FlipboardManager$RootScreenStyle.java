/*
 * FlipboardManager.getRootScreenStyle picks TOC in tablet mode and TAB otherwise.
 */
package flipboard.service;

/**
 * The kind of root screen the app opens: a tab pager (MainActivity) or a table of contents grid
 * (TOCActivity).
 */
public enum FlipboardManager$RootScreenStyle {
    TAB,
    TOC
}
