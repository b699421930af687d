/*
 * Binds one ePub import row to an EpubImportItem. setItem cancels image loads left from the row's
 * previous item, then fills the title, directory and formatted file size. When ThumbnailPaths
 * reports an icon, it starts a Picasso load of the book's icon file. The view is its own Picasso
 * Transformation, shrinking the bitmap to fit the frame-adjusted thumbnail box, and the _target
 * callbacks switch between the image and the title text. The check icon is not updated by events:
 * a Handler holding the view weakly re-reads the item's selection every 100 ms. initialize must
 * run before setItem.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.File;
import java.lang.ref.WeakReference;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.EpubImportItem;

import com.squareup.picasso.Transformation;
import unnamed.BookItem;
import unnamed.BookUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import unnamed.ThumbnailPaths;

/**
 * ePubファイルインポート画面の行アイテムを表すクラスです。
 */
public class EpubImportView extends LinearLayout implements Transformation {
    /** 選択チェックアイコン描画間隔 */
    private static final int MONITORING_SELECTION_INTERVAL = 100;

    /** 表示データ */
    private EpubImportItem _item = null;

    /** A Query */
    private AQuery _aQuery = null;

    /**
     * Looked up once in initialize and null until then, so setItem and every helper below depend
     * on initialize having run first.
     */
    private ImageView _thumbnailImage = null;
    private TextView _noThumbnailText = null;
    private TextView _titleText = null;
    private TextView _authorText = null;
    private TextView _fileSizeText = null;
    private ImageView _checkIcon = null;

    /**
     * Built with the default Handler constructor, so its messages run on the thread that created
     * this view; it reaches the view only through a weak reference.
     */
    private EpubImportHandler _handler = new EpubImportHandler(this);

