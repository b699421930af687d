/*
 * Converts positions to percentages and dates to text. The two shared formats parse stored dates,
 * timestampFormat with milliseconds and secondFormat without, both in the Japanese locale.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class PositionFormatter {
    public static final SimpleDateFormat secondFormat;
    public static final SimpleDateFormat timestampFormat;

    static {
        timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Constants.locale);
        secondFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Constants.locale);
    }

    public static float calculatePercent(int position, int total) {
        // A zero total gives 0 instead of dividing by zero; for example, 150 of 600 gives 25.0.
        return total != 0 ? ((float) position / total) * 100.0f : 0.0f;
    }

    public static String getPercentText(Context context, int position, int total) {
        // A position beyond the total shows the note title string instead of a percentage.
        return position <= total ? String.format(context.getString(R.string.mor_text_pos_percent_format), Float.valueOf(calculatePercent(position, total))) : context.getString(R.string.mor_note_title);
    }

    public static String formatDate(BaseActivity baseActivity, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(baseActivity.getString(R.string.mor_date_format), Constants.locale);
        // A null date formats the current time.
        if (date == null) {
            date = new Date();
        }
        return simpleDateFormat.format(date);
    }
}
