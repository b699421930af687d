/*
 * Lets the user write or change the comment on one highlight marker passed in the launching
 * intent. It then stores the marker through HighlightDao and returns the updated marker list to
 * the caller. onCreate reads the extras and fills the input field from the marker. A text watcher
 * keeps Save enabled only for non-empty text, once onCreateOptionsMenu has stored the menu.
 * onOptionsItemSelected handles the two exits: Up asks before discarding changed text, and Save
 * checks the length, persists the marker, logs the save and updates markerList before finishing.
 */
package jp.co.dalvozo.mcbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.preferences.Highlighter;

public class CommentInputActivity extends BaseActivity {
    public String contentPath = null;
    public String contentId = null;
    public String subContentId = null;
    /**
     * Defaults to 1 when the CONTENT_SIZE extra is absent; it is passed with the marker's
     * startPosition to PositionFormatter for the position label.
     */
    public int contentSize = 0;
    public ArrayList<Highlighter> markerList = null;
    public Highlighter marker = null;
    /**
     * Set from EDIT_FLAG; when true, Save tries an update first and replaces the matching list
     * entry instead of only appending.
     */
    public boolean editFlag = false;
    public int maxCommentLength = 140;
    /**
     * The comment as it was at open time, never null after onCreate; Up compares against it to
     * detect unsaved edits.
     */
    public String initialText;
    public EditText inputField = null;
    public Menu optionsMenu = null;

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu, because the menu can be built
     * after onCreate. That method calls this again, so the Save state is right in either order.
     */
    public final void updateSaveEnabled(CharSequence text) {
        if (text != null && optionsMenu != null) {
            MenuItem save = optionsMenu.findItem(R.id.mor_options_menu_save);
            if (save != null)
                save.setEnabled(text.length() != 0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDelegate().setContentView(R.layout.mor_comment_input);
        setInsets(findViewById(R.id.root_mor_comment_input));

        ActionBar bar = getDelegate().getSupportActionBar();
        if (bar != null) {
            bar.setTitle(R.string.mor_comment_input_activity_title);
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
        marker = intent.getParcelableExtra("MARKER");
        editFlag = intent.getBooleanExtra("EDIT_FLAG", false);
        maxCommentLength = intent.getIntExtra("LIMIT_OF_COMMENT_LENGTH", 140);
        applyRequestedOrientation(intent);

        // Without a marker there is nothing to edit. The launching intent itself goes back as the
        // result, so the caller gets its own extras back, including MARKER_LIST.
        if (marker == null) {
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        inputField = findViewById(R.id.mor_comment_input_inputfield);
        initialText = Highlighter.copyString(marker.comment);

        // A null comment becomes an empty string so the equals call on Up cannot fail, and an
        // untouched empty comment counts as unchanged.
        if (initialText == null) {
            initialText = "";
        }

        inputField.setText(initialText);

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveEnabled(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputField.requestFocus();
        // Takes effect only if the menu already exists; otherwise it does nothing and
        // onCreateOptionsMenu sets the state.
        updateSaveEnabled(inputField.getText());

        View posView = findViewById(R.id.mor_comment_input_text_position);
        if (posView instanceof TextView) {
            String posLabel = PositionFormatter.getPercentText(this, marker.startPosition, contentSize);
            ((TextView)posView).setText(posLabel);
        }

        View markerView = findViewById(R.id.mor_comment_input_select_text);
        if (markerView instanceof TextView){
            String markerText = Highlighter.copyString(marker.text);
            ((TextView)markerView).setText(markerText);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.mor_action_menu_comment_input, menu);

        optionsMenu = menu;
        if (inputField != null) {
            updateSaveEnabled(inputField.getText());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            String text = inputField.getText().toString();
            // Changed text asks for confirmation. Yes leaves with RESULT_OK and an empty result
            // intent, so no MARKER_LIST goes back and the edit is dropped. No just closes the
            // dialog.
            if (!initialText.equals(text)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getText(R.string.mor_comment_input_cancel_check_warning));
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton(R.string.mor_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // From API 35 the keyboard is hidden first, and finishing waits for the
                        // delayed task in hideSoftInputThen; older versions finish at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                            hideSoftInputThen(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intentResult = new Intent();
                                    setResult(RESULT_OK, intentResult);
                                    finish();
                                }
                            });
                        } else {
                            Intent intentResult = new Intent();
                            setResult(RESULT_OK, intentResult);
                            finish();
                        }
                    }
                });
                alertDialog.setNegativeButton(R.string.mor_no, null);
                alertDialog.create().show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    hideSoftInputThen(new Runnable() {
                        @Override
                        public void run() {
                            Intent intentResult = new Intent();
                            setResult(RESULT_OK, intentResult);
                            finish();
                        }
                    });
                } else {
                    Intent intentResult = new Intent();
                    setResult(RESULT_OK, intentResult);
                    finish();
                }
            }
        } else if (id == R.id.mor_options_menu_save) {
            String text = inputField.getText().toString();
            int textLength = text.length();
            // Save is disabled for empty text, but this guard still ignores the click if one
            // arrives.
            if (textLength == 0) {
                return true;
            } else if (textLength > maxCommentLength) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(String.format(getText(R.string.mor_comment_input_text_length_limit_warning).toString(), maxCommentLength, maxCommentLength));
                alertDialog.setPositiveButton(R.string.mor_ok, null);
                alertDialog.create().show();
                return true;
            }

            // The marker is changed in place before persisting, so the same object is both stored
            // and put into markerList.
            marker.comment = Highlighter.copyString(text);

            Intent intentResult = new Intent();
            boolean res;
            String checkLike = getString(R.string.mor_fa_content_add_comment);
            String numberText = String.valueOf(textLength);
            // Passes the label from resources and the comment length as a string, for example "57"
            // for a 57-character comment.
            AppSession.INSTANCE.syncState.logContentSelected(checkLike, numberText);
            if (editFlag) {
                res = HighlightDao.updateHighlight(getApplicationContext(), contentPath, contentId, subContentId, marker);
                // If the update reports false, the marker is added as a new record, and res then
                // holds the outcome of that add.
                if (res == false) {
                    res = HighlightDao.addHighlight(getApplicationContext(), contentPath, contentId, subContentId, marker);
                }
                if (markerList != null) {
                    Highlighter desH = null;
                    for (Highlighter h : markerList) {
                        // Entries are matched on registration date. The first entry whose date
                        // equals the marker's is removed and the edited marker is appended, so it
                        // moves to the end of the list.
                        if (Highlighter.copyDate(h.registrationDate).equals(Highlighter.copyDate(marker.registrationDate))) {
                            desH = h;
                            break;
                        }
                    }
                    if (desH != null) {
                        markerList.remove(desH);
                    }
                    markerList.add(marker);
                }
            } else {
                res = HighlightDao.addHighlight(getApplicationContext(), contentPath, contentId, subContentId, marker);

                if (markerList != null) {
                    markerList.add(marker);
                }
            }
            // MARKER_LIST goes into the result only when storing succeeded; otherwise the result
            // carries no list.
            if (res) {
                intentResult.putExtra("MARKER_LIST", markerList);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                hideSoftInputThen(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, intentResult);
                        finish();
                    }
                });
            } else {
                setResult(RESULT_OK, intentResult);
                finish();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
