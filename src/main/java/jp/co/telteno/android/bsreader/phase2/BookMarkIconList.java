/*
 * Builds two fixed, read-only tables at class load. Both get their keys from the same chain of
 * color arguments, one pointing at bookmark drawables and one at main-view bookmark drawables.
 * getBookMarkIcon draws one key at random, and getIconAddress or getMainIconAddress turns that key
 * into a drawable.
 */
package jp.co.telteno.android.bsreader.phase2;

import android.graphics.Color;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.CommonHelpers;

public class BookMarkIconList {
	private static final Map<Integer, Integer> BookMark_ICON_MAP;
	static {
		// Insertion order matters, because getBookMarkIcon picks a key by its position in the key
		// set.
		LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
		
		// keys are colors, values are the icon drawables
		map.put(CommonHelpers.putColor(R.drawable.v_bookmark_009, map,
				CommonHelpers.putColor(R.drawable.v_bookmark_008, map,
				CommonHelpers.putColor(R.drawable.v_bookmark_007, map,
				CommonHelpers.putColor(R.drawable.v_bookmark_006, map,
				CommonHelpers.putColor(R.drawable.v_bookmark_005, map,
				CommonHelpers.putColor(R.drawable.v_bookmark_004, map,
				CommonHelpers.putColor(R.drawable.v_bookmark_003, map,
				CommonHelpers.putColor(R.drawable.v_bookmark_002, map,
				CommonHelpers.putColor(R.drawable.v_bookmark_001, map, 
					Color.parseColor("#00FC2929"), "#00DD6D7D"),
					"#00D7760D"), "#00EDDB48"), "#00588F33"),
					"#006DAAD8"), "#00244686"), "#00B494C4"),
					"#00E81679"), "#00BFB593"), R.drawable.v_bookmark_010
		);
		BookMark_ICON_MAP = Collections.unmodifiableMap(map);
	}
	
	private static final Map<Integer, Integer> BookMark_MAIN_ICON_MAP;
	static {
		// Uses the same color arguments in the same order as the table above, so a key drawn by
		// getBookMarkIcon is also looked up here.
		LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
		
		// keys are colors, values are the icon drawables
		map.put(CommonHelpers.putColor(R.drawable.v_c_main_bookmark_009, map,
				CommonHelpers.putColor(R.drawable.v_c_main_bookmark_008, map,
				CommonHelpers.putColor(R.drawable.v_c_main_bookmark_007, map,
				CommonHelpers.putColor(R.drawable.v_c_main_bookmark_006, map,
				CommonHelpers.putColor(R.drawable.v_c_main_bookmark_005, map,
				CommonHelpers.putColor(R.drawable.v_c_main_bookmark_004, map,
				CommonHelpers.putColor(R.drawable.v_c_main_bookmark_003, map,
				CommonHelpers.putColor(R.drawable.v_c_main_bookmark_002, map,
				CommonHelpers.putColor(R.drawable.v_c_main_bookmark_001, map, 
					Color.parseColor("#00FC2929"), "#00DD6D7D"),
					"#00D7760D"), "#00EDDB48"), "#00588F33"),
					"#006DAAD8"), "#00244686"), "#00B494C4"),
					"#00E81679"), "#00BFB593"), R.drawable.v_c_main_bookmark_010
		);
		BookMark_MAIN_ICON_MAP = Collections.unmodifiableMap(map);
	}	

	public static int getBookMarkIcon(){
		// nextInt(10) yields 0 to 9, and the loop returns the key at that position, so 3 gives the
		// fourth key; if there are fewer keys than that, 0 is returned.
		int rand = new SecureRandom().nextInt(10);
        int counter = 0;
        for (Object element : BookMark_ICON_MAP.keySet() ) {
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
		// get returns null for a key not in the table, and unboxing that null to int throws
		// NullPointerException.
		return BookMark_ICON_MAP.get(key);
		
	}
	public static int getMainIconAddress(Object key){
		return BookMark_MAIN_ICON_MAP.get(key);
		
	}

}