    /**
     * This is a field so that setItem can cancel it when the row is reused. A loaded bitmap
     * re-shows the image view, and a failed load hides it and shows the title text instead.
     */
    private final Target _target = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            showThumbnailOnLoad(EpubImportView.this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            EpubImportView.this.setVisibleThumbnail(false);
        }
    };

    /**
     * @param context
     */
    public EpubImportView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public EpubImportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public EpubImportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 選択状態に応じてチェックアイコン状態を制御します。
     */
    private static void runMonitoringSelect(EpubImportView view) {
        view.monitoringSelect();
    }

    /**
     * One tick of the selection poll: redraws the check icon from the item's current flag, then
     * queues the next tick 100 ms later, so the icon follows selection changes made elsewhere
     * without a rebind.
     */
    private void monitoringSelect() {
        switchCheckIcon();

        // Dropping any queued tick first keeps at most one pending message per view, so ticks from
        // setItem and from this loop never grow into parallel loops.
        _handler.removeMessages(EpubImportHandler.MSG_MONITORING_SELECT);
        Message message = _handler.obtainMessage(EpubImportHandler.MSG_MONITORING_SELECT);
        _handler.sendMessageDelayed(message, MONITORING_SELECTION_INTERVAL);
    }

    private static void showThumbnailOnLoad(EpubImportView view) {
        view.setVisibleThumbnail(true);
    }

    @Override
    public String key() {
        // Picasso uses this key to tell transformed results apart in its cache; appending the
        // content id gives each book its own key. It needs a bound _item.
        StringBuilder key = new StringBuilder();
        key.append(this.getClass().getName());
        key.append(_item.getBook().getContentId());

        return key.toString();
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The target box is the row thumbnail width and height, each minus the frame dimension on
        // both sides, so the picture fits inside the frame drawable that setThumbnail sets.
        int th = getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_width)
                - getResources().getDimensionPixelSize(R.dimen.h_line_row_frame) * 2;
        int th2 = getResources().getDimensionPixelSize(R.dimen.h_line_row_thumbnail_height)
                - getResources().getDimensionPixelSize(R.dimen.h_line_row_frame) * 2;
        final float scaleWidth = (float) th / (float) source.getWidth();
        final float scaleHeight = (float) th2 / (float) source.getHeight();
        // The smaller ratio wins, so both sides fit and the aspect ratio is kept. For a 90x120 box
        // and a 900x600 source the ratios are 0.1 and 0.2, the scale is 0.1 and the result is
        // 90x60. Sources smaller than the box are scaled up.
        float scale = Math.min(scaleWidth, scaleHeight);
        Bitmap rev = Bitmap.createScaledBitmap(source,
                (int) (source.getWidth() * scale),
                (int) (source.getHeight() * scale),
                false);
        // Picasso expects the source to be recycled when a new bitmap is returned.
        // createScaledBitmap can return the same object when the size is unchanged, and that one
        // must not be recycled.
        if (rev != source) {
            source.recycle();
        }
        return rev;
    }

    private void clearThumbnailBackGround() {
        _thumbnailImage.setBackground(null);
    }

    /**
     * Exactly one of the image and the title fallback text is visible after each call.
     */
    private void setVisibleThumbnail(boolean visible) {
        ImageView image = _thumbnailImage;
        if (visible) {
            image.setVisibility(View.VISIBLE);
            _noThumbnailText.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            _noThumbnailText.setVisibility(View.VISIBLE);
        }
    }

    private void setNoThumbnailText() {
        // Looks up the same view held in _noThumbnailText and puts the book title in it. Unlike
        // setTitle it has no null check, so an item must be bound.
        BookItem item = _item.getBook();
        _aQuery.id(R.id.h_epub_import_row_no_thumbnail_text_view).getTextView().setText(
                item.getTitle()
        );
    }


    /**
     * Resets the frame backgrounds on both the image and the fallback text, then uses the book's
     * icon file to decide between loading an image and showing the title.
     */
    private void setThumbnail(ThumbnailPaths path) {
        final ImageView thumbnail = _thumbnailImage;
        clearThumbnailBackGround();
        thumbnail.setBackgroundResource(R.drawable.h_thumbnail_frame);
        _noThumbnailText.setBackgroundResource(R.drawable.h_thumbnail_frame);

        final BookItem item = _item.getBook();
        // Points the passed ThumbnailPaths at this book's content id and purchase type before its
        // icon is queried.
        path.setPaths(item.getContentId(), item.getPurchaseType());
        if (path.hasIcon()) {
            // The image is shown before the load completes; if the load fails, _target hides it
            // again and shows the title text.
            setVisibleThumbnail(true);
            RequestCreator load = Picasso.with(getContext()).load(new File(path.getIconPath()));
            // The same request, with this view as its Transformation, goes both into the ImageView
            // and into _target, whose callbacks only toggle visibility.
            load.transform(this);
            load.into(thumbnail);
            load.into(_target);
        } else {
            setVisibleThumbnail(false);
        }
    }

    private void setTitle() {
        _titleText.setText(_item != null ? _item.getBook().getTitle() : "");
    }

    private void setAuthor() {
        // The author line shows the book's directory value, or empty text with no item.
        _authorText.setText(_item != null ? _item.getBook().getDirectory() : "");
    }

    private void setFileSize() {
        // BookUtil.formatSize turns the raw file size into display text; with no item the text is
        // empty.
        _fileSizeText.setText(_item != null ? BookUtil.formatSize(_item.getBook().getFileSize()) : "");
    }

    private void setValue(ThumbnailPaths thumbnail) {
        setThumbnail(thumbnail);
        setNoThumbnailText();
        setTitle();
        setAuthor();
        setFileSize();
    }

    /**
     * チェックアイコンを選択状態に応じて切り替えます。
     */
    private void switchCheckIcon() {
        // 選択状態の場合はチェックマーク支持時のアイコンを設定
        if (_item.isSelect()) {
            _checkIcon.setImageResource(R.drawable.h_check_box_icon_vector);
        } else {
            _checkIcon.setImageResource(R.drawable.h_check_box_outline_icon_vector);
        }
    }

    /**
     * 表示コンテンツを初期化します。
     */
    public void initialize() {

        _aQuery = new AQuery(this);
        _thumbnailImage = _aQuery.id(R.id.h_epub_import_row_thumbnail_view).getImageView();
        _noThumbnailText = _aQuery.id(R.id.h_epub_import_row_no_thumbnail_text_view).getTextView();
        _authorText = _aQuery.id(R.id.h_epub_import_row_book_author_view).getTextView();
        _fileSizeText = _aQuery.id(R.id.h_epub_import_row_book_file_size_view).getTextView();
        _titleText = _aQuery.id(R.id.h_epub_import_row_name_view).getTextView();
        _checkIcon = _aQuery.id(R.id.h_epub_import_row_check_view).getImageView();
    }

    /**
     * コンテンツの値を設定します。
     *
     * @param item 表示アイテム
     * @param thumbnail サムネイルパス
     */
    public void setItem(final EpubImportItem item, ThumbnailPaths thumbnail) {
        // Rows are reused, so one view may get many setItem calls; each call replaces everything
        // shown.
        _item = item;
        final ImageView image = _thumbnailImage;

        // Pending loads for the ImageView and _target are cancelled before the new load starts, so
        // a late bitmap for the previous book cannot land on this row. The old selection poll is
        // also stopped before a new one starts.
        Picasso.with(getContext()).cancelRequest(image);
        Picasso.with(getContext()).cancelRequest(_target);
        _handler.removeMessages(EpubImportHandler.MSG_MONITORING_SELECT);

        setBackgroundColor(getResources().getColor(android.R.color.white));
        setFocusable(false);

        setValue(thumbnail);

        // This immediate tick starts the 100 ms poll for the new item.
        Message message = _handler.obtainMessage(EpubImportHandler.MSG_MONITORING_SELECT);
        _handler.sendMessage(message);
    }

    /**
     * ePubファイルインポート行の表示制御を行うハンドラです。
     */
    public static class EpubImportHandler extends Handler {
        /** 選択チェック状態の制御 */
        private static final int MSG_MONITORING_SELECT = 1;

        /** 弱参照 */
        private final WeakReference<EpubImportView> _refView;

        public EpubImportHandler(EpubImportView view) {
            _refView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the view has been collected, get returns null, nothing is requeued and the poll
            // ends.
            EpubImportView view = _refView.get();
            if (view != null) {
                // Any Throwable from a tick is dropped. The requeue comes after switchCheckIcon,
                // so a throw there stops the poll for this view until setItem restarts it.
                try {
                    switch (msg.what) {
                        // 選択状態の監視を行います。
                        case MSG_MONITORING_SELECT:
                            EpubImportView.runMonitoringSelect(view);
                            break;

                        default:
                            break;
                    }
                } catch (Throwable th) {

                }
            }
        }
    }
}
