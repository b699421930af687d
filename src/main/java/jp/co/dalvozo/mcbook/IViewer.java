/*
 * Shared contract for launching the viewer. It defines the string keys for launch parameters,
 * device settings and returned data, which are passed as Intent extras or in the param map, and
 * declares the two methods an implementation provides. showViewer takes a context, an int format,
 * the content path and a map keyed by these constants, and returns a long status. setFontInfo
 * takes a map from a key to a list of font file names.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IViewer {

	/** ビューア起動パラメータ */
	public static final String KEY = "key";
	/**
	 * Each constant's value is the key text itself, so constants with the same text address one
	 * entry: VIEWER_TITLE and CONTENT_VIEWER_TITLE both use "viewerTitle", and CONTINUATION_ID and
	 * INTENT_CONTINUATION_ID both use "continuationId".
	 */
	public static final String CONTENT_PATH = "contentPath";
    public static final String BOOK_ID = "bookId";
	public static final String APP_ID = "appId";
	public static final String APP_PASSWORD = "appPassword";
	public static final String PAGE_NO = "pageNo";
	public static final String USER_AGENT = "userAgent";
	public static final String DEVICE_ID = "deviceId";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String INTERNAL_WEB_VIEW_URL = "internalWebViewUrl";
	public static final String STORE_INDUCTION_URL = "storeInductionUrl";
	public static final String VIEWER_TITLE = "viewerTitle";
	/**
	 * The ON_FINISH keys are separate entries from CLEAR_CACHE_FLAG and CLEAR_PREFERENCE_FLAG, so
	 * a caller can set each of the four independently.
	 */
	public static final String CLEAR_CACHE_ON_FINISH_FLAG = "clearCacheOnFinishFlg";
	public static final String CLEAR_CACHE_FLAG = "clearCacheFlg";
	public static final String CLEAR_PREFERENCE_FLAG = "clearPreferenceFlg";
	public static final String CLEAR_PREFERENCE_ON_FINISH_FLAG = "clearPreferenceOnFinishFlg";
	public static final String ENABLE_SHOT_BUTTON= "enableShotButton";
	public static final String CONTENT_VIEWER_TITLE = "viewerTitle";
	public static final String CONTENT_VIEWER_FORMAT = "viewerFormat";
    public static final String VIEWER_UI = "viewerUi";
    public static final String SAMPLE_FLAG = "sampleFlag";
    public static final String SEND_USAGE_HISTORY = "sendUsageHistory";
    public static final String PREVIEW_MODE = "previewMode";

	public static final String CONTINUE_FLAG = "continueFlag";
	public static final String FONT_FILE_MAP = "fontFileMap";
	public static final String SHOP_ID = "shopID";
	public static final String READ_ALUOD = "readAloud";
	public static final String LIMIT_OF_MARKER = "limitOfMarker";
	public static final String LIMIT_OF_MARKER_LENGTH = "limitOfMarkerLength";
	public static final String LIMIT_OF_COMMENT_LENGTH = "limitOfCommentLength";

	/** 継続ID */
	public static final String CONTINUATION_ID = "continuationId";

    public static final String CONTENT_TITLE = "contentTitle";
    public static final String CONTENT_AUTHOR = "contentAuthor";
    public static final String CONTENT_PUBLISHER = "contentPublisher";
    public static final String CONTENT_ID = "contentID";
    public static final String CONTENT_VERSION = "contentVersion";

	/** 端末設定変更 */
	/** 見開き表示 */
	public static final String SPREAD = "spread";

	/** 同期 */
	public static final String AUTO_SYNC = "autoSync";
	public static final String NO_SYNC = "noSync";

	/** ユーザID設定 */
	public static final String SETTING_USER_ID = "settingUserId";

	/** 戻り値のパラメータ名定義 */
	/** ビューア終了時の戻り値 */
	public static final String INTENT_EXTRA_FINISH_VIEWER_DATA = "finishViewer";
	
    /** ストア画面遷移タイプ */
    public enum StoreInductionTransitionType {
    	/**
    	 * Three transition kinds for moving to the store screen, each a distinct enum constant.
    	 */
    	PAGE_TRANSITION,
    	THUMBNAIL_JUMP,
    	CART_MENU,
    }
    
    /** ストア画面へのintentパラメータ名定義 */
	/** ブックID */
	public static final String INTENT_BOOK_ID = "intentBookId";
	/** ブック名 */
	public static final String INTENT_BOOK_NAME = "intentBookName";
	/** 継続ID */
	public static final String INTENT_CONTINUATION_ID = "continuationId";

	/**
	 * A showViewer result can be compared with this value, which is 0.
	 */
	static public final long SUCCESS_VIEWER = 0;

	static public final String TEMPORARY_PATH = "tempPath";

	/**
	 * param carries entries under the key constants above; format and contentPath are passed
	 * separately from the map.
	 */
	abstract public long showViewer(Context context, int format, String contentPath, Map<String, Object> param);
	/**
	 * Takes the font map as a concrete HashMap of lists and, like showViewer, returns a long.
	 */
	abstract public long setFontInfo(HashMap<String, ArrayList<String>> fontFileMap);

}
