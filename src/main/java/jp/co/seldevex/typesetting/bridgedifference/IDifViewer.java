package jp.co.seldevex.typesetting.bridgedifference;

import java.util.List;

import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifChapterInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifMarkerInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifSearchTextResultInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifSizeInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifVersionInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.FloatEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;
import jp.co.seldevex.typesetting.bridgedifference.depub.api.DfepubFileSignInfo;

/**
 * eBookビューワライブラリ(JAVA層)I/F
 */
public interface IDifViewer {
    /**
     * ブックを開く
     */
    int openBook(
            final String mdrmId,
            final String lid,
            final short masterId,
            final String updateUnit,
            final String opfPath,
            final short bookKind,
            final byte isDIVF,
            final byte isOfficialBook,
            final String key1,
            final String key2,
            final String key3,
            final String key4);

    /**
     * ブックを閉じる
     */
    int closeBook();

    /**
     * ブック情報を取得する
     */
    int getBookInfo(
            final String bookPath,
            final DifBookInfo bookInfo,
            final ByteArrayEx buff,
            final IntEx buffLen);

    /**
     * ブックのメタデータを取得する
     */
    int getBookMetaData(final DifBookMeta bookMeta, final IntEx sizeInfo);

    /**
     * OPFファイル情報を取得する
     */
    int getOpfFileInfo(
            final List<String> opfFileNames,
            final List<DfepubFileSignInfo> fileSignInfos);

    /**
     * 相対パスを取得する
     */
    String getRelativePath();

    /**
     * オブジェクトＩＤリスト取得（カテゴリ指定）
     */
    int getRichObjectIdList(
            final int category,
            final List<String> objectIdList,
            final DifPageStructureInfo pageStructure);

    /**
     * リッチコンテンツファイル情報取得
     */
    int getRichContentFileInfo(
            final int dwCategory,
            final String objectId,
            final StringEx richObjName,
            final DfepubFileSignInfo fileSignInfo);

    /**
     * リッチ制御ファイル情報取得
     */
    int getRichControlFileInfo(
            final int category,
            final String objectId,
            final StringEx fileName,
            final DfepubFileSignInfo fileSignInfo);

    /**
     * XHTMLファイル情報取得
     */
    int getContentFileInfoOfXhtml(
            final int fileNo,
            final StringEx xhtmlFileName,
            final DfepubFileSignInfo fileSignInfo);

    /**
     * コンテンツファイル情報取得
     */
    int getContentFileInfo(
            final int fileNo,
            final StringEx fileName,
            final IntEx sizeOfRichInfo,
            final DfepubFileSignInfo fileSignInfo,
            final DifPageStructureInfo pageStructureInfo);

    /**
     * サムネイルファイル情報取得
     */
    int getThumbnailFileInfo(
            final int fileNo,
            final StringEx fileName,
            final DfepubFileSignInfo fileSignInfo,
            final DifPageStructureInfo pageStructureInfo);

    /**
     * ナビゲーションファイル情報取得
     */
    int getNavigationFileInfo(
            final StringEx navigationFileName,
            final DfepubFileSignInfo fileSignInfo);

    /**
     * 次に再生する音声のオブジェクトIDを取得する
     */
    int getNextPlayingSoundObjectId(
            final int pageNo,
            final String gaijiPath,
            final ByteEx buff,
            final IntEx buffLen,
            final StringEx objectId);

    /**
     * ページ番号を指定して絶対ページを取得する
     */
    int getAbsolutelyPageAtPageNo(
            final byte pageNo,
            final String title,
            final ByteArrayEx buff,
            final IntEx buffLen,
            final DifPageMeta pageStructure,
            final IntEx positionMove);

    /**
     * 絶対ページ取得
     */
    int getAbsolutelyPageAt(
            final byte pageNo,
            final String title,
            final ByteArrayEx buff,
            final IntEx buffLen,
            final DifPageMeta pageStructure,
            final IntEx positionMove);

    /**
     * 先頭ページ取得
     */
    int getTopPage(
            final ByteArrayEx buff,
            final IntEx buffLen,
            final DifPageMeta pageStructure,
            final IntEx positionMove);

    /**
     * 最終ページ取得
     */
    int getTailPage(
            final ByteArrayEx buff,
            final IntEx buffLen,
            final DifPageMeta pageMeta,
            final IntEx moveOffset);

    /**
     * リッチコンテンツ取得
     */
    int getRichContent(
            final int fileType,
            final String baseFileName,
            final String fileName,
            final long filePtr,
            final StringEx buff);

    /**
     * ページリスト取得
     */
    int getPageList(List<DifPageStructureInfo> list, IntEx sizeInfo);

