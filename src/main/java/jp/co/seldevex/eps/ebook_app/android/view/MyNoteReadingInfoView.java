/*
 * Shows one reading record of a book, either a bookmark, a marker or a comment, in a detail row
 * that holds a separate layout for each kind. initialize must run first to find every child view.
 * setItem then reads the record's type, shows the matching layout, hides the other two and passes
 * the record to setBookMark, setMarker or setComment. Those fill the position text and the update
 * date and, for marks, the label text and the colour of the band.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.ReadingInfoItem;

import unnamed.BookmarkRecord;
import unnamed.EntryRecord;
import unnamed.Mark;
import unnamed.StringUtils;

/**
 * 本のマイノート詳細ビューのビュークラス
 *
 */
public class MyNoteReadingInfoView extends FrameLayout {

	/** 位置表示を 部分のみに切り替える位置参照パーセンテージ */
	private static final int REMARK_START_PERCENT_POS = 100;

	/** ブックマークレイアウト */
	private LinearLayout _bookmarkLayout				= null;
	/** ブックマーク位置 */
	private TextView _bookmarkPosition					= null;
	/** ブックマーク更新日時 */
	private TextView _bookmarkUpdateDate				= null;

	/** マーカーレイアウト */
	private LinearLayout _markerLayout					= null;
	/** マーカー色表示テキスト */
	private TextView _markerText						= null;
	/** マーカーバンドレイアウト */
	private LinearLayout _markerBandLayout				= null;
	/** マーカー位置 */
	private TextView _markerPosition					= null;
	/** マーカー更新日時 */
	private TextView _markerUpdateDate					= null;

	/** コメントレイアウト */
	private LinearLayout _commentLayout					= null;
	/** コメント色表示用 */
	private TextView _commentMarkerText					= null;
	/** コメント表示 */
	private TextView _commentText						= null;
	/** コメントバンドレイアウト */
	private LinearLayout _commentBandLayout				= null;
	/** コメント位置 */
	private TextView _commentPosition					= null;
	/** コメント更新日時 */
	private TextView _commentUpdateDate					= null;

	/**
	 * The constructors only pass their arguments on, so every view field stays null until
	 * initialize runs.
	 */
	public MyNoteReadingInfoView(Context context) {
		super(context);
	}

	public MyNoteReadingInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNoteReadingInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * ブックマーク情報を設定する
	 * @param bookmark
	 */
	private void setBookMark(BookmarkRecord bookmark) {
		// ブックマーク位置
		if (bookmark.getPercent() < 0) {
			// A negative percent hides the position line entirely.
			_bookmarkPosition.setVisibility(View.GONE);
		} else {
			// Above REMARK_START_PERCENT_POS, which is 100, a fixed remark string replaces the
			// number; 0 to 100 is formatted into the position string, so 42 shows a position built
			// from 42 while 150 shows the remark, and exactly 100 still shows a number.
			if (bookmark.getPercent() > REMARK_START_PERCENT_POS) {
				_bookmarkPosition.setText(getResources().getString(R.string.h_my_note_detail_row_position_remark));
				_bookmarkPosition.setVisibility(View.VISIBLE);
			} else {
				_bookmarkPosition.setText(getResources().getString(R.string.h_my_note_detail_row_position, bookmark.getPercent()));
				_bookmarkPosition.setVisibility(View.VISIBLE);
			}
		}
		// 更新日時
		_bookmarkUpdateDate.setText(bookmark.data.updateDate);
	}

	/**
	 * コメント情報を設定する
	 * @param comment
	 */
	private void setComment(Mark comment) {
		// マーキング色
		String markerColor		= comment.data.publisher;
		// data is the same record as comment.data; its publisher field supplies the label text,
		// and its isbn and pageCount fields give the comment text and the band colour below.
		EntryRecord data		= comment.data;
		// マーキング色表示用テキストは テキストが存在する時だけ表示する
		if (!StringUtils.isBlank(markerColor)) {
			// The label is shown only when StringUtils.isBlank finds the text not blank; otherwise
			// it is removed with GONE so it takes no space.
			_commentMarkerText.setText(markerColor);
			_commentMarkerText.setVisibility(View.VISIBLE);
		} else {
			_commentMarkerText.setVisibility(View.GONE);
		}
		// コメント
		_commentText.setText(data.isbn);
		// マーキング色変更
		String color			= Integer.toHexString(data.pageCount);
		// pageCount is written as hex behind a hash for Color.parseColor, which takes six or eight
		// hex digits: 0xFFFF0000 becomes "#ffff0000", an opaque red.
		int setColor			= Color.parseColor("#" + color);
		_commentBandLayout.setBackgroundColor(setColor);
		// 位置
		if (comment.getNumericId() < 0) {
			// 表示しない
			_commentPosition.setVisibility(View.GONE);
		} else {
			// The same threshold as for bookmarks applies, but the value comes from getNumericId
			// rather than a percent.
			if (comment.getNumericId() > REMARK_START_PERCENT_POS) {
				_commentPosition.setText(getResources().getString(R.string.h_my_note_detail_row_position_remark));
				_commentPosition.setVisibility(View.VISIBLE);
			} else {
				_commentPosition.setText(getResources().getString(R.string.h_my_note_detail_row_position, comment.getNumericId()));
				_commentPosition.setVisibility(View.VISIBLE);
			}
		}
		// 更新日時
		_commentUpdateDate.setText(data.updateDate);
	}

