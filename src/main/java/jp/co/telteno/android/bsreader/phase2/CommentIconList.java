/*
 * Builds two fixed, read-only tables from one chain of color arguments: comment drawables and
 * main-view comment drawables. getCommentIcon draws one key at random, and that key is then turned
 * into a drawable by getIconAddress or getMainIconAddress.
 */
package jp.co.telteno.android.bsreader.phase2;

import android.graphics.Color;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.CommonHelpers;

public class CommentIconList {
	private static final Map<Integer, Integer> COMMENT_ICON_MAP;
	static {
		// Insertion order must hold, since getCommentIcon selects a key by counting positions.
		LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
		
		// keys are colors, values are the icon drawables
		map.put(CommonHelpers.putColor(R.drawable.v_commnet_009, map,
				CommonHelpers.putColor(R.drawable.v_commnet_008, map,
				CommonHelpers.putColor(R.drawable.v_commnet_007, map,
				CommonHelpers.putColor(R.drawable.v_commnet_006, map,
				CommonHelpers.putColor(R.drawable.v_commnet_005, map,
				CommonHelpers.putColor(R.drawable.v_commnet_004, map,
				CommonHelpers.putColor(R.drawable.v_commnet_003, map,
				CommonHelpers.putColor(R.drawable.v_commnet_002, map,
				CommonHelpers.putColor(R.drawable.v_commnet_001, map, 
					Color.parseColor("#00FC2929"), "#00DD6D7D"),
					"#00D7760D"), "#00EDDB48"), "#00588F33"),
					"#006DAAD8"), "#00244686"), "#00B494C4"),
					"#00E81679"), "#00BFB593"), R.drawable.v_commnet_010
		);
		COMMENT_ICON_MAP = Collections.unmodifiableMap(map);
	}

	private static final Map<Integer, Integer> COMMENT_MAIN_ICON_MAP;
	static {
		// Same color arguments in the same order as the comment table, so one drawn key serves
		// both lookups.
		LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
		
		// keys are colors, values are the icon drawables
		map.put(CommonHelpers.putColor(R.drawable.v_c_main_comment_009, map,
				CommonHelpers.putColor(R.drawable.v_c_main_comment_008, map,
				CommonHelpers.putColor(R.drawable.v_c_main_comment_007, map,
				CommonHelpers.putColor(R.drawable.v_c_main_comment_006, map,
				CommonHelpers.putColor(R.drawable.v_c_main_comment_005, map,
				CommonHelpers.putColor(R.drawable.v_c_main_comment_004, map,
				CommonHelpers.putColor(R.drawable.v_c_main_comment_003, map,
				CommonHelpers.putColor(R.drawable.v_c_main_comment_002, map,
				CommonHelpers.putColor(R.drawable.v_c_main_comment_001, map, 
					Color.parseColor("#00FC2929"), "#00DD6D7D"),
					"#00D7760D"), "#00EDDB48"), "#00588F33"),
					"#006DAAD8"), "#00244686"), "#00B494C4"),
					"#00E81679"), "#00BFB593"), R.drawable.v_c_main_comment_010
		);
		COMMENT_MAIN_ICON_MAP = Collections.unmodifiableMap(map);
	}

	public static int getCommentIcon() {
		// A draw of 0 to 9 indexes the key set in insertion order, for example 0 returns the first
		// key; running past the last key returns 0.
		int rand = new SecureRandom().nextInt(10);
        int counter = 0;
        for (Object element : COMMENT_ICON_MAP.keySet() ) {
            if (counter == rand) {
                return (int)(Integer)element;
            }
            counter ++;
        }
        //非表示
        final int TRANSPARENT_ICON = 0;
        return TRANSPARENT_ICON;
	}
	public static int getIconAddress(Object key){
		// An absent key makes get return null, which throws NullPointerException when unboxed to
		// the int return type.
		return COMMENT_ICON_MAP.get(key);
		
	}
	public static int getMainIconAddress(Object key){
		return COMMENT_MAIN_ICON_MAP.get(key);
		
	}

}
