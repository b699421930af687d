/*
 * Bundles one menu entry's icon, title and click listener in plain mutable fields that callers set
 * and read back; the class does nothing else with them.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * アイテムのクラス 1つの項目に対し、アイコン・タイトル・クリック時に実行されるイベントハンドラを対にする
 */
public class ActionItem
{
	private Drawable icon;
	private View.OnClickListener listener;
	private String title;

	public ActionItem(final Drawable icon)
	{
		// this() runs the empty constructor, so only the icon is set here and the title and
		// listener stay null until their setters are called.
		this();
		this.icon = icon;
	}

	public ActionItem()
	{
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public View.OnClickListener getListener()
	{
		return listener;
	}

	public String getTitle()
	{
		return title;
	}

	public void setIcon(final Drawable icon)
	{
		this.icon = icon;
	}

	public void setOnClickListener(final View.OnClickListener listener)
	{
		this.listener = listener;
	}

	public void setTitle(final String title)
	{
		this.title = title;
	}
}
