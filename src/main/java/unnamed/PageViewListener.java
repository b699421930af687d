package unnamed;

/**
 * The screen that hosts the viewer's pages (PageView, CustomViewPager); they call back into it.
 */
public interface PageViewListener {
    /** A page starts loading: the screen may show that it is busy. */
    void onLoadStarted();

    /** The current page is on screen. */
    void onLoadFinished();
}
