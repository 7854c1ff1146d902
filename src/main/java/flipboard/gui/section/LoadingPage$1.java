package flipboard.gui.section;

/**
 * Starts the busy indicator of a loading page on the main thread.
 */
class LoadingPage$1 implements Runnable {
    final LoadingPage page;

    LoadingPage$1(LoadingPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.show();
    }
}
