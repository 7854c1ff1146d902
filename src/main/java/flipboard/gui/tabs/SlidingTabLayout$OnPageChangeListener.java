/*
 * Declares the page callbacks SlidingTabLayout passes on from its pager. It adds a reselect event
 * for a tap on the tab already selected.
 */
package flipboard.gui.tabs;

/**
 * Told about the pager's page changes after SlidingTabLayout has updated its tabs.
 */
public interface SlidingTabLayout$OnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);

    void onPageSelected(int position);

    /**
     * The tab of the page already shown was tapped again.
     */
    void onTabReselected(int position);
}
