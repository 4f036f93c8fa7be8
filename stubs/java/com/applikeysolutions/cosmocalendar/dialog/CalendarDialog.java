// Stand-in for the cosmocalendar library's CalendarDialog, written from this app's callers. The
// real library is not served by any registry here. The user picks the first day in the first
// DatePicker and the last day in the second, then presses "Aceptar": the listener gets every day
// from the first to the last, both included, in order (the two are swapped if given backwards),
// and the dialog closes. Selection type and orientation are ignored: it always picks a range.
package com.applikeysolutions.cosmocalendar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.model.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarDialog extends Dialog {

    private final OnDaysSelectionListener listener;
    private DatePicker firstDayPicker;
    private DatePicker lastDayPicker;

    public CalendarDialog(Context context, OnDaysSelectionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView firstLabel = new TextView(context);
        firstLabel.setText("Primer día");
        content.addView(firstLabel);
        firstDayPicker = new DatePicker(context);
        content.addView(firstDayPicker);

        TextView lastLabel = new TextView(context);
        lastLabel.setText("Último día");
        content.addView(lastLabel);
        lastDayPicker = new DatePicker(context);
        content.addView(lastDayPicker);

        Button confirm = new Button(context);
        confirm.setText("Aceptar");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        content.addView(confirm);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);
    }

    private void confirmSelection() {
        Calendar first = dayOf(firstDayPicker);
        Calendar last = dayOf(lastDayPicker);
        if (last.before(first)) {
            Calendar swap = first;
            first = last;
            last = swap;
        }

        List<Day> days = new ArrayList<>();
        Calendar day = (Calendar) first.clone();
        while (!day.after(last)) {
            days.add(new Day(day));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        dismiss();
        listener.onDaysSelected(days);
    }

    private static Calendar dayOf(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar;
    }

    public void setSelectionType(int selectionType) {
    }

    public void setCalendarOrientation(int calendarOrientation) {
    }
}
