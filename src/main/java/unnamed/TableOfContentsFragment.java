/*
 * Shows a book's table of contents in a list and opens the chosen entry in the page viewer.
 * onResume starts a background thread running contentsLoader, which fetches and converts the
 * entries, builds one CommentItem per entry that has an offset, marks the one matching the page on
 * display and posts the list to UiHandler. UiHandler shows and hides a progress dialog, installs
 * the adapter through populateList, then refreshes the adapter once a second until onStop. A click
 * on an item either restarts the viewer at that entry's offset or, for link type 2, shows store
 * guidance.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.activity.TabListActivity;
import jp.co.seldevex.dnpiv.view.StoreInductionView;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

public class TableOfContentsFragment extends BaseTabListFragment {
    /**
     * Holds the fragment weakly, so queued or delayed messages neither keep a destroyed fragment
     * alive nor touch it once it has been collected.
     */
    public static final class UiHandler extends Handler {
        public final WeakReference<TableOfContentsFragment> fragmentRef;

        public UiHandler(TableOfContentsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TableOfContentsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Every Throwable from a message is swallowed and only that message is dropped; if
            // notifyDataSetChanged throws, the rescheduling below is skipped and the once-a-second
            // loop ends.
            try {
                switch (msg.what) {
                    case WHAT_POPULATE_LIST:
                        TableOfContentsFragment.populateList(fragment, (ArrayList<CommentItem>) msg.obj);

                        break;

                    case WHAT_SHOW_PROGRESS:
                        fragment.showProgressDialog();
                        return;

                    case WHAT_HIDE_PROGRESS:
                        if (fragment.dialog != null) {
                            fragment.dialog.dismiss();
                            fragment.dialog = null;
                        }
                        return;

                    case WHAT_NOTIFY_ADAPTER_DATA_SET_CHANGED:
                        fragment.adapter.notifyDataSetChanged();
                        // Re-posts itself, which makes a one-second refresh loop that runs until
                        // onStop removes the pending message.
                        fragment.handler.sendEmptyMessageDelayed(
                                WHAT_NOTIFY_ADAPTER_DATA_SET_CHANGED,
                                1000L);
                        return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public ListView listView = null;
    public TocListAdapter adapter = null;

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the fragment;
     * the loader thread reaches the UI only through it.
     */
    public final UiHandler handler = new UiHandler(this);

    /**
     * Message codes read by UiHandler; the values only need to be distinct within this handler.
     */
    private static final int WHAT_POPULATE_LIST = 4096;

    private static final int WHAT_SHOW_PROGRESS = 4097;
    private static final int WHAT_HIDE_PROGRESS = 4098;
    private static final int WHAT_NOTIFY_ADAPTER_DATA_SET_CHANGED = 4099;

    public final Runnable contentsLoader = new Runnable() {
        @Override
        public void run() {
            // Posted first and paired with the hide message in finally, so the dialog is dismissed
            // on every exit, including the early return when the activity is gone.
            handler.sendEmptyMessage(WHAT_SHOW_PROGRESS);
            try {
                IntEx ecode = new IntEx();
                // The first call passes a null list and only fills ecode; that value then
                // constructs the list that the second call fills.
                DifViewerManager.getV2Instance().getTableOfContentsList(null, ecode);

                DifTableOfContentsInfoList infolist = new DifTableOfContentsInfoList(ecode.get());
                DifViewerManager.getV2Instance().getTableOfContentsList(infolist, ecode);

                DifTableOfContentsInfoList infolist_new = LinkAreaUtils.convertTableOfContents(infolist);

                ArrayList<CommentItem> items = new ArrayList<>();

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = activity.getIntent();
                final String currentOffsetMain = intent.getStringExtra("currentOffsetMain");
                final String currentOffsetSub = intent.getStringExtra("currentOffsetSub");
                boolean offsetSet = false;
                int offsetIndex = 0;

                for (int i = 0; i < infolist_new.size(); i++) {
                    DifTableOfContentsInfo toc = infolist_new.get(i);

                    String offset = toc.getOffset();
                    // Entries without an offset are dropped, so an index into items can differ
                    // from the same entry's index in infolist_new.
                    if (StringUtils.isBlank(offset)) {
                        continue;
                    }

                    StringEx pageStr = new StringEx();
                    int r = BridgeFileUtils.convertOffsetToPage(offset, pageStr);
                    // A failed page conversion keeps the entry in the list but gives it a blank
                    // page number.
                    if (r != 0) {
                        pageStr.set("");
                    }

                    // 情報をセット
                    CommentItem item = new CommentItem();
                    item.offset = toc.getOffset();
                    item.title = toc.getTitleBuf();
                    item.pageNumber = pageStr.get();
                    item.linkType = toc.getLinkType();
                    items.add(item);

                    // 表示中のoffset(main優先、なければsub)に一致する項目を記録する
                    if (StringUtils.equalsIgnoreCaseNonBlank(offset, currentOffsetMain)) {
                        // A main-offset match always wins, and a later main match replaces an
                        // earlier one; a sub match counts only while nothing is set yet. With A
                        // matching sub and then B matching main, B is highlighted.
                        offsetIndex = items.size() - 1;
                        offsetSet = true;
                    } else if (StringUtils.equalsIgnoreCaseNonBlank(offset, currentOffsetSub) && !offsetSet) {
                        offsetIndex = items.size() - 1;
                        offsetSet = true;
                    }
                }

                // At most one item is highlighted, and none when neither offset extra matches any
                // entry.
                if (offsetSet) {
                    items.get(offsetIndex).highlighted = true;
                }

                Message msg;
                // The list travels in msg.obj, so populateList runs on the handler's thread, not
                // the loader thread.
                msg = handler
                        .obtainMessage(WHAT_POPULATE_LIST,
                                items
                        );
                handler.sendMessage(msg);
            } finally {
                handler.sendEmptyMessage(WHAT_HIDE_PROGRESS);
            }
        }
    };

    public static void populateList(TableOfContentsFragment fragment,
                                    ArrayList<CommentItem> items) {
        // The host is cast to TabListActivity; blankColor comes from its launching intent and is
        // passed straight to the adapter.
        Intent intent = ((TabListActivity) fragment.getActivity()).getIntent();
        String blankColor = intent.getStringExtra("blankColor");
        fragment.adapter = new TocListAdapter(fragment.getActivity(), items, blankColor);

        // set adapter cache size
        ActivityManager am = (ActivityManager) fragment.getActivity().getSystemService("activity");
        // Cache size scales with the device memory class: for a memory class of 64 this is 64 ×
        // 209715 = 13,421,760.
        fragment.adapter.cache = new Clearable.MemoryCache(am.getMemoryClass() * 209715);

        fragment.listView.setAdapter(fragment.adapter);

        // Starts the periodic refresh; each populate adds another delayed message, so repeated
        // resumes can run several loops at once until onStop clears them all.
        fragment.handler.sendEmptyMessageDelayed(
                WHAT_NOTIFY_ADAPTER_DATA_SET_CHANGED,
                1000L);
    }

    public final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommentItem item = adapter.getItem(position);
                    // Any link type other than 2 navigates; type 2 only shows store guidance and
                    // never leaves the list.
                    if (item.linkType != 2) {
                        String offset = item.offset;
                        Intent pendingIntent = ((TabListActivity) getActivity()).pendingIntent;
                        Intent intent = getActivity().getIntent();
                        // The activity's own intent is reused and redirected, so its existing
                        // extras go to PageViewActivity along with the new offset.
                        intent.setClass(getActivity(), PageViewActivity.class);
                        intent.putExtra("offset", offset);
                        if (pendingIntent != null) {
                            // Extras from the last result stored by onActivityResult are merged in
                            // and override keys with the same name.
                            intent.putExtras(pendingIntent.getExtras());
                        }
                        // With CLEAR_TOP an existing PageViewActivity in the task is brought
                        // forward and the activities above it are cleared; finish() then closes
                        // this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        if (getActivity() != null) {
                            TabListActivity activity = (TabListActivity) getActivity();
                            // Guidance appears only with a non-blank store URL and previewMode
                            // equal to "no"; otherwise the click does nothing.
                            if (!StringUtils.isBlank(activity.storeInductionUrl)
                                    && StringUtils.equalsIgnoreCaseNonBlank(activity.previewMode, "no")) {
                                // 書店誘導を表示
                                StoreInductionView inductionView = activity.storeInductionView;
                                inductionView.params.transitionType = LinkType.THUMBNAIL_JUMP;
                                inductionView.hasPendingUpdate = true;
                                inductionView.refresh(true);
                            }
                        }
                    }
                }
            };

    // region Override methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view exists only once onCreateView has inflated the layout, and it must be set
        // before the first populate message runs, because populateList attaches the adapter to it.
        listView = (ListView) getView().findViewById(R.id.v_dnpiv_list_view_list);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() != null) {
            // The result is passed up to the host and kept as pendingIntent, which the next
            // navigating click merges into its intent.
            getActivity().setResult(resultCode, data);
            ((TabListActivity) getActivity()).pendingIntent = data;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v_dnpiv_listview,
                container,
                false);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Clearing the adapter and then detaching it lets the list view and its items be
            // released along with the view.
            adapter.clear();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new loader thread starts on every resume, so the contents are reloaded each time the
        // fragment comes back to the foreground.
        new Thread(contentsLoader).start();
    }

    @Override
    public void onStop() {
        // Only the refresh loop is cancelled; populate, show and hide messages already in the
        // queue still run.
        handler.removeMessages(WHAT_NOTIFY_ADAPTER_DATA_SET_CHANGED);

        super.onStop();
    }

    // endregion
}
