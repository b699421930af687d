/*
 * Shows a tabbed list of a book's table of contents, bookmarks, markers and marker comments, and
 * reports the entry the user picks back to the activity that started it. onCreate sizes the tab
 * arrays and calls buildUpTab, which creates the tabs once and inflates one empty row per entry.
 * onResume then calls drawItem, which fills each row's text, icon and view tags from DataStore and
 * the viewer's bookmark and marker containers. Clicking a table of contents, bookmark or marker
 * row returns that row's offset and part through setResult and finishes. Clicking a comment row
 * opens the comment screen instead, and when it answers with code 1 the markers are saved and
 * every list is rebuilt.
 */
package jp.co.gartevex.ttt.luna;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.TableContent;

/**
 * Expects an int extra, keyed by the vj_tablist_select_id string, that holds the 0-based index of
 * the tab to show first. It answers its caller with one of the TAB_ID codes as the result code.
 */
public class TTTTabList extends TabActivity{



    /**
     * Result codes are 1-based and tab indices are 0-based, so the table of contents tab is at
     * TAB_ID_TABLE_OF_CONTENT - 1 = 0 and the bookmark tab is at TAB_ID_BOOKMARK - 1 = 1. In comic
     * mode the comment tab sits at index 2, not TAB_ID_COMMENT - 1.
     */
    public static final int TAB_ID_TABLE_OF_CONTENT = 1;
    public static final int TAB_ID_BOOKMARK = 2;
    public static final int TAB_ID_MARKER = 3;
    public static final int TAB_ID_COMMENT = 4;



    /**
     * Stored under the vj_tab_item_tag_id_type tag of each clickable row, so the kind of row can
     * be read back from the view.
     */
    private static final int TAG_KEY_TAB_TYPE_TABLE_OF_CONTENTS	=	0x100;
    private static final int TAG_KEY_TAB_TYPE_BOOKMARK          =	0x200;
    private static final int TAG_KEY_TAB_TYPE_MARKER            =	0x300;
    private static final int TAG_KEY_TAB_TYPE_COMMENT           =	0x400;




    /**
     * Set on the first buildUpTab call. While it is non-null, later rebuilds skip creating the tab
     * indicators and listener and only recreate the row lists.
     */
    TabHost host = null;


    /**
     * Both arrays are allocated in onCreate with 3 slots in comic mode and 4 otherwise, one per
     * tab, and are indexed by tab index. They must exist before buildUpTab fills them.
     */
    TextView tabLabels[] = null;
    View tabItemViews[] = null;
    int unselectedColor = 0;
    int outlineColor = 0;
    int disableColor = 0;




    /**
     * itemContainerToC[n] displays tContents[n], so the two arrays share length and order.
     */
    private TableContent tContents[] = null;


    /**
     * An empty array means the book has no contents table. drawItem then selects the bookmark tab
     * and disables this one, and the key and trackball handlers block moves left from it.
     */
    private View itemContainerToC[] = null;

    /**
     * Holds one row per bookmark in container order, or a single no-content placeholder when the
     * container is empty.
     */
    private View itemContainerBookmark[] = null;

    private View itemContainerMarker[] = null;

    /**
     * Holds one row per marker with a non-empty comment, in container order, or a single
     * no-content placeholder.
     */
    private View itemContainerComment[] = null;

    int numOfMarker = 0;
    /**
     * numOfComments and comments are cleared at the start of every buildUpTab and refilled by the
     * same non-empty-comment filter. comments.get(n) is therefore shown by
     * itemContainerComment[n].
     */
    int numOfComments = 0;
    ArrayList<TTTComment> comments = new ArrayList<TTTComment>();


    /**
     * -1 means no tab choice is recorded. Any other value is the 0-based tab index that drawItem
     * selects again.
     */
    private int lastSelectTab = -1;



    /**
     * Opaque gray in ARGB form. It is applied to the main text of entries whose content
     * compatibility check fails.
     */
    private int colotOfCompatibilityDenied = 0xFF666666;


