/*
 * Dialog click handler that deletes the highlighter at a stored index of the activity's
 * highlighters list. It removes the stored record through HighlightDao, drops the object from the
 * in-memory list, then redraws the top layers.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;

import jp.co.dalvozo.mcbook.preferences.Highlighter;

public final class HighlightDeleteListener
    implements android.content.DialogInterface.OnClickListener
{

    public final MainActivity.SelectMenuListener activity;
    public final int index;

    public HighlightDeleteListener(MainActivity.SelectMenuListener mainactivity, int i)
    {
        activity = mainactivity;
        index = i;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The highlighter is fetched by index before anything is removed. Removal below uses the
        // object itself, not the index.
        Highlighter highlighter = activity.activity.highlighters.get(index);
        MainActivity mainactivity = activity.activity;
        HighlightDao.deleteHighlight(mainactivity.getApplicationContext(), mainactivity.contentPath, mainactivity.contentId, mainactivity.getContentDirPath(), highlighter);
        mainactivity.highlighters.remove(highlighter);
        mainactivity.refreshTopLayers();
    }
}
