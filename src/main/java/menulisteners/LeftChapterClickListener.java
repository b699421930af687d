package menulisteners;

import android.view.View;

import chapter.ChapterJump;
import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.view.mainmenu.MainMenuBottomView;

/**
 * The left chapter button: the next chapter in a right-bound book (direction 1), else the previous.
 */
public final class LeftChapterClickListener implements View.OnClickListener {
	public final MainMenuBottomView view;

	public LeftChapterClickListener(MainMenuBottomView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		((PageViewActivity) view.listener).onChapterJump(
				new ChapterJump(view.direction == 1 ? ChapterJump.NEXT : ChapterJump.PREV));
	}
}
