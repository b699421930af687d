/*
 * Shows one book comment, found by the offset string from the intent, with its page title, page
 * number, update date and text. Previous and next buttons move through a sorted snapshot of the
 * shared comment cache. The toolbar menu opens the editor or asks for delete confirmation.
 * CommentHandler performs the delete on message 4096 and closes the screen on 4098, which the
 * error dialogs post. onResume redraws the current comment each time, and onActivityResult
 * refreshes the snapshot after the editor returns.
 */
package jp.co.seldevex.dnpiv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

import unnamed.BlockIndex;
import unnamed.BridgeFileUtils;
import unnamed.CommentComparator;
import unnamed.EntryRecord;
import unnamed.DatabaseUtils;
import unnamed.LinkAreaUtils;
import unnamed.Mark;
import unnamed.NavigationClickListener;
import unnamed.PageCacheUpdater;
import unnamed.StringUtils;

/**
 * コメント表示Activityクラス
 */
public class CommentDisplayActivity extends BaseViewerActivity {

    /**
     * Success code of showComment; any other value triggers the error dialog in onResume.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Offset string of the comment on screen. Navigation updates it, and the edit and delete paths
     * use it.
     */
    public String commentOffset = null;
    /**
     * Starts from the intent, is replaced by the mark's numeric id in showComment, and is
     * forwarded to the editor.
     */
    public int readPercent = 0;
    /**
     * Position of the shown comment in comments; it stays 0 when no entry matches.
     */
    public int currentIndex = 0;
    /**
     * Copy of the cache list taken after sorting, so navigation does not see cache changes until
     * onCreate or onActivityResult copies it again.
     */
    public ArrayList<Mark> comments = new ArrayList<>();

