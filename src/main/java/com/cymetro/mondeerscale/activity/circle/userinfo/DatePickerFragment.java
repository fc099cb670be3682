/*
 * Shows a three-column year, month and day picker that slides up over the host window and reports
 * the chosen date to the host activity. show stores the year-range mode in a static field and adds
 * the fragment with the starting date in its arguments. onCreateView builds the year, month and
 * day lists from that mode and date, then attaches listeners that rebuild the day list and the
 * result string on each pick. OK passes that string to the activity if it implements
 * OnDateSelectedListener; cancel, OK and a tap on the root view all pop the back-stack entry that
 * show created.
 */
package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.view.NumberPickerView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class DatePickerFragment extends Fragment implements View.OnClickListener {

	private NumberPickerView yearPicker;
	private NumberPickerView monthPicker;
	private NumberPickerView dayPicker;
	
	
	private Button cancelButton;
	private Button okButton;
	private ProgressBar progressBar;
	private View pickerLayout;
	private int defaultHeight = 600;

	
	/**
	 * Static, so every instance shares it: show sets it before the fragment exists and
	 * onCreateView reads it.
	 */
	private static int yearRangeMode = 1;

    String selectedYear;

    String selectedMonth;
    String selectedDay;
    String pendingDate = "";
    /**
     * Handed to the listener on OK: year-month-day, a fixed literal marker, then the current year
     * minus the selected year. It is rebuilt after every pick.
     */
    String result;

    private ArrayList<String> yearList = new ArrayList<String>();
    private ArrayList<String> monthList = new ArrayList<String>();
    private ArrayList<String> dayList = new ArrayList<String>();
    Calendar calendar;
	
	/**
	 * Pops the entry that show added under "DateFragment", inclusive, which removes this fragment
	 * with its exit animation.
	 */
	private void dismiss() {
		getFragmentManager().popBackStack("DateFragment",
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public static void show(Activity host, String initialDate,
			int yearMode) {
		yearRangeMode = yearMode;
		// Gives the decor view a known id so the transaction can use it as the container, laying
		// the picker over the whole window.
		host.getWindow().getDecorView().setId(R.id.decor_view);
		Bundle args = new Bundle();
		args.putString("initialDatedaet", initialDate);
		host.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.animator.add_from_the_bottom_up,
						R.animator.add_from_top_to_bottom,
						R.animator.add_from_the_bottom_up,
						R.animator.add_from_top_to_bottom)
				.add(R.id.decor_view,
						Fragment.instantiate(host,
								DatePickerFragment.class.getName(), args))
				.addToBackStack("DateFragment").commit();
	}

	public interface OnDateSelectedListener {
		void onDateSelected(String date);
	}

	private void notifySelected(String date) {
		// Nothing is reported when the host activity does not implement the listener or when no
		// result exists.
		if (getActivity() instanceof OnDateSelectedListener && date != null) {
			((OnDateSelectedListener) getActivity()).onDateSelected(date);
			dismiss();
		}
	}
	private void setupPickerListeners() {
		yearPicker.setOnSelectListener(new NumberPickerView.OnSelectListener(){
			@Override
			public void onSelect(String value) {
				selectedYear = value;
				dayList = new ArrayList<String>();
				// The day list is rebuilt because February's length depends on the year.
				for (int i = 1; i < getDaysInMonth(Integer
						.parseInt(selectedYear), Integer.parseInt(selectedMonth)) + 1; i++) {
					dayList.add(formatTwoDigits(i));
				}
				Log.d("debug", "nianday=" + selectedDay);
				// A day missing from the new list is clamped to its last entry: "29" in February
				// of a non-leap year becomes "28".
				if (dayList
						.indexOf(selectedDay) == -1) {

					selectedDay = dayList.get(dayList
							.size() - 1);
				}
				dayPicker.setDataWithSelection(dayList, dayList
						.indexOf(selectedDay));

				result = selectedYear + "-" + selectedMonth
						+ "-" + selectedDay+"dafecdf"+(calendar.get(Calendar.YEAR)-Integer.parseInt(selectedYear));
			}
			
		});
		
		monthPicker.setOnSelectListener(new NumberPickerView.OnSelectListener(){

			@Override
			public void onSelect(String value) {
			    selectedMonth = value;

				dayList = new ArrayList<String>();
				for (int i = 1; i < getDaysInMonth(Integer
						.parseInt(selectedYear), Integer.parseInt(selectedMonth)) + 1; i++) {
					dayList.add(formatTwoDigits(i));
				}

				Log.d("debug", "yueday=" + selectedDay);
				if (dayList.indexOf(selectedDay) == -1) {

					selectedDay = dayList.get(dayList
							.size() - 1);
				}
				dayPicker.setDataWithSelection(dayList, dayList
						.indexOf(selectedDay));

				result = selectedYear + "-" + selectedMonth
						+ "-" + selectedDay+"dafecdf"+(calendar.get(Calendar.YEAR)-Integer.parseInt(selectedYear));
			
			}
		});
		
		dayPicker.setOnSelectListener(new NumberPickerView.OnSelectListener(){

			@Override
			public void onSelect(String value) {

				Log.d("debug", "day="+selectedDay);
				selectedDay = value;

				result = selectedYear + "-" + selectedMonth
						+ "-" + selectedDay+"dafecdf"+(calendar.get(Calendar.YEAR)-Integer.parseInt(selectedYear));
			}
			
		});
	}

	/**
	 * February has 29 days when the year is divisible by 4 but not by 100, or divisible by 400:
	 * year 400 gives 29 and year 300 gives 28. Months 4, 6, 9 and 11 give 30; any other value
	 * gives 31.
	 */
	int getDaysInMonth(int year, int month) {
		if (2 == month) {
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
				return 29;
			} else {
				return 28;
			}
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			return 30;
		} else {
			return 31;
		}
	}

	/**
	 * Pads single digits with a zero, so 5 gives "05"; years pass through unchanged.
	 */
	String formatTwoDigits(int val) {
		if (val < 10) {
			return "0" + val;
		} else {
			return "" + val;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Fragment:" + requestCode + ";" + resultCode + ";"
				+ data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
		}
		}
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.root_view:
			dismiss();
			break;
		case R.id.canel:
			dismiss();
			break;
		case R.id.ok:
			notifySelected(result);
			dismiss();
			break;
		default:
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String yearSplit[] = new String[] {};
		if (getArguments() != null
				&& getArguments().getString("initialDatedaet") != null) {
			 yearSplit = getArguments()
					.getString("initialDatedaet").split("-");
		}

		calendar = Calendar.getInstance();
        // Mode 0 lists the year before the current one through ten years ahead, twelve entries in
        // all; other modes list 1920 up to the year before the current one.
        if (yearRangeMode == 0) {
            for (int i = calendar.get(Calendar.YEAR) - 1; i < calendar
                    .get(Calendar.YEAR) + 11; i++) {
                yearList.add(formatTwoDigits(i));
            }
        } else {
            for (int i = 1920; i < calendar.get(Calendar.YEAR); i++) {
                yearList.add(formatTwoDigits(i));
            }
        }

		Log.d("debug", "calendar.YEAR=" + Calendar.YEAR);
		 // Default month, used to size the default day list: month 6 has 30 days, so index 15
		 // gives the default day "16".
		 selectedMonth = "6";

		for (int i = 1; i < 12 + 1; i++) {
		    monthList.add(formatTwoDigits(i));
		}
		// Middle of the year list; in mode 0 the twelve entries give index 6, five years after the
		// current year.
		selectedYear = yearList.get(yearList.size()/2);
		for (int i = 1; i < getDaysInMonth(Integer
				.parseInt(selectedYear), Integer.parseInt(selectedMonth)) + 1; i++) {
			dayList.add(formatTwoDigits(i));
		}
		
		selectedDay = dayList.get(dayList.size()/2);

		View view = inflater.inflate(R.layout.fragment_date, container, false);
		cancelButton = (Button) view.findViewById(R.id.canel);
		cancelButton.setOnClickListener(this);
		okButton = (Button) view.findViewById(R.id.ok);
		okButton.setOnClickListener(this);

		yearPicker = (NumberPickerView) view
				.findViewById(R.id.NumberPickerView1);
		dayPicker = (NumberPickerView) view
				.findViewById(R.id.NumberPickerView3);
		monthPicker = (NumberPickerView) view
				.findViewById(R.id.NumberPickerView2);
		// The initial date is used only when it has three hyphen-separated parts that all parse as
		// integers; otherwise plain setData is used. Selections are found by exact text match
		// against the zero-padded lists.
		if (yearSplit.length == 3) {
			try{
				 Integer.parseInt(yearSplit[1]);
	        	 Integer.parseInt(yearSplit[0]);
	        	 Integer.parseInt(yearSplit[2]);
	        	 dayList = new ArrayList<String>();
					for (int i = 1; i < getDaysInMonth(Integer
							.parseInt(yearSplit[0]), Integer.parseInt(yearSplit[1])) + 1; i++) {
						dayList.add(formatTwoDigits(i));
					}
					yearPicker.setDataWithSelection(yearList, yearList
							.indexOf(yearSplit[0])) ;
					monthPicker.setDataWithSelection(monthList, monthList.indexOf(yearSplit[1]));
					dayPicker.setDataWithSelection(dayList, dayList.indexOf(yearSplit[2]));
					selectedYear = yearSplit[0];

					selectedMonth = yearSplit[1];
					selectedDay = yearSplit[2];
	         }catch(Exception e){
				yearPicker.setData(yearList);
				monthPicker.setData(monthList);
				dayPicker.setData(dayList);
	         }
		}else{
			yearPicker.setData(yearList);
	 		monthPicker.setData(monthList);
	 		dayPicker.setData(dayList);
		}
		// For example, picking a year 30 years before the current one makes the result end in the
		// marker followed by 30.
		result = selectedYear + "-" + selectedMonth+ "-"
				+ selectedDay+"dafecdf"+(calendar.get(Calendar.YEAR)-Integer.parseInt(selectedYear));

		view.findViewById(R.id.root_view).setOnClickListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		pickerLayout = view.findViewById(R.id.date_linearlayout);
		// Slides the panel up 200 pixels into place over half a second.
		ObjectAnimator
				.ofFloat(pickerLayout, "translationY",
						200.0F, 0.0F)
				.setDuration(500).start();
		pickerLayout.getLayoutParams().height = getResources()
				.getDisplayMetrics().heightPixels / 2;
		// Attached only after the lists and selected fields are filled, since each callback reads
		// them.
		setupPickerListeners();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Slides the panel down by its own height as the view goes away.
		ObjectAnimator
				.ofFloat(pickerLayout, "translationY", 0,
						pickerLayout.getHeight())
				.setDuration(500).start();

	}

}
