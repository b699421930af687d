package unnamed;

/**
 * The screen that hosts the viewer's pages (PageView, CustomViewPager); they call back into it.
 */
public interface PageViewListener {
}
