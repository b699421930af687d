/*
 * Shows a list of the book's contents, built from the session's ViewerInfo, with a cover, title,
 * reading position, description and thumbnail for each entry. onCreate builds one map per content
 * index and hands the maps to a SimpleAdapter. ContentItemViewBinder draws the cover slot, and the
 * scroll position kept in two static fields is restored. Tapping a row saves that position back
 * and returns the row's index as the "content" extra of a RESULT_OK result before finishing, so
 * the next instance opens where the list was left.
 */
package jp.co.dalvozo.mcbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.preferences.Bookmark;
import jp.co.dalvozo.mecl.BitmapUtils;
import jp.co.dalvozo.mecl.ViewerInfo;

public class ContentListActivity extends Activity {

    public ListView contentList = null;

    /**
     * Parallel to ITEM_VIEW_IDS: the key at index i is bound to the view id at the same index, and
     * the row maps are filled through these indices, so both arrays must change together.
     */
    public static final String[] ITEM_KEYS = {
        "cover", "name", "size", "description"
    };

    public static final int[] ITEM_VIEW_IDS = {
        R.id.mor_content_item_cover,
        R.id.mor_content_item_name,
        R.id.mor_content_item_size,
        R.id.mor_content_item_description
    };

    /**
     * Static, so the scroll position outlives this activity and is reused by the next instance in
     * the same process; both start at 0 and are written only when a row is tapped.
     */
    public static int lastFirstVisiblePosition = 0;
    public static int lastScrollOffset = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSession session = AppSession.INSTANCE;

        setContentView(R.layout.mor_content_list);

        // 目次リスト
        contentList = (ListView) findViewById(R.id.mor_content_list);

        // 情報取得
        ViewerInfo viewerInfo = session.store.getViewerInfo();

        int contentCount = viewerInfo.getContentCount();

        Bitmap cover = null;
        byte[] coverImage = viewerInfo.getCoverImage();
        if (coverImage != null) {
            cover = BitmapUtils.decodeByteArray(coverImage, 0, coverImage.length);
        }
        // When there are no cover bytes or decoding yields null, the layout's own image stays in
        // place.
        if (cover != null) {
            ImageView imageView = (ImageView) findViewById(R.id.mor_content_cover);
            imageView.setImageBitmap(cover);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        TextView tv = (TextView) findViewById(R.id.mor_content_name);
        tv.setText(viewerInfo.getBIContentName());
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < contentCount; i++) {
            String itemName = viewerInfo.getContentName(i);
            if (itemName == null) {
                itemName = "----";
            }
            String itemDir = viewerInfo.getContentDir(i);
            if (itemDir == null) {
                itemDir = "----";
            }

            // These extras are read on every pass of the loop, so every row looks up the bookmark
            // stored for the same CONTENT_PATH; only the content size differs per row.
            String contentPath = getIntent().getStringExtra("CONTENT_PATH");
            getIntent().getStringExtra("CONTENT_ID");
            Bookmark bookmark = BookmarkStore.loadLastPosition(this, contentPath);

            String size;
            // Example: a bookmark position of 250 in a content of size 1000 gives 25.0 and the
            // text "位置：25.0%"; with no bookmark the row shows "未読".
            if (bookmark != null) {
                float lastPosition = bookmark.position;
                float bookSize = viewerInfo.getContentSize(i);
                float percent = (lastPosition / bookSize) * 100f;
                size = String.format(Constants.locale, "位置：%3.1f%%", Float.valueOf(percent));
            } else {
                size = "未読";
            }

            String description = viewerInfo.getDescriptionText(itemDir);

            Bitmap icon = null;
            byte[] image = viewerInfo.getContentImage(itemDir);
            if (image != null) {
                // Two passes: the first, with inJustDecodeBounds set, is used only for outWidth
                // and outHeight, and the second decodes with a sample size that fits a 150 by 300
                // box. Example: a 600 by 900 picture gives scaleW 4 and scaleH 3, so inSampleSize
                // is 4; a picture smaller than the box gives 0.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = true;
                options.inJustDecodeBounds = true;
                BitmapUtils.decodeByteArray(image, 0, image.length, options);
                int scaleW = options.outWidth / 150;
                int scaleH = options.outHeight / 300;
                options.inJustDecodeBounds = false;
                options.inSampleSize = Math.max(scaleW, scaleH);
                icon = BitmapUtils.decodeByteArray(image, 0, image.length, options);
            }

            Map<String, Object> map = new HashMap<String, Object>();
            // The cover slot holds a Bitmap or null; ContentItemViewBinder turns null into the
            // default icon.
            map.put(ITEM_KEYS[0], icon);
            map.put(ITEM_KEYS[1], itemName);
            map.put(ITEM_KEYS[2], size);
            map.put(ITEM_KEYS[3], description);
            list.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.mor_content_list_item,
                ITEM_KEYS, ITEM_VIEW_IDS);
        ContentItemViewBinder binder = new ContentItemViewBinder();
        adapter.setViewBinder(binder);
        contentList.setAdapter(adapter);
        // Restores the row and pixel offset saved by the last tap, so the list reopens at the same
        // place.
        contentList.setSelectionFromTop(lastFirstVisiblePosition, lastScrollOffset);

        // リストタップ
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lastFirstVisiblePosition = contentList.getFirstVisiblePosition();
                // The top of the first visible child is the pixel offset that setSelectionFromTop
                // expects to get back.
                lastScrollOffset = contentList.getChildAt(0).getTop();
                setResult(RESULT_OK, new Intent().putExtra("content", position));
                finish();
            }
        });
    }
}
