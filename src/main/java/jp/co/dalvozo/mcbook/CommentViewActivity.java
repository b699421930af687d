/*
 * Shows one commented highlight at a time and lets the user step through the others with prev and
 * next buttons. onCreate builds markers from the passed markerList using
 * IndexTabActivity.filterComments and HighlighterOrderComparator, then finds the launching marker
 * in it. refreshViews redraws from currentMarker and currentIndex, which the buttons keep in step.
 * Edit hands the marker to CommentInputActivity and relays its result; Delete removes the marker
 * from storage and from markerList. Both paths finish and return the list to the caller.
 */
package jp.co.dalvozo.mcbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.preferences.Highlighter;

public class CommentViewActivity extends BaseActivity {
    public String contentPath = null;
    public String contentId = null;
    public String subContentId = null;
    public int contentSize = 0;
    /**
     * The full list from the caller; this is the list that gets edited and returned, while markers
     * is the sorted subset that is browsed.
     */
    public ArrayList<Highlighter> markerList = null;
    public ArrayList<Highlighter> markers = null;
    public Highlighter currentMarker = null;
    public int currentIndex = 0;
    public int maxCommentLength = 140;
    public TextView positionView = null;
    public TextView dateView = null;
    public TextView selectedTextView = null;
    public TextView commentView = null;
    public ImageButton prevButton = null;
    public ImageButton nextButton = null;

    /**
     * Expects currentMarker to equal markers.get(currentIndex). With three markers, index 0
     * disables prev and index 2 disables next; a single marker disables both.
     */
    public final void refreshViews() {
        positionView.setText(PositionFormatter.getPercentText(this, currentMarker.startPosition, contentSize));
        dateView.setText(PositionFormatter.formatDate(this, Highlighter.copyDate(currentMarker.updateDate)));
        selectedTextView.setText(Highlighter.copyString(currentMarker.text));
        commentView.setText(Highlighter.copyString(currentMarker.comment));

        if (currentIndex >= markers.size() - 1) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        if (currentIndex == 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case 100:
                ArrayList<Highlighter> _markerList = null;

                if (data != null) {
                    _markerList = data.getParcelableArrayListExtra("MARKER_LIST");
                }

                Intent intent = new Intent();
                intent.putExtra("MARKER_LIST", _markerList);

                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDelegate().setContentView(R.layout.mor_comment_view);
        setInsets(findViewById(R.id.root_mor_comment_view));

        positionView =  findViewById(R.id.mor_comment_view_text_position);
        dateView = findViewById(R.id.mor_comment_view_date);
        selectedTextView = findViewById(R.id.mor_comment_input_select_text);
        commentView = findViewById(R.id.mor_comment_view_comment_field);
        prevButton = findViewById(R.id.mor_comment_view_prev);
        nextButton = findViewById(R.id.mor_comment_view_next);

        ActionBar bar = getDelegate().getSupportActionBar();
        if (bar != null) {
            bar.setTitle(R.string.mor_comment_view_activity_title);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(false);
            bar.setHomeActionContentDescription(R.string.mor_content_description_back);
        }

        Intent intent = getIntent();
        contentPath = intent.getStringExtra("CONTENT_PATH");
        contentId = intent.getStringExtra("CONTENT_ID");
        subContentId = intent.getStringExtra("SUB_CONTENT_ID");
        contentSize = intent.getIntExtra("CONTENT_SIZE", 1);
        markerList = intent.getParcelableArrayListExtra("MARKER_LIST");
        currentMarker = intent.getParcelableExtra("MARKER");
        maxCommentLength = intent.getIntExtra("LIMIT_OF_COMMENT_LENGTH", 140);
        applyRequestedOrientation(intent);

        markers = IndexTabActivity.filterComments(markerList, 0, true);

        Collections.sort(markers, new HighlighterOrderComparator());

        // An empty list or a missing marker closes the screen without setResult, so the caller
        // gets the default RESULT_CANCELED.
        if (markers.size() == 0 || currentMarker == null) {
            finish();
            return;
        }

        // Each pair of comparisons is an equality test, so this finds the first marker with the
        // same start and end. For example, a current marker at 10 to 20 that matches markers[2]
        // sets currentIndex to 2. With no match the index stays 0 and the first marker is shown.
        for (int i = 0; i < markers.size(); ++i) {
            Highlighter m = markers.get(i);
            if (currentMarker.startPosition >= m.startPosition && currentMarker.startPosition <= m.startPosition
                    && currentMarker.endPosition >= m.endPosition && currentMarker.endPosition <= m.endPosition) {

                currentIndex = i;
                break;
            }
        }

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0 so a click arriving while the button is disabled cannot index out
                // of range; next is clamped to the last index in the same way.
                --currentIndex;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }

                currentMarker = markers.get(currentIndex);
                refreshViews();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++currentIndex;
                if (currentIndex > markers.size() - 1) {
                    currentIndex = markers.size() - 1;
                }

                currentMarker = markers.get(currentIndex);
                refreshViews();
            }
        });

        refreshViews();
    }

    @Override
    public final boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.mor_action_menu_comment_view, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.mor_options_menu_edit) {
            Intent intent = new Intent();
            intent.setClass(getBaseContext(), CommentInputActivity.class);
            intent.putExtra("CONTENT_PATH", contentPath);
            intent.putExtra("CONTENT_ID", contentId);
            intent.putExtra("SUB_CONTENT_ID", subContentId);
            intent.putExtra("CONTENT_SIZE", contentSize);
            // The whole markerList goes to the editor, not the filtered markers, so the list that
            // comes back through onActivityResult covers every highlight.
            intent.putExtra("MARKER_LIST", markerList);
            intent.putExtra("MARKER", currentMarker);
            intent.putExtra("EDIT_FLAG", true);
            intent.putExtra("LIMIT_OF_COMMENT_LENGTH", maxCommentLength);
            // Passes this screen's orientation so that applyRequestedOrientation in the editor
            // keeps it on phones.
            intent.putExtra("REQUESTED_ORIENTATION", getRequestedOrientation());
            startActivityForResult(intent, 100);
        } else if (id == R.id.mor_options_menu_delete) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getResources().getText(R.string.mor_comment_view_delete_warning));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(R.string.mor_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Storage and the list are changed only when a marker is shown; the list is
                    // returned either way.
                    if (currentMarker != null) {
                        HighlightDao.deleteHighlight(getApplicationContext(), contentPath, contentId, subContentId, currentMarker);

                        if (markerList != null) {
                            Highlighter desH = null;
                            for (Highlighter h : markerList) {
                                // Matched on registration date, as in CommentInputActivity: only
                                // the first entry with an equal date is removed.
                                if (Highlighter.copyDate(h.registrationDate).equals(Highlighter.copyDate(currentMarker.registrationDate))) {
                                    desH = h;
                                    break;
                                }
                            }
                            if (desH != null) {
                                markerList.remove(desH);
                            }
                        }
                    }

                    Intent intentResult = new Intent();
                    setResult(RESULT_OK, intentResult);
                    intentResult.putExtra("MARKER_LIST", markerList);
                    finish();
                }
            });
            alertDialog.setNegativeButton(R.string.mor_no, null);
            alertDialog.create().show();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
