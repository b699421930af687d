/*
 * Holds the shelf screen's display, filter, sort and paging state, and is passed between screens
 * as a serialized intent extra. Most state comes in parent and child pairs: sort type, title and
 * current page. Whether the child level is active is derived from the series and author keys, and
 * getSortType, setSortType, getCurrentPage, setCurrentPage and clearCurrentPage route to the
 * matching half. Static helpers map sort, release-date and filter codes to and from list
 * positions. initialize, clear, setLibraryCondition and clearChildCondition each reset a different
 * subset of the fields.
 */
package jp.co.seldevex.eps.ebook_app.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.ContentType;
import unnamed.ListType;
import unnamed.ReadStatus;
import unnamed.ShelfType;
import unnamed.StringUtils;

/**
 * 本画面の表示検索条件
 */
public class FilterCondition implements Serializable, Cloneable {
    /**
     * A fixed serialVersionUID keeps already serialized instances readable after compatible field
     * changes; changing this value makes them fail to deserialize.
     */
    private static final long serialVersionUID = -7175960441771759648L;

    public static final int FILTER_TYPE_CLOUD = 1;  // クラウド版
    public static final int FILTER_TYPE_DEVICE = 2;  // デバイス版

    public static final int SORT_TYPE_LATEST = 1;    // 新着順
    public static final int SORT_TYPE_PURCHASE = 2;  // 購入順
    public static final int SORT_TYPE_TITLE = 3;     // タイトル順
    public static final int SORT_TYPE_AUTHOR = 4;    // 著者順

    /**
     * Both values end with a space, and getSortReleaseDateItemIndex matches them exactly, so
     * callers must keep that trailing space.
     */
    public static final String SORT_TYPE_ASC = "ASC ";    // 発売日 昇順
    public static final String SORT_TYPE_DESC = "DESC ";  // 発売日 降順（デフォルト）


    /*--- 以下メンバー変数 ---*/

    private ShelfType _shelfType = ShelfType.LIBRARY;  // １階層の表示種別
    /**
     * Every constructor calls initialize, which overwrites these initial values; they agree with
     * it except _childSortType, which initialize sets to SORT_TYPE_TITLE.
     */
    private int _filterType = 1;  // 絞込条件
    private int _parentSortType = 1;  // 親階層の並べ替え条件
    private int _childSortType = 1;   // 子階層の並べ替え条件
    private String _parentTitle = "";  // 親階層のタイトル
    private String _childTitle = "";  // 子階層のタイトル
    private String _mylistKey = "";  // マイリストの場合のキー
    private String _seriesKey = "";  // シリーズの場合のキー
    private String _authorKey = "";  // 作者の場合のキー
    
    /**
     * _isSummary, _isOnlyPurchased and _multiPage are not touched by initialize, clear or
     * setLibraryCondition, so at construction only these initializers set them.
     */
    private boolean _isSummary = true;  // サマリー表示

    private ListType _libraryTab = ListType.LIBRARY;

    /*--- 以下フィルター用 ---*/

    private ContentType _genre = ContentType.NON;   // ジャンル
    private ReadStatus _readingProgressState = ReadStatus.NON;  // 読了状態
    private boolean _isOnlyPurchased = true;  // 購入済みのみ
    private /* not-null */ String _category = "";

    /*--- ページング ---*/

    private int _parentCurrentPage = 1;  // 親階層カレントページ
    private int _childCurrentPage = 1;   // 子階層カレントページ
    
    /*--- 追加ページング ---*/
    private int _multiPage = 1;   // 複数ページ取得カレントページ
    /**
     * Reset to false by initialize, clear, setLibraryCondition and clearCurrentPage, but not by
     * clearChildCondition or clearMultiPage.
     */
    private boolean _isFinishItem = false;    // 全件取得済み

    /**
     * Maps a sort type to a list position: LATEST 0, PURCHASE 1, TITLE 2, AUTHOR 3, and any
     * unknown code goes to 0; getSortType is its inverse, e.g. SORT_TYPE_TITLE gives 2 and 2 gives
     * SORT_TYPE_TITLE back.
     */
    public static int getSortItemIndex(int sortType) {
        switch (sortType) {
            case SORT_TYPE_PURCHASE:
                return 1;
            case SORT_TYPE_TITLE:
                return 2;
            case SORT_TYPE_AUTHOR:
                return 3;
            case SORT_TYPE_LATEST:
            default:
                return 0;
        }
    }