    /**
     * Holds the activity weakly so that queued messages do not keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    public static final class CommentHandler extends Handler{
        public final WeakReference<CommentDisplayActivity> activityRef;

        public CommentHandler(CommentDisplayActivity a){
            activityRef = new WeakReference<>(a);
        }

        @Override
        public final void handleMessage(Message msg) {
            CommentDisplayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {
                switch (msg.what) {
                    // Deletes the first marker found at commentOffset and closes the screen. If
                    // nothing is found it does nothing; if the delete fails, the error dialog
                    // posts 4098, which closes the screen.
                    case 4096: {
                        ArrayList<Mark> marks = LinkAreaUtils.findByBook(activity.commentOffset);
                        if (marks.size() <= 0) {
                            break;
                        }
                        int result = LinkAreaUtils.deleteMarker(marks.get(0));
                        if (result != 0) {
                            activity.showMessageDialogWithHandler(
                                    DatabaseUtils.buildErrorMessage(activity,
                                            result,
                                            activity.getResources().getString(R.string.v_dnpiv_comment_err_del)
                                    ),
                                    4098,
                                    activity.handler);
                        }else {
                            activity.finish();
                        }
                        break;
                    }
                    case 4098: {
                        activity.finish();
                        break;
                    }
                }
            }
            catch(Throwable ignored){
                // Any failure in a message shows a generic error with code 4326143, then closes
                // the screen through 4098.
                activity.showMessageDialogWithHandler(
                        DatabaseUtils.buildErrorMessage(activity,
                                4326143,
                                activity.getResources().getString(R.string.v_dnpiv_ui_err_unexpected_failed)
                        ),
                        4098,
                        activity.handler);
            }
        }
    }
    public final CommentHandler handler = new CommentHandler(this);
    public Toolbar toolbar = null;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Key handling is delegated to the base class filter instead of the normal dispatch.
        return super.filterKeyEvent(event);
    }

    /**
     * onRestoreInstanceState
     * Activity状態復元
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance closes itself at once, so this screen only runs when freshly started
        // with its intent extras.
        finish();
    }

    /**
     * onCreate
     * 作成
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v_dnpiv_comment_display);

        View root = findViewById(R.id.root_iv_comment_display);
        setInsets(root);

        Intent intent = getIntent();
        // The offset locates the comment in every lookup; the percent defaults to 0 when the extra
        // is missing.
        commentOffset = intent.getStringExtra("offset");
        readPercent = intent.getIntExtra("percent",0);

        BlockIndex comments_in = (BlockIndex) PageCacheUpdater.INSTANCE.cache.commentCache;
        // a concurrent change of the shared list while sorting is ignored
        try {
            // Sorts the shared cache list in place, so its order changes for every other user of
            // the cache.
            Collections.sort((ArrayList) comments_in.list, new CommentComparator(comments_in, 1));
        } catch (ConcurrentModificationException ignored) {
        }
        ArrayList entries = (ArrayList) comments_in.list;
        comments = new ArrayList<>(entries);

        TextView title = (TextView)findViewById(R.id.v_dnpiv_comment_display_content_title);
        String value = intent.getStringExtra("contentTitle");
        value = StringUtils.isBlank(value) ? "" : value;
        title.setText(value);

        toolbar = (Toolbar) findViewById(R.id.v_dnpiv_toolbar);
        toolbar.setTitle(R.string.v_dnpiv_comment_display_title);
        toolbar.setNavigationIcon(R.drawable.v_dnpiv_menu_home);
        toolbar.inflateMenu(R.menu.v_dnpiv_toolbar_menu_comment_display);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.setOnMenuItemClickListener(menuItemListener);
    }

    /**
     * メニューボタン押下時の処理
     */
    public final Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.v_dnpiv_toolbar_menu_comment_edit) {
                final Intent intent = new Intent();
                // Copies all original extras, then overrides offset and percent, so the editor
                // opens the comment currently shown after any navigation.
                intent.putExtras(getIntent().getExtras());
                intent.setClass(CommentDisplayActivity.this, CommentEditActivity.class);
                intent.putExtra("offset",commentOffset);
                intent.putExtra("percent",readPercent);
                // The request code is not checked in onActivityResult, which refreshes the
                // snapshot after any result.
                startActivityForResult(intent, 2);
                return true;
            }else if(menuItem.getItemId() == R.id.v_dnpiv_toolbar_menu_comment_delete){
                String message = getString(R.string.v_dnpiv_comment_confirm_delete);
                showYesNoDialog(handler, message);
                return true;
            }
            return false;
        }
    };

    /**
     * onResume
     * レジューム
     */
    @Override
    public final void onResume(){
        super.onResume();

        // Runs on every resume, including the return from the editor, so edits appear. For
        // example, if the comment was removed, showComment returns 4325888 and the error dialog
        // then closes the screen.
        int result = showComment(commentOffset);
        if (result != DEFAULT_CODE) {
            String message = getResources().getString(R.string.v_dnpiv_ui_err_unexpected_failed);
            showMessageDialogWithHandler(
                    DatabaseUtils.buildErrorMessage(this, result, message),
                    4098,
                    handler);
        }

        sendScreenTracker(getString(R.string.v_dnpiv_screen_name_comment_display));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        BlockIndex comments_in = (BlockIndex) PageCacheUpdater.INSTANCE.cache.commentCache;
        // a concurrent change of the shared list while sorting is ignored
        try {
            Collections.sort((ArrayList) comments_in.list, new CommentComparator(comments_in, 1));
        } catch (ConcurrentModificationException ignored) {
        }
        ArrayList entries = (ArrayList) comments_in.list;
        comments = new ArrayList<>(entries);
    }

    /**
     * Fills the page title (empty if the lookup fails), the page number, the date and the text. It
     * then sets currentIndex and the navigation buttons, and returns 4325888 when no marker exists
     * for the offset.
     */
    public final int showComment(final String offsetString) {

        String pageTitle = "";
        StringEx pt = new StringEx();
        if (BridgeFileUtils.getPageTitle(offsetString, pt) != 0) {
            pt.set("");
        }
        pageTitle = pt.get();

        TextView pageTitleTextView = (TextView) findViewById(R.id.v_dnpiv_comment_display_page_title);
        pageTitleTextView.setText(pageTitle);

        StringEx ps = new StringEx();
        // Its return value is ignored, so the page text uses whatever ps holds after the call.
        BridgeFileUtils.convertOffsetToPage(offsetString,ps);
        String platext = getResources().getString(R.string.v_dnpiv_page, ps.get());
        TextView pageview = (TextView) findViewById(R.id.v_dnpiv_comment_display_page);
        pageview.setText(platext);

        ArrayList<Mark> marks = LinkAreaUtils.findByBook(offsetString);
        if (marks.size() <= 0) {
            return 4325888;
        }

        Mark mark = marks.get(0);
        TextView commentupdate = (TextView) findViewById(R.id.v_dnpiv_comment_display_update_date);
        EntryRecord entry = mark.data;
        String update = entry.updateDate;
        update = StringUtils.isBlank(update) ? "" : update;
        commentupdate.setText(update);

        TextView commenttextview = (TextView) findViewById(R.id.v_dnpiv_comment_display_comment);
        String comment = entry.isbn;
        comment = StringUtils.isBlank(comment) ? "" : comment;
        commenttextview.setText(comment);

        readPercent = mark.getNumericId();

        final ImageButton preButton =
                (ImageButton) findViewById(R.id.v_dnpiv_comment_display_pre);
        final ImageButton nextButton =
                (ImageButton) findViewById(R.id.v_dnpiv_comment_display_next);

        // Entries are matched by name, ignoring case; names are the offsets that navigation stores
        // in commentOffset.
        currentIndex = 0;
        for(int i = 0; i < comments.size(); ++i){
            EntryRecord e = comments.get(i).data;
            if(StringUtils.equalsIgnoreCaseNonBlank(entry.name,e.name)){
                currentIndex = i;
                break;
            }
        }

        Mark currentMark = marks.get(0);
        Mark firstMark;
        // Previous is enabled unless the shown comment is the first in the snapshot. With three
        // comments, showing the first one disables it, and an empty snapshot also disables it.
        if (currentMark != null && comments.size() > 0) {
            firstMark = comments.get(0);
            EntryRecord currentEntry = currentMark.data;
            EntryRecord firstEntry = firstMark.data;
            if (!(StringUtils.equalsIgnoreCaseNonBlank(currentEntry.name, firstEntry.name))) {
                preButton.setEnabled(true);
            }else{
                preButton.setEnabled(false);
            }
        }else{
            preButton.setEnabled(false);
        }

        Mark currentMark2 = marks.get(0);
        Mark lastMark;
        // Next is enabled unless the shown comment is the last in the snapshot, mirroring the
        // previous-button rule.
        if(currentMark2 != null && comments.size() > 0){
            lastMark = comments.get(comments.size() - 1);
            EntryRecord currentEntry = currentMark2.data;
            EntryRecord lastEntry = lastMark.data;
            if (!(StringUtils.equalsIgnoreCaseNonBlank(currentEntry.name, lastEntry.name))) {
                nextButton.setEnabled(true);
            }else{
                nextButton.setEnabled(false);
            }
        }else{
            nextButton.setEnabled(false);
        }

        return DEFAULT_CODE;
    }

    /**
     * Moves to the previous snapshot entry; showComment then recomputes currentIndex and the
     * buttons. Its status is ignored here, so a missing marker shows no dialog.
     */
    public void onPreComment(View view){
        if(currentIndex > 0){
            EntryRecord e = comments.get(currentIndex - 1).data;
            commentOffset = e.name;
            showComment(commentOffset);
        }
    }

    /**
     * Moves to the next snapshot entry, the same way onPreComment moves back.
     */
    public void onNextComment(View view){
        if(currentIndex < (comments.size() - 1)){
            EntryRecord e = comments.get(currentIndex + 1).data;
            commentOffset = e.name;
            showComment(commentOffset);
        }
    }
}
