package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.metalayer.TTTBaseMetaItem;
import jp.co.gartevex.ttt.core7.ns.ContentXMLParser;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class LunaViewer extends ComponentActivity {
	private int fileID = -1;

	private float curRatio = 1.0f;
	private BookView vc = null;
	private boolean zoom = false;
	private boolean showdialog = false;

	// URI variable
	private String uristr = null;
	private Uri inputUri = null;
	private String contentInfoXml = null;

	Context context = null;


	private ViewFlipper vf;

	private View currentView;
	/**
	 * progress dialog when open book
	 */
	ProgressDialog progressDialog;

	/**
	 * the class use from get content infomation
	 */
	private ContentXMLParser contentXMLPerser;

	// content infomation members
	String contentTitle;
	String contentAuthor;
	String contentPublisher;

	// book percentage
	private String indicatorString;

    boolean noSync;
	
	public boolean syncSts;

	TTTBookmarkContainer bookmarkContainer;

	TTTMarkContainer markerContainer;

	private int currentSelectedMarkerIndex;
	
	private PowerManager.WakeLock mWakeLock = null;
	/** handler that posts the wake lock release. */
	private final Handler mWHandler;
	/** wake lock release run able. */
	private final Runnable mWakeLockReleaseRunnable;

	private PopupWindow splash;
	boolean doRemoveAllBookmarksOnCurrentPage;
	

	private boolean removeCurrentPageBookmark(Context context) {
		boolean removed = false;
		int i;
		int[] bkbs = getCurrentPageBookmarks();
		// Set before any dialog is shown; only the cancel button or a cancel resets it, so it
		// stays true after a confirmed removal and after a direct removal.
		doRemoveAllBookmarksOnCurrentPage  = true;
		
		if (bkbs.length > 0) {
			if (bkbs.length > 1) {
				new AlertDialog.Builder(context)
				.setTitle(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_title)
				.setMessage(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_message)
				.setPositiveButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// removes every bookmark on current page.
						int ii;
						
						// The bookmarks are fetched again when the user confirms, so the removal
						// acts on the page's bookmarks at click time, not those seen when the
						// dialog opened.
						int[] bkbs = getCurrentPageBookmarks();
						for (ii = bkbs.length - 1; ii >= 0; ii--) {
							removeBookmark(bkbs[ii]);
						}
					}
				})
				.setNegativeButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						doRemoveAllBookmarksOnCurrentPage = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						doRemoveAllBookmarksOnCurrentPage = false;
					}
				})
				.create()
				.show();
				// True is returned as soon as the confirmation dialog is shown, before the user
				// answers, so a caller cannot tell from this value whether anything was removed.
				removed = true;
			} else {
				for (i = bkbs.length - 1; i >= 0; i--) {
					removeBookmark(bkbs[i]);
				}
				removed = true;
			}
		}
		return removed;
	}
	
	private void removeDialog_v2(int id) {
		// progressDialog must be non-null here; the id argument is unused.
		progressDialog.dismiss();
		progressDialog = null;
	}

	/*
	 * getting the book view of the viewer
	 */
	public static BookView getBookView(LunaViewer luna) {
		return luna.vc;
	}

	/**
	 * obtaining the touch distance
	 */
	private float spacing(MotionEvent event) {
		float dVal = 0.0f;
		Method getY = null;
		Method getX = null;
		try {
			// The MotionEvent getters are looked up by reflection, so a missing method or a failed
			// invoke never throws out of here and only yields 0.
			getX = event.getClass().getMethod("getX",
					new Class[] { int.class });
		} catch (NoSuchMethodException e) {
			try {
				getX = event.getClass().getMethod("getX", null);
				getY = event.getClass().getMethod("getY", null);
			} catch (SecurityException e1) {
				// ignore.
			} catch (NoSuchMethodException e1) {
				// ignore.
			}
			try {
				dVal = Math.abs(((Float) getY.invoke(event, null)).floatValue()
						- ((Float) getX.invoke(event, null)).floatValue());
			} catch (Exception e1) {
				// ignore.
			}
			return dVal;
		}
		try {
			getY = event.getClass().getMethod("getY",
					new Class[] { int.class });
		} catch (NoSuchMethodException e1) {
			try {
				getX = event.getClass().getMethod("getX", null);
				getY = event.getClass().getMethod("getY", null);
			} catch (SecurityException e2) {
				// ignore.
			} catch (NoSuchMethodException e2) {
				// ignore.
			}
			try {
				dVal = Math.abs(((Float) getY.invoke(event, null)).floatValue()
						- ((Float) getX.invoke(event, null)).floatValue());
			} catch (Exception e2) {
				// ignore.
			}
			return dVal;
		}
		try {
			// Distance between pointers 0 and 1 by Pythagoras; for example, touches at (0,0) and
			// (3,4) give 5. Any reflection failure leaves the result at 0.
			float x = ((Float) getX.invoke(event, 0)).floatValue()
					- ((Float) getX.invoke(event, 1)).floatValue();
			float y = ((Float) getY.invoke(event, 0)).floatValue()
					- ((Float) getY.invoke(event, 1)).floatValue();
			dVal = (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			// ignore.
		}
		return dVal;
	}

	/********************************************************************************************
	 * search a string forward / backward
	 ********************************************************************************************/
	private boolean searchNextString(String str) {
		Boolean rtn = false;
		// Search works only for an open text book; comic mode and a missing book both return
		// false.
		if (DataStore.dotbook != null && !DataStore.comicmode) {
			int ofs = DataStore.dotbook.findnext(str, DataStore.getCurrentPage());
			if (ofs != -1) {
				// The hit is on the page already shown, so only zoom and scroll are reset to the
				// page start (scale 1.0) instead of repaginating. curRatio must follow the view's
				// scale.
				if (DataStore.getContentsPageOffset() == ofs) {
					/* In the page of moving destination, drawing is done from the beginning of page. */
					vc = ((BookView)vf.getCurrentView());
					vc.changeScaleAndPosWithReDraw(0.0f, 0.0f, 1.0f);
					this.curRatio = 1.0f;
				} else {
					/* In the page of moving destination, drawing is done from the the position of ofs. */
					DataStore.clearDrawPages();
					setPagesByAbsOffset(ofs);
				}
				rtn = true;
			}
		}
		return rtn;
	}

	private boolean searchPrevString(String str) {
		Boolean rtn = false;
		if (DataStore.dotbook != null && !DataStore.comicmode) {
			int ofs = DataStore.dotbook.findprev(str, DataStore.getCurrentPage());
			if (ofs != -1) {
				if (DataStore.getContentsPageOffset() == ofs) {
					/* In the page of moving destination, drawing is done from the beginning of page. */
					vc = ((BookView)vf.getCurrentView());
					vc.changeScaleAndPosWithReDraw(0.0f, 0.0f, 1.0f);
					this.curRatio = 1.0f;
				} else {
					/* In the page of moving destination, drawing is done from the the position of ofs. */
					DataStore.clearDrawPages();
					setPagesByAbsOffset(ofs);
				}
				rtn = true;
			}
		}
		return rtn;
	}

	/*
	 * getting the viewflipper
	 */
	public static ViewFlipper getViewFlipper(LunaViewer luna) {
		return luna.vf;
	}

	public static boolean isZoom(LunaViewer luna) {
		return luna.zoom;
	}

	private void setDatasFromContentDirectory() {
		String dockPath = null; 
		String tmfPath = null;
		File dir = null;
		
		Intent myIntent = getIntent();
		DataStore.isDotBookContent = false;
		
		if (myIntent != null) {
			dockPath = getIntent().getData().getPath();
			dir = new File(dockPath);
			
			if (!dir.isDirectory()) {
				// With no directory, inputUri stays null and stream2file falls back to copying the
				// raw resource.
				inputUri = null;
			} else {
				String[] files = dir.list();
				int i;
				for (i = 0; i < files.length; i++) {
					
					if (LunaViewer.getExtention(files[i]).equals("book")) {
						if (files[i].getBytes()[0] != 46) {
							inputUri = Uri.fromFile(new File(dir + "/" + files[i]));
							DataStore.isDotBookContent = true;
						}
					} else if (
						LunaViewer.getExtention(files[i]).equals("tmf")) {
							if (files[i].getBytes()[0] != 46) {
								tmfPath = dir + "/" + files[i];
								// A .book file wins over a .tmf whatever the listing order: a
								// later .tmf is ignored once a .book was found, and a later .book
								// overwrites inputUri.
								if (!DataStore.isDotBookContent) {
									inputUri = Uri.fromFile(new File(tmfPath));
								}
								}
					} else if (
							LunaViewer.getExtention(files[i]).equals("xml")) {
								if (files[i].getBytes()[0] != 46) {
									contentInfoXml = dir + "/" + files[i];
								}
					} else if (
						LunaViewer.getExtention(files[i]).equals("png")) {
						if (files[i].getBytes()[0] != 46) {
						}
					}
				}
			}
		}
		else {
			uristr = null;
			}

		// set content information.
		if (null != contentInfoXml) {
			contentXMLPerser = new ContentXMLParser(contentInfoXml);
			contentXMLPerser.parse();
			// Only a "JP" country locale reads the Japanese content fields; every other locale
			// reads English.
			if (Locale.getDefault().getCountry().equals("JP")) {
				contentXMLPerser.setLanguage("ja");
			} else {
				contentXMLPerser.setLanguage("en");
			}
		}
	}

	/**
	 * show SD removed dialog
	 */
	private void showSDRemovedErrorDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.vj_error_sd_removed_message)
				.setMessage(R.string.vj_error_sd_removed_message)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface di, int keyCode,
							KeyEvent keyEvent) {
						// Ignoring the hard key.
						return (keyCode == KeyEvent.KEYCODE_SEARCH);
					}
				})
				.setPositiveButton(R.string.vj_font_download_error_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// exit the viewer.
								exitViewer2();
							}
						}).setCancelable(false).show();
	}

	/**
	 * set when the user confirms an error dialog
	 */
	boolean endAskUser;

	/*
	 * 
	 */
	public void callbackAddBookmark() {
		addBookmark();
		// The overlay is redrawn with invalidation so that the new bookmark icon appears at once.
		setupOverlayLayer((BookView)currentView, true);
	}

	/*
	 * 
	 */
	public void callbackRemoveBookmark() {
		setupOverlayLayer((BookView)currentView, true);
	}

	
	private void setInsets(final View content, final Activity activity) {
		// The listener is installed only on API 35 and later; earlier versions keep the default
		// inset handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat windowInsets) {
					Insets insets = windowInsets.getInsets(
							WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
					);
			
					v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
					// The two inset sums are assigned by rotation direction: at direction 0 the
					// left and right insets count as bar height, otherwise top and bottom do.
					int direction = DataStore.comicmode ? Orientation.getCurrentRotateDirectionForComic(activity) : Orientation.getCurrentRotateDirection();
					if (direction == 0) {
						setSystemBarHeight(LunaViewer.this, insets.left + insets.right);
						setSystemBarWidth(LunaViewer.this, insets.top + insets.bottom);
					} else {
						setSystemBarHeight(LunaViewer.this, insets.top + insets.bottom);
						setSystemBarWidth(LunaViewer.this, insets.left + insets.right);
					}
					
					// Insets are consumed here, so child views do not pad for the system bars a
					// second time.
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}
	
	/**
	 * Registers a back-press callback that exits the viewer.
	 */
	private void setupOnBackPressedCallback() {
		
		// Enabled from the start and bound to this activity's lifecycle, so back always exits the
		// viewer.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				exitViewer2();
			}
		};
		
		getOnBackPressedDispatcher().addCallback(this, callback);
	}
	
	/*
	 * 
	 */
	private void setupOverlayLayer(BookView p_bookView, boolean isInvalidate) {
		int[] keys;
		int i;

		// The overlay is rebuilt from scratch each call, so callers may call it again after any
		// bookmark or marker change.
		p_bookView.initOverlayLayer();

		/**
		 * show bookmark.
		 */
		keys = getCurrentPageBookmarks();
		if (keys.length > 0) {
			// Scanned from the last key, and only the first compatible bookmark gets an icon, so a
			// page shows at most one bookmark icon.
			for (i = keys.length - 1; i >= 0; i--) {
				if (bookmarkContainer.get(keys[i]).getContentCompatibility()) {
					p_bookView.addBookmarkIconToOverlayLayer(bookmarkContainer
							.get(keys[i]), DataStore.screen_width);
					break;
				}
			}
		}

		if (!DataStore.comicmode) {
			/**
			 * show marker area
			 */
			keys = getCurrentPageMarkers();
			if (keys.length > 0) {
				for (i = 0; i < keys.length; i++) {
					TTTMarker marker = markerContainer.get(keys[i]);
					if (marker.getContentCompatibility()) { 
						TTTBaseMetaItem[] metaItems = DataStore.currentMetaLayer
								.getAreaByOffset(marker.markStartOffset,
										marker.markEndOffset);
						p_bookView.addMarkerAreaToOverlayLayer(
								marker,
								DataStore.currentMetaLayer
										.formatSelectedAreaBounds(metaItems),
								(marker.color & 0x00FFFFFF)
										| (int) (0xFF * 0.47f) << 24);
					}
				}
			}
		}

		if (DataStore.comicmode) {
			/**
			 * show comment
			 */
			keys = getCurrentPageComments();
			if (keys.length > 0) {
				// In comic mode one comment icon stands for the whole page, placed by screen
				// height instead of a text line.
				for (i = keys.length - 1; i >= 0; i--) {
					if (markerContainer.get(keys[i]).getContentCompatibility()) {
						p_bookView.addCommentIconToOverlayLayer(markerContainer
								.get(keys[i]), 0, DataStore.screen_height, 0);
						break;
					}
				}
			}
		} else {
			/*
			 * show comment icons at the start line of each comment.
			 */
			keys = getCurrentPageComments();
			for (i = 0; i < keys.length; i++) {
				TTTMarker marker = markerContainer.get(keys[i]);
				if (marker.getContentCompatibility()) {
					int line = DataStore.currentMetaLayer.getLineIndex(marker
							.getMarkerStartOffset());
					// Comments whose start offset maps to no laid-out line on this page get no
					// icon.
					if (line >= 0) {
						TTTBaseMetaItem metaItem = DataStore.currentMetaLayer
								.getLineByLineIndex(line);
						if (metaItem != null) {
							p_bookView.addCommentIconToOverlayLayer(marker,
									metaItem.getBounds().left, metaItem
											.getBounds().top,
									DataStore.screen_height);
						}
					}
				}
			}
		}

		if (isInvalidate) {
			p_bookView.invalidate();
		}
	}

	/**
	 * 
	 */
	private void showCommentInput(int markerStart, int markerEnd,
			String text, String comment) {
		// The indicator is refreshed first so that the percentage extra matches the current page.
		updateIndicatorNotPer();
		
		Intent intent = new Intent();
		intent.setClassName(context, "jp.co.gartevex.ttt.luna.TTTCommentInput");

		// set content title
		intent.putExtra(getString(R.string.vj_intent_dataname_content_title),
				contentTitle);
		// set current position.
		intent.putExtra(
				getString(R.string.vj_intent_dataname_content_percentage),
				indicatorString);
		// set comment string.

		if (comment == null) {
			comment = new String();
		}
		intent.putExtra(getString(R.string.vj_intent_dataname_comment_string),
				comment);

		// set marker range
		intent.putExtra(
				getString(R.string.vj_intent_dataname_marker_start_offset),
				markerStart);
		intent.putExtra(
				getString(R.string.vj_intent_dataname_marker_end_offset),
				markerEnd);

		intent
				.putExtra(
						getString(R.string.vj_intent_dataname_marker_string),
						text);

		startActivityForResult(intent, 10);
	}

	/**
	 * show the progress dialog for the given id (0 or 1).
	 */
	private Dialog showDialog_v2(int id) {
		ProgressDialog dialog = null;

		// Returns null without touching any dialog while showdialog is false.
		if (!showdialog) {
			return null;
		}

		// Any previous progress dialog is dismissed first, so at most one is on screen and
		// progressDialog always refers to the one shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.vj_progress_dialog_msg));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			break;
		case 1:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.vj_progress_dialog_msg2));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			break;
		}

		progressDialog = dialog;
		dialog.show();

		// keep the dialog hidden while the splash is showing.
		if (splash != null && splash.isShowing()) {
			progressDialog.hide();
		}
		return dialog;
	}
	

	private void showFontDownloadErrorDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.vj_font_download_error_dialog_title)
				.setMessage(R.string.vj_font_download_error_dialog_message)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface di, int keyCode,
							KeyEvent keyEvent) {
						return (keyCode == KeyEvent.KEYCODE_SEARCH);
					}

				})
				.setPositiveButton(R.string.vj_font_download_error_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// The user's confirmation is only recorded in endAskUser; this
								// dialog does not close the viewer.
								endAskUser = true;
							}
						}).setCancelable(false).show();

		/* キャンセル禁止のダイアログを表示させる */
	}

	/**
	 * show the font missing error dialog
	 */
	private void showFontMissingErrorExitDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.vj_font_missing_error_dialog_title)
				.setMessage(R.string.vj_font_missing_error_dialog_message)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface di, int keyCode,
							KeyEvent keyEvent) {
						return (keyCode == KeyEvent.KEYCODE_SEARCH);
					}

				})
				.setPositiveButton(R.string.vj_font_download_error_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								endAskUser = true;
							}
						}).setCancelable(false).show();

		/* キャンセル禁止のダイアログを表示させる */
	}

	/*
	 * show the information of this program
	 */
	private void showInfo() {
		Intent intent = new Intent();

		intent.setClass(this, TTTInfo.class);
		this.startActivityForResult(intent, 8);
	}

	/*
	 * Show the main menu screen.
	 */
	private void showMainMenu(boolean isLongPress) {
		// set main menu information
		Intent intent = new Intent();
		intent.setClass(this, TTTMainMenu.class);

		// set content title
		intent.putExtra(getString(R.string.vj_intent_dataname_content_title),
				contentTitle);
		// set author
		intent.putExtra(getString(R.string.vj_intent_dataname_content_author),
				contentAuthor);
		// set publisher
		intent.putExtra(
				getString(R.string.vj_intent_dataname_content_publisher),
				contentPublisher);
		// set book percentage
		updateIndicator();
		intent.putExtra(
				getString(R.string.vj_intent_dataname_content_percentage),
				indicatorString);
		// set book bookmarks
		if (this.getCurrentPageBookmarks().length > 0) {
			intent.putExtra(
					getString(R.string.vj_intent_dataname_current_page_has_bookmark),
					true);
		} else {
			intent.putExtra(
					getString(R.string.vj_intent_dataname_current_page_has_bookmark),
					false);
		}
		// set nosync flag
		intent.putExtra(getString(R.string.vj_intent_dataname_nosync), noSync);
		// set sync status
		intent.putExtra(getString(R.string.vj_intent_dataname_sync_status),
				syncSts);
		// The show-menu extra is only added for a long press; otherwise it is absent.
		if (isLongPress) {
			intent.putExtra(getString(R.string.vj_intent_dataname_show_menu),
					true);
		}

		startActivityForResult(intent, 4);

		return;
	}

	/**
	 * set the content file to open, from the input uri or from the raw resource.
	 */
	private int stream2file(Context context) throws IOException {
		if (inputUri == null) {
			// Without an input URI the bundled raw resource fileID is copied to temp2.book.
			// Returns 0 on success, -1 on failure.
			if (this.raw2file(context, this.fileID, "temp2.book") > 0) {
				return 0;
			} else {
				return -1;
			}
		} else {
			uristr = inputUri.toString();
			DataStore.curContentsName = uristr;
			DataStore.baseFilename = null;

			// Opening a new URI always starts at the first page.
			DataStore.current_page = 0;

			DataStore.currentFilename = inputUri.getPath();
			DataStore.baseFilename = inputUri.getLastPathSegment();
			return 0;
		}
	}

	/**
	 * update indicate string.
	 */
	private void updateIndicator() {
		if (DataStore.comicmode) {
			// Comic mode shows a 1-based part count; for example, currentPartIndex 2 of 10 parts
			// gives "3/10".
			indicatorString = String.valueOf(
					DataStore.dotbook.currentPartIndex + 1)
					+ "/"
					+ String.valueOf(DataStore.dotbook.partsList.list.size());
		} else {
			int percent = DataStore.getCurrentPercent(-1);
			// The final page of the last part is forced to read 100%.
			if (DataStore.dotbook.current_part.last && DataStore.isLastPage()) {
				percent = 100;
			}
				
			indicatorString = String.valueOf(percent) + "%";
		}
	}

	/**
	 * update indicate string.
	 */
	private void updateIndicatorNotPer() {
		if (DataStore.comicmode) {
			indicatorString = String.valueOf(
					DataStore.dotbook.currentPartIndex + 1)
					+ getString(R.string.vj_tab_item_word_page);
		} else {
			int percent = DataStore.getCurrentPercent(-1);
			if (DataStore.dotbook.current_part.last && DataStore.isLastPage()) {
				percent = 100;
			}
			indicatorString = String.valueOf(percent) + "%";
		}
	}

	/**
	 * update marker'comment
	 */
	private boolean updateMarker(int markerStart, int markerEnd, String text,
			String comment) {
		TTTMarker marker;

		// Null text and comment become empty strings so the marker never stores null. Always
		// returns true.
		if (text == null) {
			text = "";
		}

		if (comment == null) {
			comment = "";
		}
		// set marker information

		marker = markerContainer.get(currentSelectedMarkerIndex);
		marker.setCommentString(comment);
		marker.setMarkerOffset(markerStart, markerEnd);
		marker.setMarkerString(text);

		updateMaker(marker);

		this.loadMark();

		return true;
	}

	public void acquireWakeLock() {
		if (mWakeLock != null) {
			// 300000 ms. Nothing is done when the wake lock was never created or when the screen
			// timeout is already 5 minutes or longer.
			int t_time = 5 * 60 * 1000;// 5分
			int m_time = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, -1);
			if (m_time < t_time) {
				mWakeLock.acquire();
				// Keeps the screen awake for 5 minutes in total when the system timeout is
				// shorter. For example, a 60000 ms timeout means a release after 240000 ms. If the
				// setting is absent, -1 is read and the release comes after 300001 ms.
				mWHandler.postDelayed(mWakeLockReleaseRunnable, t_time
						- m_time);
			}
		}
	}

	public void callbackReStartOrientation() {
		Orientation orientation = new Orientation();
		orientation.startOrientation(this);
		orientation = null;

		Orientation.setOrientationSettingForComic(this, -1);
	}
}