    public static int getSortType(int sortItemIndex) {
        switch (sortItemIndex) {
            case 1:
                return SORT_TYPE_PURCHASE;
            case 2:
                return SORT_TYPE_TITLE;
            case 3:
                return SORT_TYPE_AUTHOR;
            case 0:
            default:
                return SORT_TYPE_LATEST;
        }
    }

    public static String[] getSortItems(@NonNull Context context,  boolean isLibrary) {
        String[] sortItems;
        if (isLibrary) {
            sortItems = context.getResources().getStringArray(R.array.h_sort_library_01);
        } else {
            sortItems = context.getResources().getStringArray(R.array.h_sort_library_02);
        }
        return sortItems;
    }

    /**
     * Matches the constants exactly, including their trailing space, so "ASC" without the space
     * falls to 0 (descending); a null argument throws NullPointerException from the String switch.
     */
    public static int getSortReleaseDateItemIndex(String sortReleaseDateType) {
        // 発売日ソート　1:昇順, 0:降順（デフォルト）
        switch (sortReleaseDateType) {
        case SORT_TYPE_ASC:
            return 1;
        case SORT_TYPE_DESC:
            return 0;
        default:
            return 0;
        }
    }

    /**
     * Only position 1 gives ascending; every other position, including out-of-range ones, gives
     * SORT_TYPE_DESC.
     */
    public static String getSortReleaseDateType(int position) {
        switch (position) {
        case 1:
            return SORT_TYPE_ASC;
        case 0:
            return SORT_TYPE_DESC;
        default:
            return SORT_TYPE_DESC;
        }
    }

    /**
     * DEVICE maps to position 1 and everything else, unknown codes included, maps to 0;
     * getFilterType reverses this and sends any position other than 1 back to FILTER_TYPE_CLOUD.
     */
    public static int getFilterItemIndex(int filterType) {
        switch (filterType) {
            case FILTER_TYPE_DEVICE:
                return 1;
            case FILTER_TYPE_CLOUD:
            default:
                return 0;
        }
    }

    public static int getFilterType(int selectedPosition) {
        switch (selectedPosition) {
            case 0:
                return FILTER_TYPE_CLOUD;
            case 1:
                return FILTER_TYPE_DEVICE;
            default:
                return FILTER_TYPE_CLOUD;
        }
    }

    /**
     * 本棚画面用のコンストラクタ
     */
    public FilterCondition(@NonNull ShelfType shelfType, int filterType, int parentSortType, int childSortType, @NonNull String parentTitle, @NonNull String mylistKey, int activityNumber) {
        // initialize runs first, so fields not passed in (child title, series and author keys,
        // genre, read status, category, pages) start at their reset values before the setters
        // override the rest; activityNumber 1 picks the MYLIST tab and any other value picks
        // LIBRARY.
        this.initialize();
        this.setShelfType(shelfType);
        this.setFilterType(filterType);
        this.setParentSortType(parentSortType);
        this.setChildSortType(childSortType);
        this.setParentTitle(parentTitle);
        this.setMylistKey(mylistKey);

        // 1: マイリスト画面
        if (activityNumber == 1) {
            this.setLibraryTab(ListType.MYLIST);
        } else {
            this.setLibraryTab(ListType.LIBRARY);
        }
    }

    public FilterCondition() {
        this.initialize();
    }

    public FilterCondition(int sortType) {
        this.initialize();
        // Right after initialize the series and author keys are blank, so setSortType writes the
        // parent sort; e.g. new FilterCondition(3) gives parent SORT_TYPE_TITLE while the child
        // keeps SORT_TYPE_TITLE from initialize.
        this.setSortType(sortType);
    }

    /** ライブラリ系画面の表示種別か否かを返します */
    public static boolean isLibraryArrange(@NonNull ShelfType shelfType) {
        // True for LIBRARY, GENRE and READING only; LibraryController uses it to decide which
        // shelf types are remembered.
        return shelfType == ShelfType.LIBRARY || shelfType == ShelfType.GENRE || shelfType == ShelfType.READING;
    }


    /*---------- アクセサ系 ----------*/

