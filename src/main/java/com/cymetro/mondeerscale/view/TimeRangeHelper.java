/*
 * Keeps the start and end hour and minute of a reminder time range. It opens picker dialogs that
 * check a choice, store it, write it into a TextView and ask the fragment to show its layout. The
 * start and end pickers refuse a choice that leaves start not before end, or less than spareTime
 * between them; they show a toast and return false. The duration picker moves the end later when
 * start plus the chosen duration passes it. A fixed list of eight duration labels maps a label
 * back to minutes.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.cymetro.common.task.StringUtils2;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.SpaceRemindFragment;
import com.cymetro.mondeerscale.activity.circle.userinfo.TimePickerDialogs;
import com.cymetro.mondeerscale.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeRangeHelper {
	private String  startText ="";
	private String  endText ="";
	private int  selectedDuration =0;
	private int	 startHour = 0;
	private int	 startMinute = 0;
	private int	 endHour = 0;
	private int	 endMinute = 0;
	private int maxValue = 60 * 4 + 10;
	private int minValue = 60 + 40;
	private int midValue = 60*3 + 20;
	private int step = 20;
	public boolean changed = false;
	private List<String> pendingList;
	
	private List<String> timeList;
	String[] longMonths = { "1", "3", "5", "7", "8", "10", "12" }; // 大月31天
	String[] shortMonths = { "4", "6", "9", "11" };
	final List<String> longMonthList = Arrays.asList(longMonths);
	final List<String> shortMonthList = Arrays.asList(shortMonths);
	private Context context;
	LayoutInflater inflater;
	/**
	 * Leaves context, listener and timeList null, so the pickers and getMinutesFor need the
	 * two-argument constructor.
	 */
	public TimeRangeHelper() {
	}

	public TimeRangeHelper(Context context,
			SpaceRemindFragment listener) {
		this.context = context;
		this.listener = listener;
		inflater = LayoutInflater.from(this.context);
		initLists();
	}
	
	/**
	 * Builds a fresh list on each call: labels from 15 minutes to 2 hours in 15 minute steps.
	 */
	public static ArrayList<String>  getTimeOptions(){
		return new ArrayList<String>(Arrays.asList(new String[]{
				App.getInstance().getString(R.string.wanka_261, 15), 
				App.getInstance().getString(R.string.wanka_261, 30),
				App.getInstance().getString(R.string.wanka_261, 45), 
				App.getInstance().getString(R.string.wanka_262, 1), 
				App.getInstance().getString(R.string.wanka_263, 1, 15), 
				App.getInstance().getString(R.string.wanka_263, 1, 30), 
				App.getInstance().getString(R.string.wanka_263, 1, 45), 
				App.getInstance().getString(R.string.wanka_262, 2), 
				}));
	}
	private void initLists() {
		pendingList = new ArrayList<>();
		timeList = getTimeOptions();
	}
	/**
	 * Minutes are (index + 1) × 15, so the sixth label gives 90. An unknown label gives 0, and
	 * because the loop never breaks, the last match wins if labels repeat.
	 */
	public int getMinutesFor(String string ){
		int min = 0;
		
		for (int i = 0 ; i< timeList.size(); i++){
			Log.e("timeRange", "string="+string +"     timeList.get(i)="+timeList.get(i));
			if(timeList.get(i).equals(string)){
				min =  (i+1) * 15;
			}
		}
		return min;
	}
	public void setSelectedDuration(int selectedDuration) {
		this.selectedDuration = selectedDuration;
	}

	private SpaceRemindFragment listener;
	/**
	 * startTime and spareTime are compared with the dialog's fourth callback value, so they must
	 * be in the same units.
	 */
	public void showEndTimePicker(FragmentActivity activity,
			final TextView endtext,final int startTime,String curEndTime, final int spareTime){
		
		TimePickerDialogs.showTimeDialog(activity, curEndTime,new TimePickerDialogs.OnTimeSelectedListener(){
			
				@Override
				public boolean onTimeSelected(String selectedTime, int hour, int min,int endTime) {
					// Equal times are refused as well; this branch falls through to return false.
					if(endTime<=startTime){
						ToastHelper.showToast(R.string.MyWheelViewDialog_jiesushijian);
					}else{
					   
					   // The end is stored only if the gap is at least spareTime: for example,
					   // start 600, spareTime 30 and end 620 is refused.
					   if(endTime-startTime>=spareTime){
						    endHour = hour;
						    endMinute = min;
							endtext.setText(selectedTime);
							listener.setSpaceLayoutVisible(true);
							return true;
					   }else{
						   ToastHelper.showToast(R.string.space_remind_timepanduan);
						   return false;
					   }
					}
					return false;
				}
				
			});
	}

	public void showDurationPicker(FragmentActivity activity,
			final TextView startView,final TextView endView) {
		TimePickerDialogs.showDurationDialog(activity,startView.getText().toString(), new TimePickerDialogs.OnDurationSelectedListener(){
			@Override
			public boolean onDurationSelected(String item, int num) {
				// The chosen label goes into the first view, whose text also seeded the dialog.
				startView.setText(item);
				// Start in minutes plus the chosen amount: 22:00 plus 90 gives 1410, which is
				// 23:30.
				int endTime = startHour * 60+startMinute + num;
				// The end only moves later here; an end already past the new value is kept. There
				// is no wrap past midnight: 23:00 plus 120 gives hour 25.
				if (endTime > endHour * 60 + endMinute) {
					endHour = endTime / 60;
					endMinute =  endTime %60;
					endView.setText(StringUtils2.toTwoDigits(endHour)+":"+StringUtils2.toTwoDigits(endMinute));
				}
				listener.setSpaceLayoutVisible(true);
				return true;
			}
		});
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public void showStartTimePicker(FragmentActivity activity,final TextView startView,final int endTime,String curStartTime, final int spareTime) {
		TimePickerDialogs.showTimeDialog(activity, curStartTime,new TimePickerDialogs.OnTimeSelectedListener(){

			@Override
			public boolean onTimeSelected(String selectedTime, int hour, int min,int totalTime) {
				Log.e("timePick", "endTime="+endTime+"totalTime="+totalTime+"   spareTime= "+spareTime);
				// Same check as the end picker: a start at or after endTime is refused, and so is
				// a gap smaller than spareTime.
				if(totalTime>=endTime){
					ToastHelper.showToast(R.string.MyWheelViewDialog_kaishishijian);
				}else{
					
					if(endTime-totalTime>=spareTime){
						 startHour = hour;
						 startMinute = min;
						 startView.setText(selectedTime);
						 listener.setSpaceLayoutVisible(true);
						 return true;
					}else{
						ToastHelper.showToast(R.string.space_remind_timepanduan);
						return false;
					}
					
				}
				return false;
			}
			
		});
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}
}
