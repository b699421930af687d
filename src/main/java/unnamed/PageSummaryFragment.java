/*
 * Shows a grid of page thumbnails for a book and opens the page viewer on the tapped page. Message
 * 4096 to the handler runs populate. It is sent on every resume, and on configuration change when
 * ReaderSettings orientation is 2. populate reads the book metadata and page list, drops white
 * pages, orders the cells and marks the page matching the currentOffsetMain extra. It then
 * installs a PageSummaryAdapter with a memory-sized thumbnail cache and scrolls the grid. populate
 * needs gridView, which onActivityCreated sets.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.activity.TabListActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;

public class PageSummaryFragment extends BaseTabListFragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onActivityCreated; populate and the scroll listener use it without a null check.
     */
    public GridView gridView = null;
    public PageSummaryAdapter adapter = null;
    /**
     * First visible cell recorded whenever scrolling stops; populate restores it when no offset is
     * selected.
     */
    public int scrollPosition = 0;
    /**
     * Sends rebuild messages while holding only a weak reference to this fragment.
     */
    public final PageSummaryHandler handler = new PageSummaryHandler(this);

    public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public final void onScroll(AbsListView view, int first, int visible, int total) {
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int state) {
            // Positions are saved only at idle, so positions passed through during a fling are not
            // stored.
            if (state == SCROLL_STATE_IDLE)
                scrollPosition = gridView.getFirstVisiblePosition();
        }
    };

    /**
     * ページサマリーデータを構築します。
     */
    public static void populate(PageSummaryFragment pageSummaryFragment) {

        // The previous adapter is cleared and dropped before the rebuild.
        if (pageSummaryFragment.adapter != null) {
            pageSummaryFragment.adapter.clear();
            pageSummaryFragment.adapter = null;
        }

        var bookMeta = new DifBookMeta();
        // Both calls fill the objects passed in; the IntEx holders are not read afterwards.
        BridgeFileUtils.getBookMetaData(bookMeta, new IntEx());

        var pageStructureInfos = new ArrayList<DifPageStructureInfo>();
        DifViewerManager.getV2Instance().getPageList(pageStructureInfos, new IntEx());

        int column = pageSummaryFragment.getResources().getInteger(R.integer.v_dnpiv_page_summary_column);
        Context context = pageSummaryFragment.getContext();
        Point displaySize;
        // On API 30+ the size is the current window bounds minus navigation bar and cutout insets,
        // so a resized window is respected. Older versions use the default display's full metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // ナビゲーションバーとカットアウトを除いたウィンドウサイズ
            Point bounds = new Point(0, 0);
            WindowMetrics windowMetrics = pageSummaryFragment.getActivity().getWindowManager().getCurrentWindowMetrics();
            bounds.set(windowMetrics.getBounds().width(), windowMetrics.getBounds().height());
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int horizontalInsets = insets.left + insets.right;
            int verticalInsets = insets.bottom + insets.top;
            displaySize = new Point(bounds.x - horizontalInsets, bounds.y - verticalInsets);
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            displaySize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        int width = displaySize.x;
        int padding = pageSummaryFragment.getResources().getDimensionPixelSize(R.dimen.v_dnpiv_page_summary_grid_padding);
        // Example: width 1080, padding 16 and 4 columns give (1080 - 32) / 4 = 262 pixels per
        // column.
        int columnWidth = (width - (padding * 2)) / column;

        ArrayList<CommentItem> people;

        // Bind position 1 lays out each row right to left. Pages are buffered a row at a time, and
        // each full row is appended in reverse. The last row is padded with null up to the column
        // count before reversing, so the blanks end up at its start. Example with 3 columns and
        // pages A to E: C B A, then null E D. An empty page list yields one row of nulls.
        if (bookMeta.getBindPosition().getValue() == 1) // 行ごとに逆順に並べる
        {
            people = new ArrayList<>();

            var reversePageList = new ArrayList<CommentItem>();

            int count = 0;
            for (int i = 0; i < pageStructureInfos.size(); i++) {
                DifPageStructureInfo p = pageStructureInfos.get(i);
                if (PageViewHelper.isWhitePage(p))
                    continue;

                var people1 = new CommentItem();
                people1.offset = p.getOffset();

                // At count 0 this flushes an empty buffer, so nothing is added.
                if (count % column == 0) {
                    for (int j = reversePageList.size() - 1; j >= 0; j--) {
                        people.add(reversePageList.get(j));
                    }
                    reversePageList.clear();
                    reversePageList.add(people1);

                } else {
                    reversePageList.add(people1);
                }

                count++;
            }

            while (reversePageList.size() < column) {
                reversePageList.add(null);
            }

            for (int j = reversePageList.size() - 1; j >= 0; j--) {
                people.add(reversePageList.get(j));
            }
        } else
        {
            people = new ArrayList<>();
            for (int i = 0; i < pageStructureInfos.size(); i++) {
                DifPageStructureInfo p = pageStructureInfos.get(i);

                if (PageViewHelper.isWhitePage(p))
                    continue;

                var people1 = new CommentItem();
                people1.offset = p.getOffset();
                people.add(people1);
            }
        }

        var intent = pageSummaryFragment.getActivity().getIntent();
        String selectOffset = intent.getStringExtra("currentOffsetMain");

        // Null cells are padding from the reversed layout and can't be selected.
        for (CommentItem p : people) {
            if (p == null)
                continue;

            if (StringUtils.equalsIgnoreCaseNonBlank(p.offset, selectOffset))
                p.selected = true;
        }

        var activity = pageSummaryFragment.getActivity();
        var adapter = new PageSummaryAdapter(activity, 0, people);

        adapter.columnWidth = 0;
        adapter.thumbnailCache = null;
        adapter.currentTask = null;
        // The load handler and thumbnail loader are bound to this adapter instance.
        adapter.loadHandler = new PageSummaryAdapter.LoadHandler(adapter);
        adapter.columnWidth = columnWidth;

        var activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes; multiplying by 1024 * 1024 / 3 (349525 in integer math)
        // gives about a third of it in bytes. For example, 192 gives 67,108,800.
        int cacheMemory = activityManager.getMemoryClass() * (1024 * 1024 / 3);
        adapter.thumbnailCache = new PageSummaryAdapter.ThumbnailCache(cacheMemory);
        adapter.thumbnailLoader = adapter.new ThumbnailLoader();

        pageSummaryFragment.adapter = adapter;
        pageSummaryFragment.gridView.setAdapter(adapter);
        // The scroll listener keeps scrollPosition current for the next rebuild.
        pageSummaryFragment.gridView.setOnScrollListener(pageSummaryFragment.scrollListener);
        pageSummaryFragment.gridView.setColumnWidth(columnWidth);

        if (selectOffset == null) {
            pageSummaryFragment.gridView.setSelection(pageSummaryFragment.scrollPosition);
        } else {
            // For content types 1 and 2, the last two characters are removed and the rest is read
            // as a 1-based page number. For example, "1200" becomes "12" and selects 11. Other
            // types use the whole offset as an index. A non-numeric or too-short offset throws
            // here, and the handler swallows it after the adapter is already installed.
            if (bookMeta.getContentType() == 1 || bookMeta.getContentType() == 2) {
                // 末尾2文字を除き、1オリジンのページ番号として扱う
                selectOffset = selectOffset.substring(0, selectOffset.length() - 2);
                pageSummaryFragment.gridView.setSelection(Integer.parseInt(selectOffset)-1);

            } else {
                pageSummaryFragment.gridView.setSelection(Integer.parseInt(selectOffset));  // offsetはPageIndexとして使用できる
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.v_dnpiv_page_summary, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        var mainView = getView();
        gridView = mainView.findViewById(R.id.v_dnpiv_page_summary_grid_view);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Clears the adapter and detaches it so the grid holds no reference to it after the view
        // is gone.
        if (adapter != null)
            adapter.clear();

        if (gridView != null)
            gridView.setAdapter(null);

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a result received here on to the host activity and keeps the intent as
        // pendingIntent, which onItemClick merges later. The cast requires the host to be a
        // TabListActivity.
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
            ((TabListActivity) getActivity()).pendingIntent = data;
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The grid is rebuilt on every resume.
        handler.sendEmptyMessage(4096);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rebuild on configuration change happens only when ReaderSettings.INSTANCE.orientation
        // is 2.
        if (ReaderSettings.INSTANCE.orientation == 2)
            handler.sendEmptyMessage(4096);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null padding cells are not clickable.
        if (adapter.getItem(position) == null)
            return;

        var pendingIntent = ((TabListActivity) getActivity()).pendingIntent;

        String offset = adapter.getItem(position).offset;
        int percent = adapter.getItem(position).percent;
        Intent intent = getActivity().getIntent();
        intent.setClass(getActivity(), PageViewActivity.class);
        intent.putExtra("offset", offset);
        intent.putExtra("percent", percent);

        if (pendingIntent != null) {
            // Extras from the last received result are added to the viewer intent and replace any
            // keys it already has.
            intent.putExtras(pendingIntent.getExtras());
        }

        // If PageViewActivity is already in the task, activities above it are cleared instead of
        // stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        getActivity().finish();
    }

    /**
     * ページサマリーデータ構築用のハンドラ
     */
    public static final class PageSummaryHandler extends Handler {

        /**
         * A weak reference lets a pending message outlive the fragment without keeping it in
         * memory.
         */
        public final WeakReference<PageSummaryFragment> fragmentRef;

        public PageSummaryHandler(PageSummaryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            PageSummaryFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            // Any Throwable from populate is swallowed, leaving the grid in whatever state the
            // build had reached.
            try {
                switch (msg.what) {
                    case 4096:
                        populate(fragment);
                        break;
                }
            } catch (Throwable e) {
                // 構築中の例外は無視する
            }
        }
    }
}