    /**
     * 初期化します
     */
    public void initialize() {
        // Resets every display, filter and paging field, including the filter type and both sort
        // types; the parent sort goes to SORT_TYPE_LATEST and the child sort to SORT_TYPE_TITLE.
        this.setShelfType(ShelfType.LIBRARY);
        this.setFilterType(FILTER_TYPE_CLOUD);
        this.setParentSortType(SORT_TYPE_LATEST);
        this.setChildSortType(SORT_TYPE_TITLE);
        this.setParentTitle("");
        this.setChildTitle("");
        this.setMylistKey("");
        this.setSeriesKey("");
        this.setAuthorKey("");
        this.setLibraryTab(ListType.LIBRARY);
        this.setGenre(ContentType.NON);
        this.setReadingProgressState(ReadStatus.NON);
        this.setCategory("");

        this.clearParentCurrentPage();
        this.clearChildCurrentPage();
        this.setFinishItem(false);
    }

    /**
     * 条件を全てクリアします
     */
    public void clear() {
        // Unlike initialize, this keeps the filter type and both sort types, so the chosen
        // ordering survives a clear.
        this.setShelfType(ShelfType.LIBRARY);
        this.setParentTitle("");
        this.setChildTitle("");
        this.setMylistKey("");
        this.setSeriesKey("");
        this.setAuthorKey("");
        this.setLibraryTab(ListType.LIBRARY);
        this.setGenre(ContentType.NON);
        this.setReadingProgressState(ReadStatus.NON);
        this.setCategory("");

        this.clearParentCurrentPage();
        this.clearChildCurrentPage();
        this.setFinishItem(false);
    }
    public void setSummary(boolean isSummary){
        this._isSummary = isSummary;
    }
    // 書架条件を初期化する
    public void setLibraryCondition(){
        // Does nothing when the shelf type is already LIBRARY, so titles, keys and pages are then
        // kept; the library tab, filter type and sort types are never changed here.
        if( this.getShelfType() != ShelfType.LIBRARY ) {
            this.setShelfType(ShelfType.LIBRARY);
            this.setParentTitle("");
            this.setChildTitle("");
            this.setMylistKey("");
            this.setSeriesKey("");
            this.setAuthorKey("");

            this.setGenre(ContentType.NON);
            this.setReadingProgressState(ReadStatus.NON);
            this.setCategory("");

            this.clearParentCurrentPage();
            this.clearChildCurrentPage();
            this.setFinishItem(false);
        }
    }

    public void setLibraryTab(@NonNull ListType tab){
        this._libraryTab = tab;
    }
    public ListType getLibraryTab(){
        return this._libraryTab;
    }

    /**
     * 子階層の条件をクリアします
     */
    public void clearChildCondition() {
        // Blanking the series and author keys makes isChildSummary false, so afterwards the
        // level-routed getters and setters act on the parent; the parent title and parent page are
        // kept.
        this.setChildTitle("");
        this.setSeriesKey("");
        this.setAuthorKey("");
        this.setCategory("");

        this.setOnlyPurchased(true);
        this.clearChildCurrentPage();
    }

    public boolean isSummary(){
        return this._isSummary;
    }

    /** サマリーの表示階層か否かを返します */
    public boolean isChildSummary() {
        // The child level is active when either key is non-blank; e.g. an empty seriesKey with
        // authorKey "A1" still counts as the child level, although isSeriesSummary is then false.
        return !StringUtils.isBlank(_seriesKey) || !StringUtils.isBlank(_authorKey);
    }
    public boolean isSeriesSummary() {
        return !StringUtils.isBlank(_seriesKey);
    }

    /** 1階層の表示種別 */
    public ShelfType getShelfType() {
        return _shelfType;
    }

    public void setShelfType(@NonNull ShelfType shelfType) {
        _shelfType = shelfType;
    }

    /** 絞込条件 */
    public int getFilterType() {
        return _filterType;
    }

    public void setFilterType(int filterType) {
        _filterType = filterType;
    }

    public boolean isCloud(){
        return _filterType == FILTER_TYPE_CLOUD;
    }
    /** 表示中の階層の並び順 */
    public int getSortType() {
        // Example: with seriesKey set, parent 1 and child 3, this returns 3; after
        // clearChildCondition blanks the key, it returns 1.
        return this.isChildSummary() ? _childSortType : _parentSortType;
    }

    public void setSortType(int sortType) {
        // The level is chosen at call time, so set the series or author key before calling this
        // when the child sort is the target.
        if (this.isChildSummary()) {
            _childSortType = sortType;
        } else {
            _parentSortType = sortType;
        }
    }

    /** 親階層の並び順 */
    public int getParentSortType() {
        return _parentSortType;
    }

    public void setParentSortType(int parentSortType) {
        _parentSortType = parentSortType;
    }

    /** 子階層の並び順 */
    public int getChildSortType() {
        return _childSortType;
    }

