/*
 * A popup window that holds a list of quick action items and places itself next to an anchor view.
 * The constructor reads the arrow offset dimension and caches the display size. Subclasses fill
 * the items in createQuickActionList, supply the vertical position and draw the arrow. A content
 * view must be set before show, for example through setContentView with a layout id. Each show
 * call then rebuilds the items, measures the content, works out the x position, asks the subclass
 * for y and displays the popup at those screen coordinates.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * QuickActionPopup abstract class
 */
public abstract class BaseQuickActionPopup extends PopupWindow {

    /**
     * Set in the constructor and used for resources, inflation and the window service.
     */
    protected Context context = null;

    /**
     * Display size in pixels, captured once at construction and not refreshed afterwards.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;

    /**
     * Vertical arrow offset in pixels, taken from the c_arrow_offset dimension unless
     * setArrowOffsetY replaces it.
     */
    private int arrowOffsetY = 0;

    private View.OnClickListener listener = null;

    /**
     * Items shown by the popup; addQuickAction skips null, but subclasses can also change this
     * list directly.
     */
    protected ArrayList<QuickActionItem> quickActionList = new ArrayList<>();

    public BaseQuickActionPopup(Context context) {
        super(context);
        this.context = context;

        // Must run after context is assigned, because it reads resources through context.
        initializeDefault();

        // Makes the popup take focus and accept touches, including touches that land outside its
        // bounds.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Picks the popup's left x. If the popup would run past the right screen edge, it is aligned
     * to that edge and pulled in by the c_margin_quickaction_xpos margin. If that margin makes x
     * negative, half of the edge-aligned x is used instead. Otherwise the popup is centred on an
     * anchor wider than itself, or left-aligned with a narrower one. Example: screen 1080,
     * rect.left 900, width 300, margin 32 gives 1200 > 1080, so 780 - 32 = 748. With width 1070,
     * the result 10 - 32 is negative, so 10 / 2 = 5.
     */
    private int getXpositioning(View anchor, Rect rect, int measuredWidth) {
        WindowManager windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        // This local width, read from the anchor's context, shadows the cached screenWidth field.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        if (rect.left + measuredWidth > screenWidth) {
            int xPos = screenWidth - measuredWidth;
            int marginXPos = xPos - context.getResources().getDimensionPixelSize(R.dimen.c_margin_quickaction_xpos);
            if (marginXPos < 0) {
                marginXPos = xPos / 2;
            }
            return marginXPos;
        } else {
            // Example: anchor left 100 and width 400, popup width 200, so centerX 300 - 100 = 200.
            if (anchor.getWidth() > measuredWidth) {
                return rect.centerX() - (measuredWidth / 2);
            } else {
                return rect.left;
            }
        }
    }

    private void initializeDefault() {
        arrowOffsetY = context.getResources().getDimensionPixelSize(R.dimen.c_arrow_offset);
    }

    public void addQuickAction(QuickActionItem qa) {
        if (qa != null) {
            quickActionList.add(qa);
        }
    }

    public void clearAllQuickActions() {
        if (!quickActionList.isEmpty()) {
            quickActionList.clear();
        }
    }

    /**
     * Called by both show methods before measuring, so it runs on every show.
     */
    public abstract void createQuickActionList();

    public int getArrowOffsetY() {
        return arrowOffsetY;
    }

    /**
     * Receives the anchor's screen rectangle and the content view after measuring, so
     * implementations can read its measured height.
     */
    public abstract int getYpositioning(Rect rect, View measuredHeight);

    public View.OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Returns null when pos is at or past the end. A negative pos passes the size check, so get
     * throws IndexOutOfBoundsException; for example size 3 and pos -1.
     */
    public QuickActionItem getQuickAction(int pos) {
        return quickActionList.size() > pos ? quickActionList.get(pos) : null;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getSize() {
        return quickActionList.size();
    }

    public void setArrowOffsetY(int arrowOffsetY) {
        this.arrowOffsetY = arrowOffsetY;
    }

    /**
     * Inflates with no parent, so the root's XML layout params are not applied; show sets
     * WRAP_CONTENT params itself.
     */
    public void setContentView(int layoutId) {
        var contentView = LayoutInflater.from(context).inflate(layoutId, null);

        setContentView(contentView);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        listener = onClickListener;
    }

    public void show(View anchor) {

        var convertView = getContentView();
        if (convertView != null) {
            int xPos, yPos;

            // A transparent background means only the content view's own drawing is visible.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            createQuickActionList();

            // The anchor's screen coordinates, the same coordinate space as the x and y passed to
            // showAtLocation with NO_GRAVITY.
            int anchorLocation[] = new int[2];
            anchor.getLocationOnScreen(anchorLocation);

            Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1], anchorLocation[0] +
                    anchor.getWidth(), anchorLocation[1] + anchor.getHeight());

            convertView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measuring here gives the content its measured width for getXpositioning and its
            // measured height for getYpositioning.
            convertView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            xPos = getXpositioning(anchor, anchorRect, convertView.getMeasuredWidth());
            yPos = getYpositioning(anchorRect, convertView);

            // The arrow is placed once x is final; the anchor rectangle lets the subclass aim it
            // at the anchor.
            showArrow(xPos, anchorRect);

            showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        } else {
            // Without a content view nothing is displayed; the problem is reported instead.
            Preconditions2.reportError("You need to set the content view using the setContentView method");
        }
    }

    /**
     * Shows the popup at caller-given coordinates and skips the position computation, but still
     * rebuilds the items and measures the content.
     */
    public void show(View anchor, int xPos, int yPos) {
        var convertView = getContentView();
        if (convertView != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            createQuickActionList();

            convertView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // No anchor rectangle exists on this path, so the one-argument arrow overload is used.
            showArrow(xPos);

            showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        } else {
            Preconditions2.reportError("You need to set the content view using the setContentView method");
        }
    }

    public abstract void showArrow(int xPos);

    /**
     * Used by the anchored show, after both x and the anchor rectangle are known.
     */
    public abstract void showArrow(int xPos, Rect rect);
}
