/*
 * Shows a picker panel over the host window for either height or weight and reports the chosen
 * value to the host activity. showHeightPicker or showWeightPicker sets the static mode and adds
 * the fragment with range bounds and a starting value in its arguments. onCreateView fills the
 * lists from those bounds, selects the starting value if it matches an entry, and sets result. The
 * pick listeners keep result current. OK hands result and the mode to the activity if it
 * implements OnHeightOrWeightSelectedListener, and then the back-stack entry is popped.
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

/**
 * Reuses the date layout. Weight mode (1) shows an integer picker and a decimal picker; height
 * mode (0) shows only the first picker. The callback passes the mode: 0 height, 1 weight.
 */
@SuppressLint("NewApi")
public class HeightOrWeightPickerFragment extends Fragment implements
		View.OnClickListener {

    private NumberPickerView majorPicker;
    private NumberPickerView weightPicker;
    private NumberPickerView minorPicker;
	
	
	private Button cancelButton;
	private Button okButton;
	private ProgressBar progressBar;
	/**
	 * Defaults for the mode 0 range, replaced by the arguments when present; the list includes
	 * both ends.
	 */
	private int minWeight = 100;

	private int maxWeight = 250;

	String selectedMajor;
	String selectedMinor;
	/**
	 * Integer part in mode 1; selectedMajor holds the single value in mode 0.
	 */
	String selectedMajorPart;
    String result;
    
    private ArrayList<String> weightList = new ArrayList<String>();
    private ArrayList<String> majorList = new ArrayList<String>();
    private ArrayList<String> minorList = new ArrayList<String>();
    /**
     * Static, so the value set by showWeightPicker (1) or showHeightPicker (0) is read by the next
     * onCreateView and passed back in the callback.
     */
    private static int heightMode = 0;
    private View pickerLayout;

    /**
     * Defaults for the integer column of mode 1, replaced by the arguments when present.
     */
    private int minHeight = 30;
    
    private int maxHeight = 200;
    private String initialValue="";

	/**
	 * Pops the entry named in the show methods, inclusive, which removes this fragment.
	 */
	private void dismiss() {
        getFragmentManager().popBackStack("HeightOrWeightFragment",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Mode 1 expects value as "integer.decimal" text.
	 */
	public static void showWeightPicker(Activity host, int startValue, int endValue, String value) {
		heightMode =1;
		host.getWindow().getDecorView().setId(R.id.decor_view);
		Bundle args = new Bundle();
		Log.d("debug", "stratnumber"+startValue);
		args.putInt("stratnumber", startValue);
		// This key is read only by the decimal (weight) branch of onCreateView.
		args.putString("initvaluedd", value);
		args.putInt("endnumber", endValue);
		
		host.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.animator.add_from_the_bottom_up,
						R.animator.add_from_top_to_bottom,
						R.animator.add_from_the_bottom_up,
						R.animator.add_from_top_to_bottom)
				.add(R.id.decor_view,
						Fragment.instantiate(host, HeightOrWeightPickerFragment.class.getName(),
								args)).addToBackStack("HeightOrWeightFragment").commit();
	}

	/**
	 * Mode 0 preselects value only if its text equals a zero-padded list entry, for example "05"
	 * rather than "5".
	 */
	public static void showHeightPicker(Activity host, int startValue, int endValue, String value) {
        heightMode =0;
		host.getWindow().getDecorView().setId(R.id.decor_view);
		Bundle args = new Bundle();
		Log.d("debug", "stratnumber"+startValue);
		args.putInt("stratnumber", startValue);
		// This key is read only by the integer (height) branch of onCreateView.
		args.putString("initValueheight", value);
		args.putInt("endnumber", endValue);
		
		host.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.animator.add_from_the_bottom_up,
						R.animator.add_from_top_to_bottom,
						R.animator.add_from_the_bottom_up,
						R.animator.add_from_top_to_bottom)
				.add(R.id.decor_view,
						Fragment.instantiate(host, HeightOrWeightPickerFragment.class.getName(),
										args))
                .addToBackStack("HeightOrWeightFragment")
                .commit();
	}

	public interface OnHeightOrWeightSelectedListener {
		void onHeightOrWeightSelected(String value,int heightMode);
	}

	private void notifySelected(String value) {
		// Nothing is sent when the host activity lacks the listener or when result is null.
		if (getActivity() instanceof OnHeightOrWeightSelectedListener
				&& value != null) {
			((OnHeightOrWeightSelectedListener) getActivity())
					.onHeightOrWeightSelected(value,heightMode);
			dismiss();
		}
	}
	
    /**
     * In height mode the result is the single picker value. In weight mode it is "major.minor",
     * rebuilt whenever either part changes.
     */
    private void setupPickerListeners() {
        weightPicker.setOnSelectListener(new NumberPickerView.OnSelectListener(){

            @Override
            public void onSelect(String value) {
                selectedMajor = value;
                result = selectedMajor;
            }
        });
        majorPicker.setOnSelectListener(new NumberPickerView.OnSelectListener(){

            @Override
            public void onSelect(String value) {
                selectedMajorPart = value;
                result = selectedMajorPart + "." +selectedMinor;
            }
        });
        minorPicker.setOnSelectListener(new NumberPickerView.OnSelectListener(){

            @Override
            public void onSelect(String value) {
                selectedMinor = value;
                result = selectedMajorPart + "." +selectedMinor;
            }
        });
    }

	String formatTwoDigits(int val) {
		if (val < 10) {
			return "0" + val;
		} else {
			return "" + val;
		}
	}

    /**
     * Unpadded, unlike formatTwoDigits, so the integer column of mode 1 holds "7" rather than
     * "07"; the starting value's integer part is matched against this form.
     */
    String formatInteger(int val) {
        return val + "";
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

		View view = inflater.inflate(R.layout.fragment_date, container, false);
		view.findViewById(R.id.root_view).setOnClickListener(this);
		cancelButton = (Button) view.findViewById(R.id.canel);
		cancelButton.setOnClickListener(this);
		okButton = (Button) view.findViewById(R.id.ok);
		okButton.setOnClickListener(this);

        weightPicker = (NumberPickerView) view
                .findViewById(R.id.NumberPickerView1);
        majorPicker = (NumberPickerView) view
                .findViewById(R.id.NumberPickerView2);
        minorPicker = (NumberPickerView) view
                .findViewById(R.id.NumberPickerView3);
        
		if (heightMode==1){
		    weightPicker.setVisibility(View.GONE);
		    if (getArguments()!=null){
                minHeight = getArguments().getInt("stratnumber");
                maxHeight = getArguments().getInt("endnumber");
                // Concatenating with "" turns a missing value into the text "null", which has no
                // dot, so the plain setData branch below handles it.
                initialValue = "" + getArguments()
                        .getString("initvaluedd");
                Log.d("debug" , "initValue"+initialValue);
                Log.d("debug" , "tizhongEnd"+maxHeight);
            }
            // Inclusive range: bounds 40 and 150 give 111 entries.
            for (int i = minHeight; i < maxHeight + 1; i++) {
                majorList.add(formatInteger(i));
            }
            // The middle entry is the default: with 111 entries, index 55 gives "95".
            selectedMajorPart = majorList.get(majorList.size()/2);
            // Only the exact bounds 0 and 25 switch the decimal column to steps of 5 from 0 to 60,
            // thirteen entries; any other range gets the digits 0 to 9.
            if ((minHeight)==0&&(maxHeight)==25){
                for (int i = 0; i < 10*6 + 1; i+=5) {
                    minorList.add(i + "");
                }
            }else{
                
                for (int i = 0; i < 10; i++) {
                    minorList.add(i + "");
                }
            }
            // The default decimal is the middle entry: "5" for the ten digits, "30" for the
            // thirteen steps.
            selectedMinor = minorList.get(minorList.size()/2);
            
            
            if (initialValue!=null){
            	if (initialValue.indexOf(".") != -1){
                // Splits at the first dot, so "72.5" gives "72" and "5"; each half is then looked
                // up by exact text in its own list.
                String otherSplit[] = new String[] {
                		initialValue.substring(0,
                        		initialValue.indexOf(".")),// 整数
                		initialValue.substring(initialValue.indexOf(".") + 1,
                				initialValue.length()) };// 小数

                if (otherSplit.length == 2) {
                    majorPicker.setDataWithSelection(majorList, majorList
                            .indexOf(otherSplit[0])) ;
                    minorPicker.setDataWithSelection(minorList, minorList
                            .indexOf(otherSplit[1])) ;

                    selectedMajorPart = otherSplit[0];
                    selectedMinor = otherSplit[1];
                } else if (initialValue.split("/"+getString(R.string.wanka_256)).length == 2) {
                   majorPicker.setDataWithSelection(majorList, majorList.indexOf(initialValue
                            .split(getString(R.string.wanka_256))[0]));
                   minorPicker.setDataWithSelection(minorList, minorList.indexOf(initialValue
                            .split(getString(R.string.wanka_256))[1]));

                   selectedMajorPart = initialValue.split(getString(R.string.wanka_256))[0];
                   selectedMinor = initialValue.split(getString(R.string.wanka_256))[1];

                }else{
                	majorPicker.setData(majorList);
                	minorPicker.setData(minorList);
                }
            }else{
            	majorPicker.setData(majorList);
            	minorPicker.setData(minorList);
            }
            }else{
            	majorPicker.setData(majorList);
            	minorPicker.setData(minorList);
            }
            // The mode 1 result joins both parts with a dot, whether they came from the defaults
            // or from the starting value.
            result = selectedMajorPart +"."+ selectedMinor;
		}else{
			  minorPicker.setVisibility(View.GONE);
	            majorPicker.setVisibility(View.GONE);
            if (getArguments()!=null){
                // Mode 0 reads its bounds into minWeight and maxWeight.
                minWeight = getArguments().getInt("stratnumber");
                maxWeight = getArguments().getInt("endnumber");
                initialValue =getArguments()
                        .getString("initValueheight");
                Log.d("debug" , "initValue"+initialValue);
            }
            // Inclusive and zero-padded: bounds 30 and 200 give 171 entries, and the default at
            // index 85 is "115".
            for (int i = minWeight; i < maxWeight + 1; i++) {
                weightList.add(formatTwoDigits(i));
            }
            selectedMajor = weightList.get(weightList.size()/2);
            result = selectedMajor;

            // The starting value is used only if it parses as an integer. A null or non-numeric
            // value throws, and the catch shows the list with the default result left in place.
            try{
            	 Integer.parseInt(initialValue);
            	 weightPicker.setDataWithSelection(weightList, weightList
                         .indexOf(initialValue)) ;
            	 
            	 result = initialValue;
            }catch(Exception e){
            	weightPicker.setData(weightList);
            }
		}

		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		pickerLayout = view.findViewById(R.id.date_linearlayout);
		// The panel takes half the screen height, then slides 200 pixels up into place over half a
		// second.
		pickerLayout.getLayoutParams().height = getResources()
				.getDisplayMetrics().heightPixels / 2;

		ObjectAnimator
				.ofFloat(pickerLayout, "translationY",
						200.0F, 0.0F)
				.setDuration(500).start();
		// Attached only after the lists and defaults exist, since each callback rebuilds result
		// from the selected fields.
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