    public void setChildSortType(int childSortType) {
        _childSortType = childSortType;
    }

    /** 親階層のタイトル */
    public String getParentTitle() {
        return _parentTitle;
    }

    public void setParentTitle(@NonNull String parentTitle) {
        _parentTitle = parentTitle;
    }

    /** 子階層タイトル */
    public String getChildTitle() {
        return _childTitle;
    }

    public void setChildTitle(@NonNull String childTitle) {
        _childTitle = childTitle;
    }

    /** マイリストキー */
    public String getMylistKey() {
        return _mylistKey;
    }

    public void setMylistKey(@NonNull String mylistKey) {
        _mylistKey = mylistKey;
    }

    /** シリーズキー */
    public String getSeriesKey() {
        return _seriesKey;
    }

    public void setSeriesKey(@NonNull String seriesKey) {
        _seriesKey = seriesKey;
    }

    /** 著者キー */
    public String getAuthorKey() {
        return _authorKey;
    }

    public void setAuthorKey(@NonNull String authorKey) {
        _authorKey = authorKey;
    }

    public ContentType getGenre() {
        return _genre;
    }

    public void setGenre(@NonNull ContentType genre) {
        _genre = genre;
    }

    public ReadStatus getReadingProgressState() {
        return _readingProgressState;
    }

    public void setReadingProgressState(@NonNull ReadStatus readingProgressState) {
        _readingProgressState = readingProgressState;
    }

    /** 購入済みのみか否か */
    public boolean isOnlyPurchased() {
        return _isOnlyPurchased;
    }

    public void setOnlyPurchased(boolean isOnlyPurchased) {
        _isOnlyPurchased = isOnlyPurchased;
    }

    public String getCategory() {
        return _category;
    }

    public void setCategory(@NonNull String category) {
        _category = category;
    }

    /**
     * 昇順か否かを返します（つまりカテゴリーが雑誌だけ false になるよ）
     */
    public boolean isAsc() {
        // Returns false only when the category matches the fixed literal under
        // StringUtils.equalsIgnoreCaseNonBlank; every other category sorts ascending.
        return !StringUtils.equalsIgnoreCaseNonBlank(this.getCategory(), "\u96d1\u8a8c");
    }

    // 親階層カレントページ
    public int getParentCurrentPage() {
        return _parentCurrentPage;
    }

    public void setParentCurrentPage(int page) {
        _parentCurrentPage = page;
    }

    public void clearParentCurrentPage() {
        _parentCurrentPage = 1;
    }

    // 子階層カレントページ
    public int getChildCurrentPage() {
        return _childCurrentPage;
    }

    public void setChildCurrentPage(int page) {
        _childCurrentPage = page;
    }

    public void clearChildCurrentPage() {
        _childCurrentPage = 1;
    }
    

    /**
     * 現在の親・子階層ページを返します
     */
    public int getCurrentPage() {
        // Uses the same level test as getSortType, so a page set while a series or author key is
        // present lands in _childCurrentPage.
        return this.isChildSummary() ? getChildCurrentPage() : getParentCurrentPage();
    }

    public void setCurrentPage(int page) {
        if (this.isChildSummary()) {
            setChildCurrentPage(page);
        } else {
            setParentCurrentPage(page);
        }
    }

    /**
     * The finish flag is cleared as well, so a listing restarted from page 1 is not treated as
     * fully fetched; _multiPage is left as it is.
     */
    public void clearCurrentPage() {
        if (this.isChildSummary()) {
            this.setChildCurrentPage(1);
        } else {
            this.setParentCurrentPage(1);
        }
        this.setFinishItem(false);
    }


    /*---------- 追加ページング ----------*/

    /**
     * クリアページング
     */
    public void clearMultiPage() {
        // Independent of the parent and child pages; no other reset method in this class changes
        // _multiPage.
        _multiPage = 1;
    }

    /** 複数ページ取得のカレントページ */
    public int getMultiPage() {
        return _multiPage;
    }
    public void setMultiPage(int multiPage) {
        _multiPage = multiPage;
    }
    
    /** 追加ページングで取得済みか否かを返します */
    public boolean isFinishItem(){
        return _isFinishItem;
    }
    public void setFinishItem(boolean isFinishItem){
        _isFinishItem = isFinishItem;
    }
    
    @Override
    public final FilterCondition clone() {
        try {
            return (FilterCondition) super.clone();
        } catch (CloneNotSupportedException e) {
            return new FilterCondition();
        }
    }
}