    /**
     * Resets all row state and creates the tabs if needed. It then selects the requested tab and
     * inflates bare rows, each with a click listener, into the holder layouts; drawItem fills in
     * the rows later. In non-comic mode with no markers, and in comic mode with no comments, it
     * adds placeholders and returns early.
     */
    private void buildUpTab(){


        tContents = null;

        itemContainerToC = null;

        itemContainerBookmark = null;

        itemContainerMarker = null;

        itemContainerComment = null;

        numOfMarker = 0;
        numOfComments = 0;
        comments.clear();


        // Only the first call builds the tabs. Calls made through initiateTabItems reuse the
        // existing host and indicator views.
        if(host == null){

            host = getTabHost();
            // The insets listener is attached once, together with the tab host.
            setInsets(host);

            // Tab tags are the strings "0" to "3" and equal the tab index. onTabChanged parses
            // them back with Integer.parseInt and selectTab looks them up with String.valueOf, so
            // the tags must stay in step with the array slots.
            TabHost.TabSpec spec1 = host.newTabSpec(String.valueOf(0));

            tabItemViews[0] = LayoutInflater.from(this).inflate(R.layout.vj_tab_item, null);
            ((ImageView)tabItemViews[0].findViewById(R.id.vj_ivtab_item_image)).setImageResource(R.drawable.v_tab_icon_index_selected);
            tabLabels[0] = (TextView)tabItemViews[0].findViewById(R.id.vj_tv_tab_item_label);
            tabLabels[0].setText(R.string.vj_tab_item_table_of_contents);

            spec1.setIndicator(tabItemViews[0]);
            spec1.setContent(R.id.vj_ll_tab_content_table_of_contents);
            host.addTab(spec1);

            //---------------------------------------------------------//
            TabHost.TabSpec spec2 = host.newTabSpec(String.valueOf(1));

            tabItemViews[1] = LayoutInflater.from(this).inflate(R.layout.vj_tab_item, null);
            ((ImageView)tabItemViews[1].findViewById(R.id.vj_ivtab_item_image)).setImageResource(R.drawable.v_tab_icon_bookmark_selected);
            tabLabels[1] = (TextView)tabItemViews[1].findViewById(R.id.vj_tv_tab_item_label);
            tabLabels[1].setText(R.string.vj_tab_item_bookmark);


            spec2.setIndicator(tabItemViews[1]);
            spec2.setContent(R.id.vj_ll_tab_content_book_mark);
            host.addTab(spec2);



            // In comic mode the marker content view is hidden and no marker tab is added, so the
            // comment tab takes tag and slot 2.
            if(DataStore.comicmode){

                View mar = findViewById(R.id.vj_ll_tab_content_marker);
                mar.setVisibility(View.GONE);
                //---------------------------------------------------------//
                TabHost.TabSpec spec4 = host.newTabSpec(String.valueOf(2));

                tabItemViews[2] = LayoutInflater.from(this).inflate(R.layout.vj_tab_item, null);
                ((ImageView)tabItemViews[2].findViewById(R.id.vj_ivtab_item_image)).setImageResource(R.drawable.v_tab_icon_commnet_selected);
                tabLabels[2] = (TextView)tabItemViews[2].findViewById(R.id.vj_tv_tab_item_label);
                tabLabels[2].setText(R.string.vj_tab_item_comment);




                spec4.setIndicator(tabItemViews[2]);
                spec4.setContent(R.id.vj_ll_tab_content_comment);
                host.addTab(spec4);

            }else{

                //---------------------------------------------------------//
                TabHost.TabSpec spec3 = host.newTabSpec(String.valueOf(2));

                tabItemViews[2] = LayoutInflater.from(this).inflate(R.layout.vj_tab_item, null);
                ((ImageView)tabItemViews[2].findViewById(R.id.vj_ivtab_item_image)).setImageResource(R.drawable.v_tab_icon_mark_selected);
                tabLabels[2] = (TextView)tabItemViews[2].findViewById(R.id.vj_tv_tab_item_label);
                tabLabels[2].setText(R.string.vj_tab_item_marker);




                spec3.setIndicator(tabItemViews[2]);
                spec3.setContent(R.id.vj_ll_tab_content_marker);
                host.addTab(spec3);

                //---------------------------------------------------------//
                TabHost.TabSpec spec4 = host.newTabSpec(String.valueOf(3));

                tabItemViews[3] = LayoutInflater.from(this).inflate(R.layout.vj_tab_item, null);
                ((ImageView)tabItemViews[3].findViewById(R.id.vj_ivtab_item_image)).setImageResource(R.drawable.v_tab_icon_commnet_selected);
                tabLabels[3] = (TextView)tabItemViews[3].findViewById(R.id.vj_tv_tab_item_label);
                tabLabels[3].setText(R.string.vj_tab_item_comment);



                spec4.setIndicator(tabItemViews[3]);
                spec4.setContent(R.id.vj_ll_tab_content_comment);
                host.addTab(spec4);

            }



            // Applies the same styling as selectTab: the chosen tab hides its disabler overlay and
            // drops its side margins to 0 px, and every other tab shows the overlay with 1 px
            // margins. It also records the index so the next drawItem returns to this tab.
            host.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

                public void onTabChanged(String label) {


                    int idx = Integer.parseInt(label);
                    // Only the newly chosen label is set to white. The other labels keep whatever
                    // color they already have.
                    tabLabels[idx].setTextColor(Color.WHITE);



                    for(int i = 0; i < tabItemViews.length; i++){


                        if(i == idx){


                            tabItemViews[i].findViewById(R.id.vj_fl_tab_item_disabler).setVisibility(View.GONE);
                            LinearLayout item = (LinearLayout)tabItemViews[i].findViewById(R.id.vj_ll_tab_item);


                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)item.getLayoutParams();

                            params.leftMargin	=	0;
                            params.rightMargin	=	0;

                            item.setLayoutParams(params);

                        }else{

                            tabItemViews[i].findViewById(R.id.vj_fl_tab_item_disabler).setVisibility(View.VISIBLE);
                            LinearLayout item = (LinearLayout)tabItemViews[i].findViewById(R.id.vj_ll_tab_item);

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)item.getLayoutParams();

                            params.leftMargin	=	1;
                            params.rightMargin	=	1;

                            item.setLayoutParams(params);

                        }
                    }


                    setLastSelectTab(TTTTabList.this, idx);
                }

            });

        }

        // selectTab stores the requested index in lastSelectTab, and the next line resets it to -1
        // so the first drawItem treats it as no user choice. initiateTabItems restores its own
        // saved value after this call.
        selectTab(getIntent().getExtras().getInt(getString(R.string.vj_tablist_select_id)));
        lastSelectTab = -1;


        /**
         *  目次
         */
        String s = "";
        LinearLayout holder =(LinearLayout)findViewById(R.id.vj_ll_tab_table_of_contents_item_holder);
        tContents = DataStore.dotbook.getContentsTable();
        // Rows are only inflated and wired here. Labels, indicators and the offset and part tags
        // are set in drawItem, and the click handlers read those tags.
        itemContainerToC = new View[tContents.length];
        for(int n = 0; n < tContents.length; n++){

            itemContainerToC[n] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_content_item_for_table_of_contents, null);
            LinearLayout item =(LinearLayout)itemContainerToC[n].findViewById(R.id.vj_ll_tab_content_item_01);
            item.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    handleTableOfContents(v);
                }});
            holder.addView(itemContainerToC[n]);

        }


        /**
         *  ブックマーク
         */
        holder =(LinearLayout)findViewById(R.id.vj_ll_tab_bookmark_item_holder);
        // The bookmark container is shared through InstanceBridge and read again in drawItem. Its
        // size must not change in between, or itemContainerBookmark no longer matches it.
        TTTBookmarkContainer container =InstanceBridge.viewerinst.bookmarkContainer;
        itemContainerBookmark = new View[container.size()];
        for(int n = 0; n < container.size(); n++){

            itemContainerBookmark[n] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_content_item_for_bookmark, null);
            LinearLayout item =(LinearLayout)itemContainerBookmark[n].findViewById(R.id.vj_ll_tab_content_item_holder001);
            item.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    handleBookmark(v);
                }});
            holder.addView(itemContainerBookmark[n]);

        }
        // With no bookmarks, the empty array is replaced by a single placeholder whose text
        // drawItem sets to the none-bookmark message.
        if(container.size() == 0){

            itemContainerBookmark = new View[1];

            itemContainerBookmark[0] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_item_no_content, null);

            holder.addView(itemContainerBookmark[0]);

        }


        /**
         *  マーカー
         */
        TTTMarkContainer markcontainer =InstanceBridge.viewerinst.markerContainer;
        holder =(LinearLayout)findViewById(R.id.vj_ll_marker_item_holder);
        LinearLayout cholder =(LinearLayout)findViewById(R.id.vj_ll_tab_comment_item_holder);



        if(!DataStore.comicmode){


            // With no markers there can be no comments either. Both tabs get placeholders, and the
            // method returns before the comment scan, leaving numOfComments at 0.
            if(markcontainer.size() <= 0){

                itemContainerMarker = new View[1];

                itemContainerMarker[0] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_item_no_content, null);

                holder.addView(itemContainerMarker[0]);

                itemContainerComment = new View[1];

                itemContainerComment[0] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_item_no_content, null);

                cholder.addView(itemContainerComment[0]);

                return;
            }

            itemContainerMarker = new View[markcontainer.size()];
            for(int n = 0; n < markcontainer.size(); n++){

                itemContainerMarker[n] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_content_item_for_marker_comment, null);
                LinearLayout item =(LinearLayout)itemContainerMarker[n].findViewById(R.id.vj_ll_tab_content_item_01);
                item.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        handleMarker(v);
                    }});
                holder.addView(itemContainerMarker[n]);

            }


            // The filter keeps markers whose comment string is non-empty. For example, markers A
            // with no comment, B with one and C with one give numOfComments 2, with comment rows 0
            // and 1 standing for B and C.
            for(int n = 0; n < markcontainer.size(); n++){

                TTTComment marker =markcontainer.get(n);
                s = marker.getCommentString();
                if(s.length() > 0){
                    numOfComments++;
                    comments.add(marker);
                }

            }

            // Comment rows are sized by the filter count, not by the marker count. drawItem relies
            // on this when it advances commentIndex.
            itemContainerComment = new View[numOfComments];
            for(int n = 0; n < numOfComments; n++){

                itemContainerComment[n] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_content_item_for_marker_comment, null);
                LinearLayout item =(LinearLayout)itemContainerComment[n].findViewById(R.id.vj_ll_tab_content_item_01);
                item.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        handleComment(v);
                    }});
                cholder.addView(itemContainerComment[n]);

            }

            if(numOfComments == 0){

                itemContainerComment = new View[1];

                itemContainerComment[0] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_item_no_content, null);

                cholder.addView(itemContainerComment[0]);

            }

        }else{


            // Comic mode builds no marker rows. It runs only the comment filter over the marker
            // container and fills the comment holder.
            for(int n = 0; n < markcontainer.size(); n++){

                TTTComment marker =markcontainer.get(n);
                s = marker.getCommentString();
                if(s.length() > 0){
                    numOfComments++;
                    comments.add(marker);
                }

            }


            // Returns after adding the placeholder, so the array of size numOfComments is never
            // allocated when it would be empty.
            if(numOfComments == 0){

                itemContainerComment = new View[1];

                itemContainerComment[0] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_item_no_content, null);

                cholder.addView(itemContainerComment[0]);

                return;

            }

            itemContainerComment = new View[numOfComments];
            for(int n = 0; n < numOfComments; n++){

                itemContainerComment[n] = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vj_tab_content_item_for_marker_comment, null);
                LinearLayout item =(LinearLayout)itemContainerComment[n].findViewById(R.id.vj_ll_tab_content_item_01);
                item.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        handleComment(v);
                    }});
                cholder.addView(itemContainerComment[n]);

            }


        }



    }


    /**
     * Runs from onResume and writes display text, icons and view tags into the rows made by
     * buildUpTab. Each container is read again here, in the same order, so row n of every array
     * matches entry n.
     */
    private void drawItem(){

        //目次
        for(int n = 0; n < itemContainerToC.length; n++){

            TextView txv = null;
            TableContent c = tContents[n];
            txv = (TextView)itemContainerToC[n].findViewById(R.id.vj_tv_tab_content_item_main_string);
            txv.setText(c.label);

            if(DataStore.comicmode){

                // In view mode 2 a part number is mapped to a shared page by (part/2)+(part%2),
                // then shown 1-based. For example, part 0 gives page 1, parts 1 and 2 give page 2,
                // and parts 3 and 4 give page 3.
                int part = c.part;

                if(DataStore.viewmode == 2)
                    part = (part/2) + (part%2);

                txv = (TextView)itemContainerToC[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);

                txv.setText(String.valueOf(part + 1) + getString(R.string.vj_tab_item_word_page));

            }else{

                // Text books show the position as the percentage that DataStore.getCurrentPercent
                // computes for the entry's offset.
                int percent = DataStore.getCurrentPercent(c.offset);

                txv = (TextView)itemContainerToC[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                txv.setText(String.valueOf(percent) + "%");

            }

            // The handlers read these tags back from the clicked view. The offset and part tags
            // must therefore be set on exactly the view that has the click listener.
            LinearLayout paddinkLayout = null;
            paddinkLayout =(LinearLayout)itemContainerToC[n].findViewById(R.id.vj_ll_tab_content_item_01);
            paddinkLayout.setTag(R.string.vj_tab_item_tag_id_type, TAG_KEY_TAB_TYPE_TABLE_OF_CONTENTS);
            paddinkLayout.setTag(R.string.vj_tab_item_tag_id_offset, c.offset);
            paddinkLayout.setTag(R.string.vj_tab_item_tag_id_part, c.part);
        }

        //ブックマーク
        TTTBookmarkContainer container =InstanceBridge.viewerinst.bookmarkContainer;
        for(int n = 0; n < container.size(); n++){

            TTTBaseReadingAccsesory r = container.get(n);
            TextView txv = null;
            // Dates longer than 19 characters are cut to their first 19. Shorter strings are shown
            // unchanged.
            String s = r.getInputDate();
            if(s.length() > 19)
                s = s.substring(0, 19);

            txv = (TextView)itemContainerBookmark[n].findViewById(R.id.vj_tv_tab_content_item_main_string);
            txv.setText(s);
            TextView mainTxv = txv;

            if(DataStore.comicmode){

                int part = r.getComicPage();

                if(DataStore.viewmode == 2)
                    part = (part/2) + (part%2);


                txv = (TextView)itemContainerBookmark[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                txv.setText(String.valueOf(part + 1) + getString(R.string.vj_tab_item_word_page));

            }else{

                int percent = DataStore.getCurrentPercent(r.getOffset());

                txv = (TextView)itemContainerBookmark[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                txv.setText(String.valueOf(percent) + "%");

            }




            ImageView iv = (ImageView)itemContainerBookmark[n].findViewById(R.id.vj_iv_tab_content_item_icon);
            // Picks the drawable whose resource id lies getIconColorID() steps after
            // v_comment_icon_purple. This depends on the color variant drawables having
            // consecutive ids.
            iv.setImageResource(R.drawable.v_comment_icon_purple + r.getIconColorID());

            LinearLayout paddinkLayout =(LinearLayout)itemContainerBookmark[n].findViewById(R.id.vj_ll_tab_content_item_holder001);
            paddinkLayout.setTag(R.string.vj_tab_item_tag_id_type, TAG_KEY_TAB_TYPE_BOOKMARK);
            paddinkLayout.setTag(R.string.vj_tab_item_tag_id_offset, r.getOffset());
            paddinkLayout.setTag(R.string.vj_tab_item_tag_id_part, r.getComicPage());


            // An entry that fails the compatibility check gets gray main text, and its clickable
            // row is disabled so it cannot be opened.
            if(!r.getContentCompatibility()){

                mainTxv.setTextColor(colotOfCompatibilityDenied);
                paddinkLayout.setEnabled(false);

            }

        }

        // Fills the placeholder created by buildUpTab when there are no bookmarks.
        if(container.size() == 0){

            TextView txv = (TextView)itemContainerBookmark[0].findViewById(R.id.vj_tv_tab_item_no_content_main_string);
            txv.setText(R.string.vj_tab_item_none_bookmark);

        }

        //マーカー
        TTTMarkContainer markcontainer =InstanceBridge.viewerinst.markerContainer;




        // In comic mode only comments are drawn. In the other mode, markers and comments are drawn
        // together in one pass over the marker container.
        if(DataStore.comicmode){

            if(numOfComments == 0){

                TextView txv = (TextView)itemContainerComment[0].findViewById(R.id.vj_tv_tab_item_no_content_main_string);
                txv.setText(R.string.vj_tab_item_none_comment);

            }else{

                for(int n = 0; n < numOfComments; n++){

                    TTTComment r = comments.get(n);
                    TextView txv = null;

                    // 更新日付
                    String s = r.getUpdateDate();


                    if(s.length() > 19)
                        s = s.substring(0, 19);

                    txv = (TextView)itemContainerComment[n].findViewById(R.id.vj_tv_tab_content_item_date_string);
                    txv.setText(s);


                    //本文
                    txv = (TextView)itemContainerComment[n].findViewById(R.id.vj_tv_tab_content_item_main_string);
                    txv.setText(r.getCommentString());
                    TextView mainTxv = txv;


                    int part = r.getComicPage();

                    if(DataStore.viewmode == 2)
                        part = (part/2) + (part%2);



                    // The page text is shown in the row and also stored as a tag, which gives the
                    // shown text together with the comment's sync-module index.
                    String percent = String.valueOf(part+1) + getString(R.string.vj_tab_item_word_page);


                    txv = (TextView)itemContainerComment[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                    txv.setText(percent);


                    ImageView iv = null;


                    iv = (ImageView)itemContainerComment[n].findViewById(R.id.vj_iv_tab_content_item_icon);
                    iv.setImageResource(R.drawable.v_comment_icon_red + r.getIconColorID());


                    LinearLayout paddinkLayout =(LinearLayout)itemContainerComment[n].findViewById(R.id.vj_ll_tab_content_item_01);
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_type, TAG_KEY_TAB_TYPE_COMMENT);
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_offset, r.getOffset());
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_part, r.getComicPage());
                    // handleComment reads this index to open the comment screen, so every comment
                    // row needs this tag.
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_index_of_comment, r.correspondingIndexAtSyncModule);
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_indicator_string, percent);

                    if(!r.getContentCompatibility()){

                        mainTxv.setTextColor(colotOfCompatibilityDenied);
                        paddinkLayout.setEnabled(false);

                    }

                }

            }


        }else{

            // buildUpTab put placeholders in both tabs for this case, so both slot-0 views are
            // no-content layouts.
            if(markcontainer.size() == 0){

                TextView txv = (TextView)itemContainerMarker[0].findViewById(R.id.vj_tv_tab_item_no_content_main_string);
                txv.setText(R.string.vj_tab_item_none_marker);


                txv = (TextView)itemContainerComment[0].findViewById(R.id.vj_tv_tab_item_no_content_main_string);
                txv.setText(R.string.vj_tab_item_none_comment);

            }else{

                // With markers but no comments, only the comment placeholder needs text. The loop
                // below then skips every comment step.
                if(numOfComments == 0){

                    TextView txv = (TextView)itemContainerComment[0].findViewById(R.id.vj_tv_tab_item_no_content_main_string);
                    txv.setText(R.string.vj_tab_item_none_comment);

                }

                // Counts only markers with a non-empty comment, in the same order as the filter in
                // buildUpTab. This keeps itemContainerComment[commentIndex] in bounds.
                int commentIndex = 0;
                for(int n = 0; n < markcontainer.size(); n++){

                    TTTMarker r = markcontainer.get(n);

                    TextView txv = null;

                    String s = r.getUpdateDate();
                    if(s.length() > 19)
                        s = s.substring(0, 19);

                    txv = (TextView)itemContainerMarker[n].findViewById(R.id.vj_tv_tab_content_item_date_string);
                    txv.setText(s);


                    //本文
                    txv = (TextView)itemContainerMarker[n].findViewById(R.id.vj_tv_tab_content_item_main_string);
                    txv.setText(r.getMarkerString());
                    TextView mainTxv = txv;


                    // This percentage comes from the marker's start offset and is reused below as
                    // the comment row's indicator.
                    int percent = DataStore.getCurrentPercent(r.getMarkerStartOffset());


                    txv = (TextView)itemContainerMarker[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                    txv.setText(String.valueOf(percent) + "%");


                    ImageView iv = null;


                    iv = (ImageView)itemContainerMarker[n].findViewById(R.id.vj_iv_tab_content_item_icon);
                    iv.setImageResource(R.drawable.v_marker_icon_bright_blue + r.getMarkerIconColorID());


                    LinearLayout paddinkLayout =(LinearLayout)itemContainerMarker[n].findViewById(R.id.vj_ll_tab_content_item_01);
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_type, TAG_KEY_TAB_TYPE_MARKER);
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_offset, r.getMarkerStartOffset());
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_part, r.getComicPage());


                    if(!r.getContentCompatibility()){

                        mainTxv.setTextColor(colotOfCompatibilityDenied);
                        paddinkLayout.setEnabled(false);

                    }


                    // Markers without a comment have no comment row, so the loop moves on without
                    // advancing commentIndex.
                    if(r.getCommentString().length() <= 0)
                        continue;


                    // 更新日付
                    s = r.getUpdateDate();
                    if(s.length() > 19)
                        s = s.substring(0, 19);


                    txv = (TextView)itemContainerComment[commentIndex].findViewById(R.id.vj_tv_tab_content_item_date_string);
                    txv.setText(s);



                    //本文
                    txv = (TextView)itemContainerComment[commentIndex].findViewById(R.id.vj_tv_tab_content_item_main_string);
                    txv.setText(r.getCommentString());
                    mainTxv = txv;



                    String percentStr = String.valueOf(percent) + "%";
                    txv = (TextView)itemContainerComment[commentIndex].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                    txv.setText(percentStr);


                    iv = null;

                    iv = (ImageView)itemContainerComment[commentIndex].findViewById(R.id.vj_iv_tab_content_item_icon);
                    iv.setImageResource(R.drawable.v_comment_icon_red + r.getIconColorID());


                    paddinkLayout =(LinearLayout)itemContainerComment[commentIndex].findViewById(R.id.vj_ll_tab_content_item_01);
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_type, TAG_KEY_TAB_TYPE_COMMENT);
                    // The comment row's offset tag takes getOffset(), while its displayed
                    // percentage comes from the start offset computed above.
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_offset, r.getOffset());
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_part, r.getComicPage());
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_index_of_comment, r.correspondingIndexAtSyncModule);
                    paddinkLayout.setTag(R.string.vj_tab_item_tag_id_indicator_string, percentStr);
                    if(!r.getContentCompatibility()){

                        mainTxv.setTextColor(colotOfCompatibilityDenied);
                        paddinkLayout.setEnabled(false);

                    }

                    commentIndex++;

                }

            }


        }


        // A recorded choice, from a tab change or restored by initiateTabItems, is selected again
        // after the rows are redrawn. The contents tab is re-disabled if it is empty.
        if(lastSelectTab != -1){

            selectTab(lastSelectTab);

            if(itemContainerToC.length == 0){

                disableTab(TAB_ID_TABLE_OF_CONTENT - 1);

            }

        }else{

            // With no recorded choice and an empty contents table, the view moves off tab 0 to the
            // bookmark tab and disables tab 0.
            if(itemContainerToC.length == 0){
                selectTab(TAB_ID_BOOKMARK - 1);

                disableTab(TAB_ID_TABLE_OF_CONTENT - 1);
            }

        }
    }

    /**
     * The offset and part come from tags set in drawItem. The result code tells the caller which
     * kind of entry was picked, and finish returns control to it.
     */
    private void handleTableOfContents(View v){

        Intent itt = new Intent();
        itt.putExtra(getString(R.string.vj_tab_item_tag_id_offset), (Integer)v.getTag(R.string.vj_tab_item_tag_id_offset) );
        itt.putExtra(getString(R.string.vj_tab_item_tag_id_part), (Integer)v.getTag(R.string.vj_tab_item_tag_id_part) );
        TTTTabList.this.setResult(TAB_ID_TABLE_OF_CONTENT, itt);

        finish();

    }


    /**
     * Same reply as handleTableOfContents, but with the bookmark result code.
     */
    private void handleBookmark(View v){

        Intent itt = new Intent();
        itt.putExtra(getString(R.string.vj_tab_item_tag_id_offset), (Integer)v.getTag(R.string.vj_tab_item_tag_id_offset) );
        itt.putExtra(getString(R.string.vj_tab_item_tag_id_part), (Integer)v.getTag(R.string.vj_tab_item_tag_id_part) );
        TTTTabList.this.setResult(TAB_ID_BOOKMARK, itt);

        finish();

    }

    /**
     * Same reply as handleTableOfContents, but with the marker result code. The offset tag of a
     * marker row holds the marker start offset.
     */
    private void handleMarker(View v){

        Intent itt = new Intent();
        itt.putExtra(getString(R.string.vj_tab_item_tag_id_offset), (Integer)v.getTag(R.string.vj_tab_item_tag_id_offset) );
        itt.putExtra(getString(R.string.vj_tab_item_tag_id_part), (Integer)v.getTag(R.string.vj_tab_item_tag_id_part) );
        TTTTabList.this.setResult(TAB_ID_MARKER, itt);

        finish();

    }

    /**
     * Unlike the other handlers, this one does not finish. It opens the comment screen with
     * request code 0 and waits for onActivityResult.
     */
    private void handleComment(View v){

        int correspondingIndexAtSyncModule = (Integer)v.getTag(R.string.vj_tab_item_tag_id_index_of_comment);


        Intent intent = new Intent();
        intent.setClass(this, TTTCommentView.class);
        intent.putExtra(getString(R.string.vj_intent_dataname_selected_comment_index),correspondingIndexAtSyncModule);
        startActivityForResult(intent, 0);

    }


    
    /*
    ------------------------------------system method----------------------------------------
    */

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // The window goes full screen before the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vj_tab_list);


        // 　色の読み込み
        Resources r = getResources();
        // The colors are read once from resources. disableColor is painted over disabled tabs by
        // disableTab.
        unselectedColor = r.getColor(R.color.dnp_base_3t);	// タブ部分非選択時の色
        outlineColor = r.getColor(R.color.vj_dark_gray_t);		// 選択タブの外枠色
        disableColor = r.getColor(R.color.dnp_base_1t);			// 無効タブにかぶせる色


        // Arrays are sized per mode before buildUpTab, which indexes them by tab slot: 3 in comic
        // mode, 4 otherwise.
        if(DataStore.comicmode){

            tabLabels = new TextView[3];
            tabItemViews = new View[3];

        }else{

            tabLabels = new TextView[4];
            tabItemViews = new View[4];

        }


        buildUpTab();


    }


    @Override
    public void onResume() {

        super.onResume();

        // Rows are redrawn on every resume. Because onActivityResult runs before onResume, a
        // rebuild after the comment screen is drawn here.
        drawItem();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the comic-mode page indicators are recalculated. They use the new orientation
        // instead of DataStore.viewmode.
        updateindicator(newConfig);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {


        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case (0) :
                // Request 0 is the comment screen started by handleComment. Result code 1 means
                // comments changed, and any other code leaves the lists as they are.
                if (resultCode == 1) {
                    //結果コード1のときは新データで再構築
                    rebuild();
                }
                break;
        }
    }

    /**
     * Saves edited markers and removes deleted ones through the viewer. It then reloads markers,
     * asks the viewer to redraw and rebuilds every list.
     */
    private void rebuild() {

        //コメントの削除・修正を確定させる
        TTTMarkContainer markers = InstanceBridge.viewerinst.markerContainer;
        int size = markers.size();

        // size is read once before deletions start. Updates run first, while every index is still
        // valid.
        for(int i = 0; i < size; i++){
            TTTMarker m = markers.get(i);
            if(m.getState() == 1){//state==1は修正された項目
                InstanceBridge.viewerinst.updateMaker(m);
            }
        }

        //state==2は削除された項目
        int delete_count = 0;
        // Each removal shifts later markers down, so the index is reduced by the number already
        // removed. For example, with states [0,2,2,0]: index 1 is removed at i=1, the former index
        // 2 is now at 1 and is removed at i=2, and i=3 reads index 1 and keeps it.
        for(int i = 0; i < size; i++){
            TTTMarker m = markers.get(i-delete_count);
            if(m.getState() == 2){
                InstanceBridge.viewerinst.removeMarker((i-delete_count));
                delete_count++;
            }
        }


        // The marker data is reloaded before the lists are rebuilt, so buildUpTab reads the
        // updated container.
        InstanceBridge.viewerinst.loadMark();
        InstanceBridge.viewerinst.requestReDraw = true;
        initiateTabItems();


    }

    /**
     * タブの項目を初期化して作り直す
     */
    private void initiateTabItems() {
        // Every holder is emptied before buildUpTab adds rows again, otherwise the old rows would
        // stay alongside the new ones.
        LinearLayout holder =(LinearLayout)findViewById(R.id.vj_ll_tab_table_of_contents_item_holder);
        holder.removeAllViews();
        holder =(LinearLayout)findViewById(R.id.vj_ll_tab_bookmark_item_holder);
        holder.removeAllViews();
        holder =(LinearLayout)findViewById(R.id.vj_ll_marker_item_holder);
        holder.removeAllViews();
        holder =(LinearLayout)findViewById(R.id.vj_ll_tab_comment_item_holder);
        holder.removeAllViews();
        // buildUpTab selects the tab from the intent and resets lastSelectTab to -1. Saving and
        // restoring the value lets the next drawItem return to the tab the user was on.
        int selectedTab = lastSelectTab;
        buildUpTab();
        lastSelectTab = selectedTab;
    }

    /*
    ------------------------------------ public method----------------------------------------
    */
    public void updateindicator(Configuration newConfig){


        // Only comic mode shows page numbers, so text mode needs no update. Each row keeps the
        // same index-to-entry match that drawItem uses.
        if(DataStore.comicmode){


            for(int n = 0; n < itemContainerToC.length; n++){

                TextView txv = null;
                TableContent c = tContents[n];
                if(DataStore.comicmode){

                    int part = c.part;

                    // Landscape maps parts to shared pages by (part/2)+(part%2). For example, part
                    // 3 becomes 2 and is shown as page 3.
                    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        part = (part/2) + (part%2);

                    txv = (TextView)itemContainerToC[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                    txv.setText(String.valueOf(part + 1) + getString(R.string.vj_tab_item_word_page));

                }
            }

            TTTBookmarkContainer container =InstanceBridge.viewerinst.bookmarkContainer;
            for(int n = 0; n < container.size(); n++){

                TTTBaseReadingAccsesory r = container.get(n);
                TextView txv = null;

                if(DataStore.comicmode){

                    int part = r.getComicPage();

                    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        part = (part/2) + (part%2);


                    txv = (TextView)itemContainerBookmark[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                    txv.setText(String.valueOf(part + 1 ) + getString(R.string.vj_tab_item_word_page));

                }



            }

            for(int n = 0; n < numOfComments; n++){

                TTTComment r = comments.get(n);
                TextView txv = null;

                int part = r.getComicPage();

                if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    part = (part/2) + (part%2);

                // The page is made 1-based here, before formatting, instead of inline as in the
                // other loops.
                part++;


                String percent = String.valueOf(part) + getString(R.string.vj_tab_item_word_page);


                txv = (TextView)itemContainerComment[n].findViewById(R.id.vj_tv_tab_content_item_indicator_string);
                txv.setText(percent);
            }

        }

    }



    /** 該当タブを選択状態にする
     */
    public void selectTab(int tabID){

        // Looks the tab up by its string tag, so tabID must be a valid 0-based index. The styling
        // below matches the tab change listener.
        host.setCurrentTabByTag(String.valueOf(tabID));

        for(int i = 0; i < tabItemViews.length; i++){

            if(i == tabID){

                tabItemViews[i].findViewById(R.id.vj_fl_tab_item_disabler).setVisibility(View.GONE);
                LinearLayout item = (LinearLayout)tabItemViews[i].findViewById(R.id.vj_ll_tab_item);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)item.getLayoutParams();

                params.leftMargin	=	0;
                params.rightMargin	=	0;

                item.setLayoutParams(params);

            }else{

                tabItemViews[i].findViewById(R.id.vj_fl_tab_item_disabler).setVisibility(View.VISIBLE);
                LinearLayout item = (LinearLayout)tabItemViews[i].findViewById(R.id.vj_ll_tab_item);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)item.getLayoutParams();

                params.leftMargin	=	1;
                params.rightMargin	=	1;

                item.setLayoutParams(params);

            }
        }


        // Recording the index here is what lets drawItem restore the tab. buildUpTab immediately
        // undoes this for the initial selection.
        this.lastSelectTab = tabID;
    }





    /** 該当タブを無効状態にする
     */
    public void disableTab(int tabID){

        // The tab widget's first child view is disabled regardless of tabID, while the overlay
        // below is shown on the view at tabID. Every caller here passes index 0.
        host.getTabWidget().getChildTabViewAt(0).setEnabled(false);

        tabItemViews[tabID].findViewById(R.id.vj_fl_tab_item_disabler).setVisibility(View.VISIBLE);
        tabItemViews[tabID].findViewById(R.id.vj_fl_tab_item_disabler).setBackgroundColor(this.disableColor);


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        // Swallows a left D-pad press while the empty contents tab is current. All other keys pass
        // to the default dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN){

            if( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ){

                if(getTabHost().getCurrentTab() == (TAB_ID_TABLE_OF_CONTENT - 1)){

                    if(itemContainerToC.length == 0)
                        return true;

                }

            }

        }

        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // A leftward trackball move is swallowed on the empty contents tab in the same way.
        // Returning false leaves every other event unhandled here.
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            float x= event.getX() * 100;
            float y = event.getY();
            if(x < 0){
                if(getTabHost().getCurrentTab() == (TAB_ID_TABLE_OF_CONTENT - 1) ){
                    if(itemContainerToC.length == 0)
                        return true;
                }
            }
        }
        return false;
    }




    /**
     * Only on VANILLA_ICE_CREAM and later does the tab host pad itself by the system bar and
     * display cutout insets. On older versions no listener is attached.
     */
    private void setInsets(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            ViewCompat.setOnApplyWindowInsetsListener(v, new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View vView, @NonNull WindowInsetsCompat windowInsets) {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());

                    vView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    // Returning CONSUMED stops the same insets from being applied again by child
                    // views.
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }

    }





//****************************************************************************************************

    public static void setLastSelectTab(TTTTabList tabList, int tab) {tabList.lastSelectTab = tab;}

    /**
     * These static helpers forward to the private handlers for a given instance. setLastSelectTab
     * is what the tab change listener uses to record the chosen tab.
     */
    public static void onTocItemClick(TTTTabList tabList,View v){tabList.handleTableOfContents(v);}

    public static void onBookmarkItemClick(TTTTabList tabList, View v){tabList.handleBookmark(v);}

    public static void onMarkerItemClick(TTTTabList tabList,View v){
        tabList.handleMarker(v);
    }

    public static void onCommentItemClick(TTTTabList tabList,View v){
        tabList.handleComment(v);
    }

//****************************************************************************************************

}
