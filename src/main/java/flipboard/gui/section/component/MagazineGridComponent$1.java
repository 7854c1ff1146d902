/*
 * Declares an empty package-private class with no members.
 */
package flipboard.gui.section.component;

class MagazineGridComponent$1 {}