    /**
     * 章リスト取得
     */
    int getChapterList(List<DifChapterInfo> list, IntEx sizeInfo);

    /**
     * レールバーリスト取得
     */
    int getRailBarList(List<DifPageStructureInfo> list, IntEx sizeInfo);

    /**
     * 目次情報取得
     */
    int getTableOfContentsList(DifTableOfContentsInfoList tocList, final IntEx sizeInfo);

    /**
     * ページタイトル文字列を取得する
     */
    int getPageTitle(final String newTitleOrPageNo, final StringEx tmpPculPageNo);

    /**
     * ログファイルパスを取得する
     */
    int getLogFilePath(final StringEx logFilePath);

    /**
     * 総ページ数を取得する
     */
    int getTotalPageCount(final IntEx madeListCounter);

    /**
     * ファイル数を取得する
     */
    int getTotalFileCount(final IntEx totalFileCount);

    /**
     * ダウンロードファイルリストを取得する
     */
    int getDownloadFileList(final StringEx filelist, final IntEx sizeInfo);

    /**
     * ダウンロード情報取得が開始済みか否か
     */
    boolean isDownloadInfoStarted();

    /**
     * ダウンロード情報取得の開始状態を設定する
     */
    void setDownloadInfoStarted(boolean value);

    /**
     * 起動可能なバージョンか判定する
     */
    int isLaunchableVersion(final String version);

    /**
     * ビューワ起動が開始済みか否か
     */
    boolean isBootViewerStarted();

    /**
     * ビューワ起動の開始状態を設定する
     */
    void setBootViewerStarted(boolean value);

    /**
     * 相互認証
     */
    int mutualAuthentication();

    /**
     * ビューワのバージョンを取得する
     */
    int getVersionInfo(final DifVersionInfo versionInfo);

    /**
     * CPageをオフセットに変換する
     */
    int cvCPageToOffset(String xmlPageId, final StringEx value);

    /**
     * オフセットをCPageに変換する
     */
    int cvOffsetToCPage(String xmlPageId, final StringEx value);

    /**
     * マーカーオフセット値取得
     */
    int getMarkerOffset(final DifMarkerInfo markerInfo, final StringEx offsetRef);

    /**
     * ページバッファサイズを超過するか判定する
     */
    boolean isPageBufferSizeOver(final int gotoBugValue);

    /**
     * ページバッファサイズを超過するか判定する(IV2)
     */
    boolean isPageBufferSizeOverForIV2(final int gotoBugValue);

    /**
     * ページ番号が見つからないか判定する
     */
    boolean isPageNoFound(final int gotoBugValue);

    /**
     * リッチ容量を超過するか判定する
     */
    boolean isRichCapacityOver(final int sizeOfRichInfo);

    /**
     * 検索結果の現在位置を次へ移動する
     */
    int moveSearchTextCurrentAfter(final ByteEx pcmTagRect);

    /**
     * リッチコンテンツが存在するか判定する
     */
    int isExistRichContents(final int mdrmId, final String bookPath, final ByteEx result);

    /**
     * サムネイルを取得する
     */
    int getThumbnail(final String dataSize, final ByteArrayEx commonBase, final IntEx thumbnailBuffer);

    /**
     * 検索ファイルに対応しているか判定する
     */
    int isSupportSearchFile(final ByteEx dataSize);

    /**
     * プレビュー種別が有効か判定する
     */
    int isValidPreviewType(final String previewType);

    /**
     * ブックが開かれているか判定する
     */
    int isOpenBook(final ByteEx isOpen);

    /**
     * テキスト検索を開始する
     */
    int startSearchText(final String dataSize, final int searchTarget);

    /**
     * 現在の検索結果を取得する
     */
    int getSearchTextCurrentResult(final DifSearchTextResultInfo dataSize);

    /**
     * テキスト検索を終了する
     */
    int endSearchText();

    /**
     * 画像の最適な拡大率を取得する
     */
    int getImageBestRate(final DifSizeInfo dataSize, final DifSizeInfo imageViewRect,
                         final DifSizeInfo originalImageSize, final FloatEx rateWidth, final FloatEx rateHeight, final FloatEx rate);

    /**
     * 検索ファイル情報取得
     */
    int getSearchFileInfo(final int fileNo, final StringEx searchFileName, final DfepubFileSignInfo fileSignInfo);

    /**
     * 更新日時が等しいか判定する
     */
    int isEqualUpdateDate(final ByteEx areaSize, final ByteEx startOffset);

    /**
     * コンテンツファイルをチェックする
     */
    int checkContentFile(final String fileName, String outputPngFilePath, final IntEx isColored);
}
