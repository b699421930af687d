/*
 * Shows the reader's bookmarks as a list inside a tabbed list screen and lets the user jump to one
 * or delete one. onResume starts a BookmarkLoader on a new thread. The loader posts messages to
 * BookmarkHandler to open the progress dialog, deliver the built list and then close the dialog.
 * Showing a non-empty list also starts a once-a-second redraw, which onStop cancels. Tapping a
 * row, or choosing the jump entry in its context menu, reopens the page viewer at that bookmark.
 * Choosing delete opens a confirmation dialog that is given the handler, and message 4096 on that
 * handler deletes selectedBookmark and reloads the list.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.activity.TabListActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

public class BookmarkListFragment extends BaseTabListFragment {
    public ListView listView = null;
    public LinearLayout emptyLayout = null;
    public TextView emptyText = null;
    public BookmarkListAdapter adapter = null;
    /**
     * Item the user long-pressed. onCreateContextMenu sets it, and the context menu actions and
     * the delete message read it. It stays set after the menu closes.
     */
    public CommentItem selectedBookmark = null;
    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * the fragment. The loader thread posts to it, so list and dialog updates run on that thread
     * and not on the loader's.
     */
    public final BookmarkHandler handler = new BookmarkHandler(this);
    /**
     * One runnable reused for every reload; each reload starts it on a fresh thread.
     */
    public final BookmarkLoader loader = new BookmarkLoader(this);
    /**
     * Opens the page viewer at the tapped row's bookmark by retargeting the activity's own intent
     * rather than building a new one.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
            Intent pIntent = ((TabListActivity) getActivity()).pendingIntent;

            String bookmarkOffset = adapter.getItem(i).offset;
            int percent = adapter.getItem(i).percent;

            Intent intent = getActivity().getIntent();
            intent.setClass(getActivity(), PageViewActivity.class);
            intent.putExtra("offset", bookmarkOffset);
            intent.putExtra("percent", percent);
            // Extras from a stored result are added after offset and percent, so they win on any
            // key the two share.
            if (pIntent != null) {
                intent.putExtras(pIntent.getExtras());
            }
            // CLEAR_TOP plus finish() leave the viewer in place of this list screen instead of
            // stacking on top of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here. showBookmarks and the handler rely on these fields, and
        // onResume, which starts the first load, runs after this callback in the fragment
        // lifecycle.
        listView = (ListView) getView().findViewById(R.id.v_dnpiv_list_view_list);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.v_dnpiv_list_view_empty_layout);
        emptyText = (TextView) getView().findViewById(R.id.v_dnpiv_list_view_empty_text);
        // Long presses on rows open the bookmark menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v_dnpiv_listview, container, false);
    }

    @Override
    public void onDestroyView() {
        // Empties the adapter and detaches it, so the destroyed list view no longer holds the
        // adapter or its items. showBookmarks builds a fresh adapter on the next load.
        if (adapter != null) {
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
        // Reloads on every resume, so coming back from another screen shows the current bookmarks.
        new Thread(loader).start();
    }

    @Override
    public void onStop() {
        // Cancels the queued redraw. Message 4101 reschedules itself each time it runs, so
        // removing the queued copy ends the loop while the fragment is stopped.
        handler.removeMessages(4101);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result up as the activity's own result and keeps it in pendingIntent, whose
        // extras the next jump to the page viewer merges in. The base class handles it only when
        // the fragment is detached.
        if (getActivity() != null) {
            this.getActivity().setResult(resultCode, data);
            ((TabListActivity) getActivity()).pendingIntent = data;
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns message codes into UI work: 4099 and 4100 open and close the progress dialog, 4098
     * shows a loaded list, 4101 redraws, and 4096 deletes. It holds the fragment only weakly, so
     * queued messages neither keep a discarded fragment alive nor act on one that has been
     * collected.
     */
    public static final class BookmarkHandler extends Handler {
        public final WeakReference<BookmarkListFragment> fragmentRef;

        public BookmarkHandler(BookmarkListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BookmarkListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Any failure while handling a message is dropped, except that a failed delete
            // reports an error and reloads the list.
            try {
                switch (msg.what) {
                    // 進捗ダイアログ表示
                    case 4099:
                        fragment.showProgressDialog();
                        break;
                    // 進捗ダイアログを閉じる
                    case 4100:
                        if (fragment.dialog != null) {
                            fragment.dialog.dismiss();
                            fragment.dialog = null;
                        }
                        break;
                    // 一覧表示
                    case 4098:
                        // The unchecked cast relies on BookmarkLoader putting its
                        // ArrayList<CommentItem> in msg.obj for this code.
                        showBookmarks(fragment, (ArrayList<CommentItem>) msg.obj);
                        break;
                    // 一覧の定期更新
                    case 4101:
                        fragment.adapter.notifyDataSetChanged();
                        // Reschedules itself, so the adapter redraws every 1000 ms until onStop
                        // removes the queued message.
                        fragment.handler.sendEmptyMessageDelayed(4101, 1000);
                        break;
                    // しおり削除
                    case 4096:
                        String bookmarkOffset = fragment.selectedBookmark.offset;
                        // Looks the record up again by offset and deletes the first match. A
                        // non-zero return is an error code turned into a message. Any exception
                        // here, such as from a missing selection, goes to the catch below.
                        int err = LinkAreaUtils.deleteBookmark(LinkAreaUtils.getBookmarks(bookmarkOffset).get(0));
                        if (err != 0) {
                            Context context = fragment.getContext();
                            // The error dialog needs a context, so a detached fragment skips it
                            // but still reloads.
                            if(context != null) {
                                String title = fragment.getResources().getString(R.string.v_dnpiv_bookmark_err_del);
                                fragment.showError(DatabaseUtils.buildErrorMessage(context, err, title));
                            }
                        }
                        // Reloads whether or not the delete succeeded, so the list matches what is
                        // stored.
                        new Thread(fragment.loader).start();
                        break;
                }
            } catch (Throwable t) {
                // Only a failed delete is reported, with just the title text, and then followed by
                // a reload. Failures under the other codes are ignored.
                if (msg.what == 4096) {
                    if (fragment.getContext() != null) {
                        fragment.showError(fragment.getResources().getString(R.string.v_dnpiv_bookmark_err_del));
                    }
                    new Thread(fragment.loader).start();
                }
            }
        }
    }

    /**
     * Runs on the handler's thread with the loader's list. A non-empty list gets a new adapter and
     * starts the redraw loop. An empty list hides the list view and shows the empty message
     * instead.
     */
    public static void showBookmarks(BookmarkListFragment fragment, ArrayList<CommentItem> bookmarkList) {
        if(bookmarkList.size() > 0) {
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.emptyLayout.setVisibility(View.GONE);
            String blankColor = ((TabListActivity) fragment.getActivity()).getIntent().getStringExtra("blankColor");
            fragment.adapter = new BookmarkListAdapter(fragment.getActivity(), bookmarkList, blankColor);

            // The cache size comes from the per-app memory class in megabytes. 1024*1024/5 is
            // 209715 after integer division, so a memory class of 256 gives 53687040, about a
            // fifth of 256 MiB.
            int cacheSize = ((ActivityManager) fragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            fragment.adapter.cache = new Clearable.MemoryCache(cacheSize * (1024 * 1024 / 5));

            fragment.listView.setAdapter(fragment.adapter);
            fragment.handler.sendEmptyMessageDelayed(4101, 1000);
        }
        else {
            fragment.listView.setVisibility(View.GONE);
            fragment.emptyLayout.setVisibility(View.VISIBLE);
            fragment.emptyText.setText(R.string.v_dnpiv_bookmark_list_empty_msg);
        }
    }

    @Override public boolean onContextItemSelected(final MenuItem item) {
        // With no long-press target recorded, the actions have nothing to act on, so the base
        // class handles the item.
        if (selectedBookmark == null) {
            return super.onContextItemSelected(item);
        }

        // Same jump as a row tap, but for the long-pressed bookmark.
        if (item.getItemId() == R.id.v_dnpiv_context_menu_bookmark_move_page) {
            Intent pIntent = ((TabListActivity) getActivity()).pendingIntent;

            String bookmarkOffset = selectedBookmark.offset;
            int percent = selectedBookmark.percent;

            Intent intent = getActivity().getIntent();
            intent.setClass(getActivity(), PageViewActivity.class);
            intent.putExtra("offset", bookmarkOffset);
            intent.putExtra("percent", percent);
            if (pIntent != null) {
                intent.putExtras(pIntent.getExtras());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();

            return true;
        } else if (item.getItemId() == R.id.v_dnpiv_context_menu_bookmark_delete) {
            String message = getString(R.string.v_dnpiv_bookmark_confirm_delete);
            // The dialog is given the handler; message 4096 on that handler is what deletes
            // selectedBookmark.
            showConfirmDialog(handler, message);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.v_dnpiv_context_menu_bookmark, menu);
        // The menu is inflated on every long press. The pressed row's item is kept for
        // onContextItemSelected and for the delete message.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        if (v instanceof ListView) {
            selectedBookmark = (CommentItem) ((ListView) v).getItemAtPosition(info.position);
        }
    }
}
