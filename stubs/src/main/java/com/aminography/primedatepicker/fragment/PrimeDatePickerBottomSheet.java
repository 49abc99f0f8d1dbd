// Stands in for PrimeDatePicker's bottom sheet: a dialog with a DatePicker and a confirm button that
// reports the chosen day.
package com.aminography.primedatepicker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import androidx.fragment.app.DialogFragment;
import com.aminography.primecalendar.PrimeCalendar;
import com.aminography.primecalendar.civil.CivilCalendar;
import com.aminography.primedatepicker.PickType;
import java.util.Calendar;
import java.util.List;

public class PrimeDatePickerBottomSheet extends DialogFragment {

    public interface OnDayPickedListener {
        void onSingleDayPicked(PrimeCalendar singleDay);

        void onMultipleDaysPicked(List<PrimeCalendar> multipleDays);

        void onRangeDaysPicked(PrimeCalendar startDay, PrimeCalendar endDay);
    }

    private OnDayPickedListener listener;

    /**
     * pickType is ignored and the sheet always picks one day; the library's sheet honours range
     * and multiple pick types.
     */
    public static PrimeDatePickerBottomSheet newInstance(PrimeCalendar currentDateCalendar, PrimeCalendar minPossibleDate,
                                                         PrimeCalendar maxPossibleDate, PickType pickType) {
        Bundle args = new Bundle();
        args.putLong("current", currentDateCalendar.getTime().getTime());
        if (minPossibleDate != null) args.putLong("min", minPossibleDate.getTime().getTime());
        if (maxPossibleDate != null) args.putLong("max", maxPossibleDate.getTime().getTime());
        PrimeDatePickerBottomSheet sheet = new PrimeDatePickerBottomSheet();
        sheet.setArguments(args);
        return sheet;
    }

    public void setOnDateSetListener(OnDayPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        DatePicker picker = new DatePicker(requireContext());
        if (args.containsKey("min")) picker.setMinDate(args.getLong("min"));
        if (args.containsKey("max")) picker.setMaxDate(args.getLong("max"));
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(args.getLong("current"));
        picker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        Button confirm = new Button(requireContext());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            // Always reports through onSingleDayPicked, never the multiple or range callbacks that
            // the library's sheet uses for those pick types.
            CivilCalendar day = new CivilCalendar();
            day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            if (listener != null) listener.onSingleDayPicked(day);
            dismiss();
        });
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(picker);
        layout.addView(confirm);
        return layout;
    }
}