	/**
	 * マーカー情報を設定する
	 * @param marker
	 */
	private void setMarker(Mark marker) {
		// マーキング色
		String markerColor		= marker.data.publisher;
		// setMarker follows setComment step for step, except that it sets no comment text and
		// writes into the marker views.
		EntryRecord data		= marker.data;
		// マーキング色表示用テキストは テキストが存在する時だけ表示する
		if (!StringUtils.isBlank(markerColor)) {
			_markerText.setText(markerColor);
			_markerText.setVisibility(View.VISIBLE);
		} else {
			_markerText.setVisibility(View.GONE);
		}
		// マーキング色変更
		String color			= Integer.toHexString(data.pageCount);
		int setColor			= Color.parseColor("#" + color);
		_markerBandLayout.setBackgroundColor(setColor);
		// 位置
		if (marker.getNumericId() < 0) {
			// 表示しない
			_markerPosition.setVisibility(View.GONE);
		} else {
			if (marker.getNumericId() > REMARK_START_PERCENT_POS) {
				_markerPosition.setText(getResources().getString(R.string.h_my_note_detail_row_position_remark));
				_markerPosition.setVisibility(View.VISIBLE);
			} else {
				_markerPosition.setText(getResources().getString(R.string.h_my_note_detail_row_position, marker.getNumericId()));
				_markerPosition.setVisibility(View.VISIBLE);
			}
		}
		// 更新日時
		_markerUpdateDate.setText(data.updateDate);
	}

	/**
	 * 初期化処理
	 */
	public void initialize() {
		// AQuery
		AQuery aQuery	= new AQuery(this);
		// ブックマークレイアウト
		View view		= aQuery.find(R.id.h_my_note_detail_row_layout_bookmark).getView();
		// Each cast requires the layout to declare the view with that id as that class, or the
		// cast fails here.
		_bookmarkLayout	= (LinearLayout)view;
		// ブックマーク位置
		view			= aQuery.find(R.id.h_my_note_detail_row_bookmark_position_text_view).getView();
		_bookmarkPosition= (TextView)view;
		// ブックマーク更新日時
		view				= aQuery.find(R.id.h_my_note_detail_row_bookmark_update_date_text_view).getView();
		_bookmarkUpdateDate	= (TextView)view;
		// マーカーレイアウト
		view			= aQuery.find(R.id.h_my_note_detail_row_layout_marker).getView();
		_markerLayout	= (LinearLayout)view;
		// マーカーテキスト
		view			= aQuery.find(R.id.h_my_note_detail_row_marker_marker_text_view).getView();
		_markerText		= (TextView)view;
		// マーカーバンドレイアウト
		view			= aQuery.find(R.id.h_my_note_detail_row_layout_marker_band).getView();
		_markerBandLayout	= (LinearLayout)view;
		// マーカー位置
		view			= aQuery.find(R.id.h_my_note_detail_row_marker_position_text_view).getView();
		_markerPosition	= (TextView)view;
		// マーカー更新日時
		view			= aQuery.find(R.id.h_my_note_detail_row_marker_update_date_text_view).getView();
		_markerUpdateDate	= (TextView)view;
		// コメントレイアウト
		view			= aQuery.find(R.id.h_my_note_detail_row_layout_comment).getView();
		_commentLayout	= (LinearLayout)view;
		// コメントマークテキスト
		view			= aQuery.find(R.id.h_my_note_detail_row_comment_marker_text_view).getView();
		_commentMarkerText	= (TextView)view;
		// コメントテキスト
		view			= aQuery.find(R.id.h_my_note_detail_row_comment_comment_text_view).getView();
		_commentText	= (TextView)view;
		// コメントバンドレイアウト
		view			= aQuery.find(R.id.h_my_note_detail_row_layout_comment_band).getView();
		_commentBandLayout	= (LinearLayout)view;
		// コメント位置
		view			= aQuery.find(R.id.h_my_note_detail_row_comment_position_text_view).getView();
		_commentPosition= (TextView)view;
		// コメント更新日時
		view				= aQuery.find(R.id.h_my_note_detail_row_comment_update_date_text_view).getView();
		_commentUpdateDate	= (TextView)view;
	}

	/**
	 * タイプに対応したデータを設定する
	 * @param info
	 */
	public void setItem(ReadingInfoItem info) {
		// タイプ別に処理を分ける
		int type	= info.getType();

		// Type 1 is handled as a bookmark, 2 as a marker and 3 as a comment; each case makes its
		// own layout VISIBLE and the other two GONE, so exactly one section shows.
		switch (type) {
		case 1 :
			// ブックマーク表示切り替え
			_bookmarkLayout.setVisibility(View.VISIBLE);
			_markerLayout.setVisibility(View.GONE);
			_commentLayout.setVisibility(View.GONE);

			// ブックマーク
			BookmarkRecord bookmark	= info.getBookMark();
			// データ設定
			setBookMark(bookmark);
			break;
		// The case order doesn't matter, as each case ends in break.
		case 3 :
			// コメント表示切り替え
			_markerLayout.setVisibility(View.GONE);
			_bookmarkLayout.setVisibility(View.GONE);
			_commentLayout.setVisibility(View.VISIBLE);

			// コメント
			Mark comment		= info.getMark();
			// データ設定
			setComment(comment);
			break;
		case 2 :
			// マーカー表示に切り替え
			_bookmarkLayout.setVisibility(View.GONE);
			_markerLayout.setVisibility(View.VISIBLE);
			_commentLayout.setVisibility(View.GONE);

			// マーカー
			Mark marker			= info.getMark();
			// データ設定
			setMarker(marker);
			break;
		// Any other type changes nothing, so the layouts and texts keep whatever the previous call
		// to setItem showed.
		default :
			break;
		}
	}
}
