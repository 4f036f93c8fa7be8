// Stand-in for the cosmocalendar library's days-selection listener, written from this app's
// callers. The real library is not served by any registry here.
package com.applikeysolutions.cosmocalendar.dialog;

import com.applikeysolutions.cosmocalendar.model.Day;

import java.util.List;

public interface OnDaysSelectionListener {

    void onDaysSelected(List<Day> selectedDays);
}
