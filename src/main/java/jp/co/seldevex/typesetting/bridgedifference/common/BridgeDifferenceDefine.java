/*
 * Collects the numeric codes and size limits shared across the bridge layer as static constants,
 * plus one enum. Flag pairs do not share one convention: the IS_OPEN, CERT, SHOW/HIDE and
 * DFEPUB_DEF_SCH pairs use 0 for the positive case, while the DRM byte flags, LAYOUT_BLANK,
 * WHITE_PAGE and the update-date comparison use 1 for it. Each test therefore has to compare
 * against the named constant rather than treat a value as a boolean. Constants are typed int,
 * short or byte by group, so a field that stores one needs a matching width.
 */
package jp.co.seldevex.typesetting.bridgedifference.common;

/**
 * Every constant here is a static final primitive with a literal initializer, so Java inlines its
 * value into each class that reads it; after a value changes, every referencing class must be
 * recompiled or it keeps the old number.
 */
public class BridgeDifferenceDefine {

	/**
	 * Results are tested by equality with this value; this class defines no failure codes.
	 */
	public static final int	V_SUCCESS							 = 0;				// 成功
	/**
	 * The bookmark and marker limits are separate constants even though both are 100, so either
	 * can change without affecting the other.
	 */
	public static final int	V_DEF_BOOKMARK_MAX					 = 100;				// ブックマーク最大件数
	public static final int V_DEF_MARKER_MAX					 = 100;				// マーカー最大件数
	public static final int	V_DEF_PAGETITLELEN_MAX				 = 256;		 		// 標準コンテンツヘッダ構造体：work指定ページタイトル長最大値
	/**
	 * The date limit of 23 differs from the fixed 19 of V_DEF_LINK_EXPIRATIONDATE_MAX, so bookmark
	 * and marker dates are sized by a different constant than link expiration dates.
	 */
	public static final int V_DEF_DATE_MAX						 = 23;				// ブックマーク1件情報構造体・マーカー1件情報構造体：work指定登録日付最大値
	public static final int V_DEF_UNIQUEKEY_LEN					 = 20;				// ブックマーク1件情報構造体・マーカー1件情報構造体：work指定一意キー文字列長
	public static final int V_DEF_COMMENTLEN_MAX				 = 140;				// ブックマーク1件情報構造体・マーカー1件情報構造体：work指定コメント長最大値
	/**
	 * Offset, start and end position lengths all cap at 32, each with its own constant; the start
	 * and end entries carry the same comment text, so only their names tell them apart.
	 */
	public static final int V_DEF_OFFSETLEN_MAX					 = 32;				// 標準コンテンツ位置(栞位置・既読位置)1件情報構造体：work指定オフセット長最大値
	public static final int V_DEF_ENDPOSLEN_MAX					 = 32;				// マーカー構造体：テキスト位置最大値
	public static final int V_DEF_STARTPOSLEN_MAX				 = 32;				// マーカー構造体：テキスト位置最大値
	public static final int V_DEF_LINK_MAX						 = 1024;			// リンク1件情報構造体：work指定リンク要素最大値
	/**
	 * Search type 1 searches everything and 2 searches one page; 0 is not assigned, so a zeroed
	 * request matches neither.
	 */
	public static final int V_DEF_SEARCHTYPE_ALL				 = 1;				// 標準コンテンツ全文検索要求構造体：全文検索
	public static final int V_DEF_SEARCHTYPE_INDIVIDUAL			 = 2;				// 標準コンテンツ全文検索要求構造体：個別ページ検索
	public static final int V_DEF_SEARCHTEXTLEN_MAX				 = 100;				// 標準コンテンツ全文検索要求構造体：work検索文字列最大長
	public static final int V_DEF_SEARCHTEXT_BEFORELEN_MAX		 = 64;				// 全文検索結果：検索文字列前方テキスト最大長
	public static final int V_DEF_SEARCHTEXT_AFTERLEN_MAX		 = 64;				// 全文検索結果：検索文字列後方テキスト最大長
	/**
	 * Here 0 means open and 1 means closed, the reverse of a C-style boolean; the CERT and
	 * SHOW/HIDE pairs below use the same 0-is-positive pattern.
	 */
	public static final int V_DEF_IS_OPEN_TRUE					 = 0;				// n-in1用：is open = TRUE
	public static final int V_DEF_IS_OPEN_FALSE					 = 1;				// n-in1用：is open = FALSE
	public static final int V_DEF_CERT_TRUE						 = 0;				// has signInfo & certificate = TRUE
	public static final int V_DEF_CERT_FALSE					 = 1;				// has signInfo & certificate = FALSE
	public static final int V_DEF_SHOW							 = 0;				// show/hide = show
	public static final int V_DEF_HIDE							 = 1;				// show/hide = hide
	public static final int V_DEF_TABLEOFCONTENTSTITLELEN_MAX	 = 256;				// XXXInfoListStruct：ページをまたいで表示される見出し長最大値
	/**
	 * Viewer types run 1 to 4 and viewer modes 1 to 2, both declared as short; reading them into
	 * an int widens without loss, but putting an int into a short field needs a cast.
	 */
	public static final short V_DEF_VIEWER_TYPE_TEXT			 = 1;				// DRM実行用関数用：Type TEXTビューア
	public static final short V_DEF_VIEWER_TYPE_COMIC			 = 2;				// DRM実行用関数用：Type COMICビューア
	public static final short V_DEF_VIEWER_TYPE_IV				 = 3;				// DRM実行用関数用：Type IVビューア
	public static final short V_DEF_VIEWER_DPDF					 = 4;				// DRM実行用関数用：Type PUBPDFビューア
	public static final short V_DEF_VIEWER_MODE_DEFAULT			 = 1;				// DRM実行用関数用：ViewerMode default
	public static final short V_DEF_VIEWER_MODE_PREVIEW			 = 2;				// DRM実行用関数用：ViewerMode preview
	/**
	 * These DRM settings are bytes, and each pair uses 0 and 1, but DISPLAY is 0 while
	 * EXTRACTED_CONTENTS_TRUE, DRM_PROTECTED_TRUE and SEARCH_EXIST are 1, so which value is the
	 * positive one depends on the pair.
	 */
	public static final byte V_DEF_DISPLAY						 = 0;				// DRM情報更新設定用：表示
	public static final byte V_DEF_UNDISPLAY					 = 1;				// DRM情報更新設定用：非表示
	public static final byte V_DEF_EXTRACTED_CONTENTS_FALSE		 = 0;				// DRM情報：引用可否 引用不可
	public static final byte V_DEF_EXTRACTED_CONTENTS_TRUE		 = 1;				// DRM情報：引用可否 引用可
	public static final byte V_DEF_DRM_PROTECTED_FALSE			 = 0;				// DRM情報：DRM保護有無 DRM解除済み
	public static final byte V_DEF_DRM_PROTECTED_TRUE			 = 1;				// DRM情報：DRM保護有無 DRM保護有
	public static final byte V_DEF_SEARCH_NON					 = 0;				// DRM情報：全文検索情報有無 無
	public static final byte V_DEF_SEARCH_EXIST					 = 1;				// DRM情報：全文検索情報有無 有
	/**
	 * Orientation codes 1 and 2 reuse the numbers of the FIT/NOFIT adjustment and the cover-design
	 * orientation, so a bare 1 or 2 only has meaning alongside the field it came from.
	 */
	public static final int V_DEF_PORTRAIT						 = 1;				// ReflowPageStructInfoList：縦
	public static final int V_DEF_LANDSCAPE						 = 2;				// ReflowPageStructInfoList：横
	public static final int V_DEF_FIT							 = 1;				// ReflowPageStructInfoList：写植データ開き調整(Fit)
	public static final int V_DEF_NOFIT							 = 2;				// ReflowPageStructInfoList：写植データ開き調整(NoFit)
	public static final int V_DEF_ROTATE						 = 3;				// ReflowPageStructInfoList：写植データ開き調整(Rotate)
	public static final int V_DEF_CD_PORTRAIT					 = 1;				// ReflowPageStructInfoList：カバーデザイン用(縦)
	public static final int V_DEF_CD_LANDSCAPE					 = 2;				// ReflowPageStructInfoList：カバーデザイン用(横)
	/**
	 * Rich-content kinds are 1 to 3, with 255 as the unknown value, which still fits in an
	 * unsigned byte.
	 */
	public static final int V_DEF_RICHCONTENTS_TYPE_MOVIE		 = 1;				// リッチコンテンツ情報：リッチコンテンツ種別(movie)
	public static final int V_DEF_RICHCONTENTS_TYPE_SOUND		 = 2;				// リッチコンテンツ情報：リッチコンテンツ種別(sound)
	public static final int V_DEF_RICHCONTENTS_TYPE_POPUP		 = 3;				// リッチコンテンツ情報：リッチコンテンツ種別(popup)
	public static final int V_DEF_RICHCONTENTS_TYPE_UNKNOWN		 = 255;				// リッチコンテンツ情報：リッチコンテンツ種別(unknown)
	/**
	 * The four certificate fields are 16 bytes each, so the four laid end to end take 64 bytes.
	 */
	public static final int V_DEF_CERT_AUTH1_SIZE				 = 16;				// 証明書情報用：認証情報1の固定長サイズ
	public static final int V_DEF_CERT_AUTH2_SIZE				 = 16;				// 証明書情報用：認証情報2の固定長サイズ
	public static final int V_DEF_CERT_RA_SIZE					 = 16;				// 証明書情報用：RAの固定長サイズ
	public static final int V_DEF_CERT_RB_SIZE					 = 16;				// 証明書情報用：RBの固定長サイズ
	public static final int V_DEF_LINK_EXPIRATIONDATE_MAX		 = 19;				// リンク情報構造体用有効期限設定日付 固定19byte
	public static final int V_DEF_LINK_OBJECT_ID_MAX			 = 96;				// リンク情報構造体用オブジェクトID最大値
	public static final int V_DEF_NOMBRE_MAX					 = 128;				// ノンブル情報構造体用ノンブル最大値
	public static final int V_DEF_FONTNAMELEN_MAX				 = 128;				// フォント情報構造体用フォント名称最大値
	public static final int V_DEF_MARKERNAMELEN_MAX				 = 32;				// スピーク情報構造体用マーカ名称最大値
	/**
	 * FUNC_IMPOSSIBLE 0 and FUNC_POSSIBLE 1 are bytes and follow the 1-is-positive pattern of the
	 * other DRM flags.
	 */
	public static final byte V_DEF_FUNC_IMPOSSIBLE				 = 0;				// DRM情報用利用可能機能設定：利用不可
	public static final byte V_DEF_FUNC_POSSIBLE				 = 1;				// DRM情報用利用可能機能設定：利用可能
	/**
	 * The unit is 1 for pixels and 2 for floating-point values; the link rectangle coordinates in
	 * DifLinkInfoList are held as doubles in both cases.
	 */
	public static final short V_DEF_COORDINATES_PX				 = 1;				// リンク座標情報用の単位：pixel
	public static final short V_DEF_COORDINATES_FLOATING		 = 2;				// リンク座標情報用の単位：浮動小数点
	/**
	 * Image format 0 is an explicit none, so a zero-initialized field reads as no format rather
	 * than JPEG.
	 */
	public static final int V_DEF_IMAGE_FORMAT_NONE				 = 0;				// コンテンツイメージフォーマット：フォーマット無し
	public static final int V_DEF_IMAGE_FORMAT_JPEG				 = 1;				// コンテンツイメージフォーマット：フォーマットJPEG
	public static final int V_DEF_IMAGE_FORMAT_PNG				 = 2;				// コンテンツイメージフォーマット：フォーマットPNG
	public static final int V_DEF_IMAGE_FORMAT_GIF				 = 3;				// コンテンツイメージフォーマット：フォーマットGIF
	/**
	 * Marker position uses 0 for center, the same numbering as DFEPUB_DEF_PAGE_POSITION, so a zero
	 * default lands on center in both.
	 */
	public static final int V_DEF_POSITION_CENTER				 = 0;				// マーカー描画位置設定：中
	public static final int V_DEF_POSITION_LEFT					 = 1;				// マーカー描画位置設定：左
	public static final int V_DEF_POSITION_RIGHT				 = 2;				// マーカー描画位置設定：右
	/**
	 * Start, middle and end run 1 to 3; 0 is unassigned.
	 */
	public static final int V_DEF_CV_P_TO_O_START				 = 1;				// リフローコンテンツテキスト→オフセット：開始
	public static final int V_DEF_CV_P_TO_O_MIDDLE				 = 2;				// リフローコンテンツテキスト→オフセット：中間
	public static final int V_DEF_CV_P_TO_O_END					 = 3;				// リフローコンテンツテキスト→オフセット：終了
	/**
	 * The binding and gutter-space codes each start at 1, so 0 is not a valid choice for either.
	 */
	public static final int V_DEF_BIND_RIGHT					 = 1;				// リフローページ配置情報のタイプ：右開き
	public static final int V_DEF_BIND_LEFT						 = 2;				// リフローページ配置情報のタイプ：左開き
	public static final int V_DEF_BINDSPACE_EXIST				 = 1;				// リフローページ ブラウザビューア用：ノド側に空白有り
	public static final int V_DEF_BINDSPACE_NOT_EXIST			 = 2;				// リフローページ ブラウザビューア用：ノド側に空白無し
	/**
	 * These content formats (1 DIVF4, 2 EPUBX) are numbered apart from the DFEPUB_DEF_CONTENT_TYPE
	 * values, where 1 is ePub and 3 is DIVF2, so values from the two sets must not be mixed.
	 */
	public static final int V_DEF_CONTENT_FORMAT_DIVF4			 = 1;				// コンテンツフォーマット divf
	public static final int V_DEF_CONTENT_FORMAT_EPUBX			 = 2;				// コンテンツフォーマット epubx
	/**
	 * URL and SAMPLE share the value 1, and CHARGE and OFFSET share 2, so a comparison on a stored
	 * value cannot tell the two members of a pair apart.
	 */
	public static final int V_DEF_BOOK_TYPE_URL					 = 1;				// 標準コンテンツ：本体情報構造体：本体種別
	public static final int V_DEF_BOOK_TYPE_SAMPLE				 = 1;				// 標準コンテンツ：本体情報構造体：本体種別
	public static final int V_DEF_BOOK_TYPE_CHARGE				 = 2;				// 標準コンテンツ：本体情報構造体：本体種別
	public static final int V_DEF_BOOK_TYPE_OFFSET				 = 2;				// 標準コンテンツ：本体情報構造体：本体種別
	/**
	 * 0 marks marker control as unsupported, and 1 and 2 select by position or by offset; offset
	 * is 2 here as in the paging control types below.
	 */
	public static final int V_DEF_MARKER_CTRL_TYPE_NOT_SUPPORT	 = 0;				// マーカ制御種別：未対応
	public static final int V_DEF_MARKER_CTRL_TYPE_POS			 = 1;				// マーカ制御種別：マーカ位置
	public static final int V_DEF_MARKER_CTRL_TYPE_OFFSET		 = 2;				// マーカ制御種別：マーカオフセット
	/**
	 * OFFSET (2) is declared before PAGENO (1); declaration order has no effect, only the values
	 * matter.
	 */
	public static final int V_DEF_PAGING_CTRL_TYPE_OFFSET		 = 2;                // ページング機能利用時の入力情報：オフセット
	public static final int V_DEF_PAGING_CTRL_TYPE_PAGENO		 = 1;                // ページング機能利用時の入力情報：ページ番号
	/**
	 * Search results use 0 for found and 1 for not found, the reverse of DFEPUB_DEF_UPDATE_DATE,
	 * where 1 means equal.
	 */
	public static final int DFEPUB_DEF_SCH_FALSE 				 = 1;				// 1:全文検索結果無し
	public static final int DFEPUB_DEF_SCH_TRUE 				 = 0; 				// 0:全文検索結果有り
	public static final int DFEPUB_DEF_SCH_CHARCNT_DFT			 = 0;				// 全文検索文字数デフォルト値
	public static final int DFEPUB_DEF_UPDATE_DATE_NOT_EQUAL	 = 0;				// 栞・マクラ同期比較結果：日付不一致
	public static final int DFEPUB_DEF_UPDATE_DATE_EQUAL		 = 1;				// 栞・マクラ同期比較結果：日付一致
	public static final int DFEPUB_DEF_CONTENT_TYPE_EPUB		 = 1;				// 標準コンテンツ ePub com file type (リフロー版コンテンツ定義値)
	/**
	 * Link types run 0 to 2, and 0 is the default, so a zero-initialized link type reads as
	 * default.
	 */
	public static final int DFEPUB_DEF_CONTENT_LINK_TYPE_DEFAULT = 0;               // リンク種別(0:デフォルト)
	public static final int DFEPUB_DEF_CONTENT_LINK_TYPE_BLANK	 = 1;               // リンク種別(1:別ウインドウ)
	public static final int DFEPUB_DEF_CONTENT_LINK_TYPE_NO_BROWSE = 2;             // リンク種別(2:No-Browse)
	public static final int DFEPUB_DEF_LAYOUT_BLANK_FALSE 		 = 0;               // LayoutBlank(0:FALSE)
	public static final int DFEPUB_DEF_LAYOUT_BLANK_TRUE 		 = 1;               // LayoutBlank(1:TRUE)
	public static final int DFEPUB_DEF_WHITE_PAGE_FALSE 		 = 0;               // WhitePage(0:FALSE)
	public static final int DFEPUB_DEF_WHITE_PAGE_TRUE 			 = 1;               // WhitePage(1:TRUE)
	public static final int DFEPUB_DEF_PAGE_POSITION_CENTER 	 = 0;               // PagePosition(0:Center)
	public static final int DFEPUB_DEF_PAGE_POSITION_LEFT 		 = 1;               // PagePosition(1:Left)
	public static final int DFEPUB_DEF_PAGE_POSITION_RIGHT 		 = 2;               // PagePosition(2:Right)
	/**
	 * Page content type is 1 or 2, so 0 means neither XHTML nor image was set.
	 */
	public static final int DFEPUB_DEF_PAGECONTENTS_TYPE_XHTML	 = 1;               // ページ構造体有無フラグ(1:XHTML)
	public static final int DFEPUB_DEF_PAGECONTENTS_TYPE_IMAGE   = 2;               // ページ構造体有無フラグ(2:IMAGE)
	/**
	 * The file hash is 20 bytes, the same length as V_DEF_UNIQUEKEY_LEN, though the two are
	 * independent constants.
	 */
	public static final int DFEPUB_DEF_FILE_HASH_SIZE			 = 20;				// 標準コンテンツFileHashサイズ
	public static final int DFEPUB_DEF_CONTENT_TYPE_OMF			 = 2;				// 標準コンテンツ OMF com file type (リフロー版コンテンツ定義値)
	public static final int DFEPUB_DEF_CONTENT_TYPE_DIVF2		 = 3;				// 標準コンテンツ DIVF2 com file type (リフロー版コンテンツ定義値)
	public static final int DFEPUB_DEF_CONTENT_TYPE_EPUB2IV		 = 4;				// 標準コンテンツ ePub2iV com file type (リフロー版コンテンツ定義値)

	// 画面効果設定(ステータスバー表示・画面回転)
	public enum ScreenEffectSetting
	{
		/**
		 * NONE is declared last, so ordinal() gives 0 and 1 to the two flags and 2 to NONE;
		 * inserting or reordering members changes these ordinals and the compareTo order.
		 */
		FLAG_STATUS_BAR_DISPLAY,
		FLAG_SCREEN_ORIENTATION,
		NONE;
	}

}
