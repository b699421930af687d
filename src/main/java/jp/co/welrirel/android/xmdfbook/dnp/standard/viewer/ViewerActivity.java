/*
 * Runs the reading screen of an XMDF book. onCreate builds the layout, sizes and attaches the
 * XmdfView, and wires the menu, search and marker buttons to it; the view then calls back into the
 * public members to show or hide overlays and to end the screen. Most overlay checks read the
 * visibility of the views themselves, while state tracks whether a comment is shown or edited.
 * Lifecycle calls drive the view: start on resume and after a child screen returns, pause and
 * suspend on pause, and destroy on destroy, which also clears the static handle that
 * isXmdfInitialized and isXmdfBookOpened read.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.DataManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.typeDef.StateType;

/**
 * XMDF書籍の閲覧画面.
 * Hosts the single XmdfView, its overlays (menu, bookmark and comment icons, text selection,
 * search bar) and the screens reached from the menu. The view calls back into the public members
 * here; IndexActivity and BookmarkActivity read the static state.
 */
public class ViewerActivity extends BaseActivity
		implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	/** Request codes of the screens started from the menu. */
	private static final int REQUEST_INDEX = 1;
	/**
	 * Any request code other than REQUEST_INDEX, this one included, only resumes the view in
	 * onActivityResult.
	 */
	private static final int REQUEST_INFO = 2;

	/** Result of the bookmark list, set by BookmarkActivity. */
	public static int bookmarkActivityResultCode = RESULT_CANCELED;
	/** False once the bookmark list failed to sync a removal. */
	public static boolean b_BookMarkSyncError = true;

	/** The view of the open book, while this screen exists. */
	private static XmdfView sXmdfView = null;

	/**
	 * Portrait size from setDisplaySize: width is the shorter screen side and height the longer,
	 * e.g. 1080 and 1920 in either orientation.
	 */
	public int absDisplayWidth;
	public int absDisplayHeight;
	/**
	 * Size in the current orientation, refreshed on every configuration change; perChangeWidth
	 * reads the width.
	 */
	public int currentDisplayWidth;
	public int currentDisplayHeight;
	/**
	 * One of the StateType values; displaycomment and inputcomment set it, and hiding either panel
	 * resets it to STATE_NONE.
	 */
	public int state = StateType.STATE_NONE;
	/**
	 * Loaded from DataManager in onCreate and set by endShowSplashMenu; getCurrentImageNo is
	 * derived from it.
	 */
	public boolean splashShowed = false;
	/**
	 * False while a movie or enlarged image lies over the page; closeMovie and exitGraphicMode set
	 * it back to true.
	 */
	public boolean isDisplayContentView = true;
	public boolean b_StartPoint = false;
	public boolean b_EndPoint = false;
	public String selecttext = "";
	/**
	 * Selection handles, placed by makericonupdate at the coordinates of the view's pointer info.
	 */
	public ImageView StartPoint;
	public ImageView EndPoint;

	private XmdfView xmdfView;
	private boolean bgColorChange = false;
	private boolean maxbookmarkWarning = false;
	/**
	 * True only while the search bar is shown and the engine reported that search is available.
	 */
	private boolean search = false;
	/**
	 * The movie view added by changeView, kept so that closeMovie removes only that child.
	 */
	private View movieView = null;

	/**
	 * Both checks read the static handle, so they return false before onCreate and after
	 * onDestroy.
	 */
	public static boolean isXmdfInitialized() {
		return (sXmdfView != null) && sXmdfView.isInitialized;
	}

	public static boolean isXmdfBookOpened() {
		return (sXmdfView != null) && sXmdfView.isBookOpened;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Opens a trace scope that the pop at the end of this method closes, so log lines in
		// between carry this name.
		LogManager.push("ViewerActivity#onCreate()");
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.s_viewer_layout);
		setInsets(findViewById(R.id.root_s_viewer_layout));
		setupOnBackPressedCallback();
		// The sizes are needed before the view receives them below.
		setDisplaySize();
		splashShowed = DataManager.readSplashShowed(this);

		StartPoint = (ImageView) findViewById(R.id.s_StartPoint);
		EndPoint = (ImageView) findViewById(R.id.s_EndPoint);

		// Also published through the static field so that the static checks can reach the open
		// book.
		xmdfView = XmdfView.instance(this);
		sXmdfView = xmdfView;
		// Passed as height, then width, both portrait-based, so the size given to the view does
		// not depend on the orientation at start.
		xmdfView.setDisplaySize(absDisplayHeight, absDisplayWidth);
		// getStringExtra gives null when the caller set no contentPath extra.
		xmdfView.setContentPath(getIntent().getStringExtra("contentPath"));
		((FrameLayout) findViewById(R.id.s_ContentsView)).addView(xmdfView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		findViewById(R.id.s_MenuIndexButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showIndex();
			}
		});
		findViewById(R.id.s_MenuBookmarkButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayMenu(false);
				xmdfView.createCurrentBookmark();
			}
		});
		findViewById(R.id.s_MenuSearchButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSearch(true);
			}
		});
		findViewById(R.id.s_MenuInfoButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInfo();
			}
		});
		((SeekBar) findViewById(R.id.s_MenuSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			// Only the final position is applied: the bar holds the engine's rate (see
			// displayMenu), the engine jumps to it, then marks are redrawn for the new page.
			public void onStopTrackingTouch(SeekBar bar) {
				xmdfView.jniJumpRate(bar.getProgress());
				xmdfView.setMarkDraw();
			}
		});
		findViewById(R.id.s_SearchNextButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchText(true);
			}
		});
		findViewById(R.id.s_SearchPrevButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchText(false);
			}
		});
		findViewById(R.id.s_SearchCloseButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSearch(false);
			}
		});
		findViewById(R.id.s_MarkerButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addMarker(false);
			}
		});
		findViewById(R.id.s_CommentButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The note editor opens here; the marker is saved only when the note's save button
				// calls addMarker(true).
				displayTextSelectionMenu(false, false);
				inputcomment(true);
			}
		});
		findViewById(R.id.s_MarkerDeleteButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayTextSelectionMenu(false, false);
				displayicon(false);
				// The menu and handles are hidden before the marker under the selection is
				// deleted.
				xmdfView.markdelete();
			}
		});
		findViewById(R.id.s_NoteSaveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addMarker(true);
			}
		});

		LogManager.pop();
	}

	private void setupOnBackPressedCallback() {
		// Registered with this activity as its lifecycle owner, so the callback is active only
		// while the activity is started and is dropped on destroy.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back closes the top overlay first, and ends the viewer only when none is shown.
				if (search) {
					showSearch(false);
				} else if (isDisplayMenu()) {
					displayMenu(false);
				} else if (isDisplayTextSelectionMenu() || isDisplayNoteinfo() || isDisplayNoteinfoEdit()) {
					// Clears the selection and hides both note panels; state is reset last because
					// displaycomment and inputcomment each write it too.
					xmdfView.clearselct();
					displaycomment(false);
					inputcomment(false);
					state = StateType.STATE_NONE;
				} else {
					// XMDF_ERROR_SUCCESS is the result for a normal close by the user.
					setResult(XmdfView.XMDF_ERROR_SUCCESS);
					finish();
				}
			}
		});
	}

	private void setDisplaySize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		currentDisplayWidth = metrics.widthPixels;
		currentDisplayHeight = metrics.heightPixels;
		// The absolute size is the portrait one, whatever the current orientation.
		absDisplayWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		absDisplayHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the current size changes on rotation; the absolute portrait size comes out the
		// same.
		setDisplaySize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Android delivers onActivityResult before onResume, so the bookmark list's result is read
		// first and cleared here for the next visit.
		bookmarkActivityResultCode = RESULT_CANCELED;
		xmdfView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		xmdfView.pause();
		xmdfView.suspend();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the book, which saves its position to the shelf's store.
		XmdfView.destroy();
		// Cleared after destroy so that the static checks report false.
		sXmdfView = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The view is started here as well as in onResume, because the result arrives before
		// onResume.
		xmdfView.start();
		if (requestCode == REQUEST_INDEX) {
			// A jump from the index or the bookmark list moved the page; a comment row asks to
			// show that comment.
			if ((resultCode == RESULT_OK) || (bookmarkActivityResultCode == RESULT_OK)) {
				xmdfView.setMarkDraw();
				xmdfView.resume();
			}
			if ((data != null) && data.hasExtra("DisplayComment")) {
				// The returned marker's note text fills the comment panel, and showing the panel
				// sets state to STATE_DISPLAY_COMMENT.
				MarkInfo info = (MarkInfo) data.getSerializableExtra("DisplayComment");
				((TextView) findViewById(R.id.s_NoteText)).setText(info.getNoteString());
				displaycomment(true);
			}
			// A false flag means the bookmark list failed to sync a removal; the viewer then ends
			// with XMDF_ERROR_SYNC through errorFinish.
			if (!b_BookMarkSyncError) {
				errorFinish(XmdfView.XMDF_EXEC_ERROR_SYNC);
			}
		} else {
			// After any other screen, such as the info screen, the view only presents its page
			// again.
			xmdfView.resume();
		}
	}

	private void showIndex() {
		displayMenu(false);
		Intent intent = new Intent(this, IndexActivity.class);
		intent.putExtra("contentPath", xmdfView.contentsPath);
		intent.putExtra("Orientation", getResources().getConfiguration().orientation);
		startActivityForResult(intent, REQUEST_INDEX);
	}

	private void showInfo() {
		displayMenu(false);
		Intent intent = new Intent(this, InfoActivity.class);
		Intent myIntent = getIntent();
		intent.putExtra("BookTitle", myIntent.getStringExtra("BookTitle"));
		intent.putExtra("BookAuthor", myIntent.getStringExtra("BookAuthor"));
		intent.putExtra("BookPublisher", myIntent.getStringExtra("BookPublisher"));
		startActivityForResult(intent, REQUEST_INFO);
	}

	private void showSearch(boolean show) {
		displayMenu(false);
		// Closing an open search ends the engine's search and redraws marks; closing when no
		// search is open skips both steps.
		if (!show && search) {
			xmdfView.jniSearchEnd();
			xmdfView.setMarkDraw();
		}
		// Opening needs the engine to allow search; if it doesn't, search stays false and the bar
		// stays hidden.
		search = show && xmdfView.jniCheckSearchEnable();
		findViewById(R.id.s_SearchContentsView).setVisibility(search ? View.VISIBLE : View.GONE);
		// The bookmark and comment icons are hidden whichever way the bar toggles.
		bookmarkImage(false);
		displayCommentIcon(false);
	}

	private void searchText(boolean next) {
		String text = ((EditText) findViewById(R.id.s_SearchText)).getText().toString();
		// An empty query does nothing; otherwise the search goes forward when next is true and
		// backward when false, with the third argument fixed at false.
		if (text.length() > 0) {
			xmdfView.jniSearchBody(text, next, false);
			xmdfView.setMarkDraw();
		}
	}

	/** Saves the selected text as a marker, with the comment typed in when note is true. */
	private void addMarker(boolean note) {
		// Read before the selection UI is hidden; a null pointer means there is no selection, and
		// nothing is saved.
		PointerInfo pointer = xmdfView.m_PointerInfo;
		displayTextSelectionMenu(false, false);
		displayicon(false);
		if (pointer != null) {
			// Reloads the mark colour settings so that the default index and RGB read below are
			// current.
			DataManager.readMarkColor(this);
			// markcreate returns false when no marker was created; colour, note and save are then
			// skipped.
			if (xmdfView.markcreate(pointer.getFlowIndex(), pointer.getStartOffset(), pointer.getEndOffset(),
					DataManager.getMarkDefaultColorIndex())) {
				xmdfView.m_MarkInfo.setMarkColor(DataManager.getMarkDefaultColorR(),
						DataManager.getMarkDefaultColorG(), DataManager.getMarkDefaultColorB());
				// With a note, the note flag is set to 1 and the text is taken from the note
				// editor.
				if (note) {
					xmdfView.m_MarkInfo.setNote(1);
					xmdfView.m_MarkInfo.setNoteString(((EditText) findViewById(R.id.s_NoteEditText)).getText()
							.toString());
				}
				xmdfView.marksave();
			}
		}
		// The editor, selection mode and state are reset whether or not a marker was saved.
		inputcomment(false);
		xmdfView.clearselctmode();
		state = StateType.STATE_NONE;
	}

	private static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void bookmarkImage(boolean show) {
		setBookmarkVisible(show);
	}

	public void setBookmarkVisible(boolean show) {
		ImageView image = (ImageView) findViewById(R.id.s_BookmarkImage);
		if (show) {
			// The icon image is set only when showing; hiding uses INVISIBLE, so the layout keeps
			// its space.
			image.setImageResource(sBookmark.bookmarkIconImage(0));
		}
		image.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void displayCommentIcon(boolean show) {
		findViewById(R.id.s_CommentIcon).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isDisplayMenu() {
		return findViewById(R.id.s_MenuView).getVisibility() == View.VISIBLE;
	}

	public void displayMenu(boolean show) {
		// On show, the seek bar is set to the engine's current rate and the title to the BookTitle
		// extra before the menu appears.
		if (show) {
			((SeekBar) findViewById(R.id.s_MenuSeekBar)).setProgress(xmdfView.jniGetCurrentRate());
			((TextView) findViewById(R.id.s_MenuTitle)).setText(getIntent().getStringExtra("BookTitle"));
		}
		setVisible(findViewById(R.id.s_MenuView), show);
	}

	public boolean isSearch() {
		return search;
	}

	public boolean isDisplayTextSelectionMenu() {
		return findViewById(R.id.s_TextSelectionMenu).getVisibility() == View.VISIBLE;
	}

	/**
	 * @param show 表示するか
	 * @param isNew true for a new selection, false for a saved marker, which can also be deleted
	 */
	public void displayTextSelectionMenu(boolean show, boolean isNew) {
		// The delete button is hidden for a new selection and shown for a saved marker; it is set
		// even when the menu is being hidden.
		setVisible(findViewById(R.id.s_MarkerDeleteButton), !isNew);
		setVisible(findViewById(R.id.s_TextSelectionMenu), show);
	}

	/** Shows or hides the handles at the ends of the selection. */
	public void displayicon(boolean show) {
		if (show) {
			// The handles are moved first so they never appear at old coordinates.
			makericonupdate();
		}
		StartPoint.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		EndPoint.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/** Moves the selection handles to the ends of the current selection. */
	public void makericonupdate() {
		PointerInfo pointer = xmdfView.m_PointerInfo;
		// Without a selection pointer the handles keep their last position.
		if (pointer != null) {
			StartPoint.setX(pointer.getStart_x());
			StartPoint.setY(pointer.getStart_y());
			EndPoint.setX(pointer.getEnd_x());
			EndPoint.setY(pointer.getEnd_y());
		}
	}

	public void markerInfotextview(boolean show, String text) {
		TextView view = (TextView) findViewById(R.id.s_MarkerInfoText);
		view.setText(text);
		setVisible(view, show);
	}

	public boolean isDisplayNoteinfo() {
		return findViewById(R.id.s_NoteView).getVisibility() == View.VISIBLE;
	}

	public void displaycomment(boolean show) {
		// Hiding always sets STATE_NONE, even while the editor panel is still shown.
		state = show ? StateType.STATE_DISPLAY_COMMENT : StateType.STATE_NONE;
		setVisible(findViewById(R.id.s_NoteView), show);
	}

	public boolean isDisplayNoteinfoEdit() {
		return findViewById(R.id.s_NoteEditView).getVisibility() == View.VISIBLE;
	}

	public void inputcomment(boolean show) {
		// Hiding sets STATE_NONE even while the comment display panel is shown.
		state = show ? StateType.STATE_INPUT_COMMENT : StateType.STATE_NONE;
		setVisible(findViewById(R.id.s_NoteEditView), show);
	}

	public boolean getmaxbookmarkWarning() {
		return maxbookmarkWarning;
	}

	public void maxbookmarkWarning(boolean show) {
		// The flag mirrors the warning's visibility for getmaxbookmarkWarning.
		maxbookmarkWarning = show;
		setVisible(findViewById(R.id.s_MaxBookMarkWarning), show);
	}

	public boolean getBgColorChange() {
		return bgColorChange;
	}

	public void setBgColorChange(boolean change) {
		bgColorChange = change;
	}

	/** Number of the splash image being shown; 0 once none is. */
	public int getCurrentImageNo() {
		// Example: before the splash has been shown this gives 1; after endShowSplashMenu it gives
		// 0.
		return splashShowed ? 0 : 1;
	}

	/** Hides the splash once the book is open. */
	public void endShowSplashMenu() {
		setVisible(findViewById(R.id.s_Splash), false);
		splashShowed = true;
		// Persisted, and onCreate reads it back into splashShowed when the viewer next opens.
		DataManager.writeSplashShowed(this, true);
	}

	/** Width in pixels of the page-turn areas at the left and right edges. */
	public int perChangeWidth() {
		// A percentage of the current width: 1080 px wide with a stored 20 gives 1080 * 20 / 100 =
		// 216 px, with any fraction dropped by the cast.
		return (int) (currentDisplayWidth * DataManager.readTapAreaPerWidth(this) / 100.0f);
	}

	/** Ends the page turn started by the view: the new page is presented. */
	public void pageAnimetion(boolean next, boolean direction) {
		xmdfView.resume();
	}

	/** Takes the book's title, author and publisher from the shelf's extras. */
	public void getBookInfoFromBookShelf() {
		Intent intent = getIntent();
		// Uses the same extras that showInfo forwards; a missing extra leaves null.
		xmdfView.bookInfo.title = intent.getStringExtra("BookTitle");
		xmdfView.bookInfo.author = intent.getStringExtra("BookAuthor");
		xmdfView.bookInfo.publisher = intent.getStringExtra("BookPublisher");
	}

	/**
	 * Ends the viewer with the result the shelf reads (see XmdfView.XMDF_ERROR_*).
	 * @param type 1 no book info, 2 content larger than the display, 3 sync failure, or the
	 *            engine's open error
	 */
	public void errorFinish(int type) {
		int result;
		// Maps the engine's many error kinds onto the few results the caller reads, e.g. a
		// password error becomes XMDF_ERROR_DRM and any unlisted type XMDF_ERROR_UNKNOWN.
		switch (type) {
		case XmdfView.XMDF_EXEC_ERROR_NOTFOUND:
			result = XmdfView.XMDF_ERROR_OPEN;
			break;
		case XmdfView.XMDF_EXEC_ERROR_DISPLAY_SIZE:
		case XmdfView.XMDF_EXEC_ERROR_VERSION:
		case XmdfView.XMDF_EXEC_ERROR_UNSUPPORT:
		case XmdfView.XMDF_EXEC_ERROR_MODEL:
			result = XmdfView.XMDF_ERROR_UNSUPPORTED;
			break;
		case XmdfView.XMDF_EXEC_ERROR_SYNC:
			result = XmdfView.XMDF_ERROR_SYNC;
			break;
		case XmdfView.XMDF_EXEC_ERROR_PASSWORD:
		case XmdfView.XMDF_EXEC_ERROR_EXPIRATION:
		case XmdfView.XMDF_EXEC_ERROR_PASSWORD_CANCEL:
		case XmdfView.XMDF_EXEC_ERROR_KEYFILE:
		case XmdfView.XMDF_EXEC_ERROR_CCS:
		case XmdfView.XMDF_EXEC_ERROR_TICKET:
			result = XmdfView.XMDF_ERROR_DRM;
			break;
		case XmdfView.XMDF_EXEC_ERROR_ALLOCATE:
		case XmdfView.XMDF_EXEC_ERROR_FILE_ALLOCATE:
			result = XmdfView.XMDF_ERROR_MEMORY;
			break;
		default:
			result = XmdfView.XMDF_ERROR_UNKNOWN;
			break;
		}
		// Logs both codes under the current trace scope, with the result in hex.
		LogManager.error("errorFinish type=" + type + " result=" + Integer.toHexString(result));
		// setResult comes before finish so that the caller receives this code.
		setResult(result);
		finish();
	}

	/** Shows a message; id 3 tells that overlapping markers were removed. */
	public void showDialog2(int id, Object arg) {
		// Only id 3 shows a dialog; any other id shows nothing.
		if (id == 3) {
			new AlertDialog.Builder(this).setMessage(R.string.s_marker_deleted)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	public void webTo(String url) {
		// ACTION_VIEW lets the system pick an app for the URL; if none can handle it,
		// startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void mailTo(String address) {
		// With a mailto URI, ACTION_SENDTO limits the choice to mail apps.
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	public void tellTo(String number) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/** Shows a movie of the book over the page until it ends. */
	public void changeView(View view) {
		movieView = view;
		((FrameLayout) findViewById(R.id.s_BitmapLayout)).addView(view,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		isDisplayContentView = false;
	}

	private void closeMovie() {
		// With no movie (already closed) the removal is skipped, but the page still resumes.
		if (movieView != null) {
			((FrameLayout) findViewById(R.id.s_BitmapLayout)).removeView(movieView);
			movieView = null;
		}
		isDisplayContentView = true;
		xmdfView.resume();
	}

	/** Closes the enlarged image and returns to the page. */
	public void exitGraphicMode() {
		((FrameLayout) findViewById(R.id.s_BitmapLayout)).removeAllViews();
		// removeAllViews also drops any movie, so its reference is cleared too.
		movieView = null;
		isDisplayContentView = true;
		xmdfView.resume();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A normal end and a failure both close the movie the same way.
		closeMovie();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		closeMovie();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
