/*
 * Keeps a month label button in step with a scrolling RecyclerView. On each scroll it derives a
 * month from a visible item position, stores it, and writes the formatted month into the button;
 * once scrolling stops, it announces that label for accessibility.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class MonthScrollListener
    extends RecyclerView.OnScrollListener
{
    public final com.google.android.material.datepicker.c calendar;
    public final com.google.android.material.datepicker.g constraints;
    public final MaterialButton toggleButton;

    public MonthScrollListener(com.google.android.material.datepicker.c calendar,
            com.google.android.material.datepicker.g constraints, MaterialButton toggleButton)
    {
        super();
        this.calendar = calendar;
        this.constraints = constraints;
        this.toggleButton = toggleButton;
    }

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state)
    {
        // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the announcement is made once per settled
        // scroll rather than on every frame.
        if (state != 0)
            { return; }

        recyclerView.announceForAccessibility(this.toggleButton.getText());
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        final com.google.android.material.datepicker.a datePickerModel = this.constraints.a;
        final com.google.android.material.datepicker.c calendar = this.calendar;

        final int firstVisible;
        // Positions come from the layout manager of calendar.k, which must be a
        // LinearLayoutManager. Scrolling back (dx < 0) picks the first visible item, and any other
        // dx, including 0, picks the last.
        if (dx < 0)
        {
            firstVisible = ((LinearLayoutManager)calendar.k.getLayoutManager()).findFirstVisibleItemPosition();
        }
        else
        {
            firstVisible = ((LinearLayoutManager)calendar.k.getLayoutManager()).findLastVisibleItemPosition();
        }

        final Calendar firstCal = DatePickerUtils.copyOf(datePickerModel.a.calendar);
        // The position counts months from the base calendar, so position 3 means three months
        // after it.
        firstCal.add(Calendar.MONTH, firstVisible);
        calendar.g = new MonthValue(firstCal);

        final Calendar calendar2 = DatePickerUtils.copyOf(datePickerModel.a.calendar);
        calendar2.add(Calendar.MONTH, firstVisible);
        // The label uses the first day of that month, formatted with the yMMMM pattern in the
        // default locale.
        calendar2.set(Calendar.DAY_OF_MONTH, 1);

        {
            final Calendar c = DatePickerUtils.copyOf(calendar2);

            final int monthOfYear = c.get(Calendar.MONTH);
            final int year = c.get(Calendar.YEAR);
            final int daysInWeek = c.getMaximum(Calendar.DAY_OF_WEEK);
            final int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            final long timeInMillis = c.getTimeInMillis();
        }
        final long timeInMillis2 = calendar2.getTimeInMillis();

        final String format2 = DatePickerUtils.getDateFormat("yMMMM", Locale.getDefault()).format(new Date(timeInMillis2));
        this.toggleButton.setText(format2);
    }
}
