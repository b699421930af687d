package menulisteners;

import android.view.View;

import chapter.ChapterJump;
import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.view.mainmenu.MainMenuBottomView;

/**
 * The right chapter button: the previous chapter in a right-bound book (direction 1), else the next.
 */
public final class RightChapterClickListener implements View.OnClickListener {
	public final MainMenuBottomView view;

	public RightChapterClickListener(MainMenuBottomView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		((PageViewActivity) view.listener).onChapterJump(
				new ChapterJump(view.direction == 1 ? ChapterJump.PREV : ChapterJump.NEXT));
	}
}
