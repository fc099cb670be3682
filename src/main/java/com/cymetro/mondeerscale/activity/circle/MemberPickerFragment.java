/*
 * A bottom panel over the host activity that lists circles or friends in a grid and lets the user
 * toggle each one's selection. show() stores the list and mode in static fields, then adds the
 * fragment to the window's decor view under a named back-stack entry; onCreateView reads those
 * statics, so show() must run first. Taps flip isSelected on the objects in the caller's own list.
 * The confirm button hands that list to the host through OnMembersPickedListener, while tapping
 * the background closes the panel without delivering.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.adapter.MemberAdapter;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.model.UserInfo;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MemberPickerFragment extends Fragment implements View.OnClickListener{

	private boolean cropEnabled=false;
	private ProgressBar progressBar;
	/**
	 * Static and set by show(); it ends up holding the caller's own list, so selection changes
	 * made here are visible to the caller.
	 */
	private static ArrayList<Object> selectedItems;
	private int height= 200;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void show(Activity activity,boolean crop,ArrayList items,int panelHeight,int circleAndFriend){
		// mode 1 titles the panel as circles; any other value titles it as friends.
		mode=circleAndFriend;
		selectedItems=new ArrayList<Object>();
		selectedItems=items;
		// add fragment
		View root = activity.getWindow().getDecorView();
		// Gives the decor view an id so the transaction below can add the panel as its child,
		// covering the whole window.
		root.setId(R.id.decor_view);
		Bundle args = new Bundle();
		args.putBoolean("needCrop", crop);
		// The key "heith" must match the one onCreateView reads back.
		args.putInt("heith", panelHeight);
		// The back-stack name "GetImgFragment" is what dismiss() pops to remove the panel.
		activity.getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom, R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom)
				.add(R.id.decor_view,	Fragment.instantiate(activity, MemberPickerFragment.class.getName(), args))
				.addToBackStack("GetImgFragment")
				.commit();
	}
	
	private View container;
	private TextView titleText;
	private Button addButton;
	private GridView gridView;
	static MemberAdapter adapter;
	private RelativeLayout rootLayout;
	static int mode = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View rv = inflater.inflate(R.layout.fragment_get_member, parent, false);
		titleText = (TextView) rv.findViewById(R.id.circle_or_friend);
		if(mode==1){
			titleText.setText(R.string.my_circle);
		}else{
			titleText.setText(R.string.my_friend);
		}
		
		rootLayout=(RelativeLayout)rv.findViewById(R.id.root_view);
		rootLayout.setOnClickListener(this);
		
		addButton = (Button) rv.findViewById(R.id.add_member_ok);
		addButton.setOnClickListener(this);
		
		
		gridView=(GridView)rv.findViewById(R.id.gridview);
		adapter = new MemberAdapter(inflater,selectedItems);
		gridView.setAdapter(adapter);
		
		progressBar = (ProgressBar) rv.findViewById(R.id.progress);
		container=rv.findViewById(R.id.gridview_linearlayout);
		height=getArguments().getInt("heith");
		if (getArguments() != null) { cropEnabled=getArguments().getBoolean("needCrop"); }
		// Slides the panel up from 200 px below its place over 500 ms.
		ObjectAnimator anim = ObjectAnimator.ofFloat(container, "translationY",new float[] { 200, 0 });
		anim.setDuration(500).start();
		ViewGroup.LayoutParams lp= container.getLayoutParams();
		// The panel height is the panelHeight value passed to show().
		lp.height= height;
		container.setLayoutParams(lp);
		bindItemClicks();
		return rv;
	}
	
	private void deliverResult(ArrayList<Object> membersSelected){
		// Does nothing when the host activity does not implement OnMembersPickedListener or the
		// list is null.
		if (getActivity() instanceof OnMembersPickedListener && membersSelected!=null) {
			((OnMembersPickedListener) getActivity()).onMembersPicked(membersSelected);
			dismiss();
		}
	}
	
	public interface OnMembersPickedListener {
		public void onMembersPicked(ArrayList<Object> membersSelected);
	}
	

	
	private void bindItemClicks(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adv, View view, int i,
					long l) {
				Object o=selectedItems.get(i);
					
				// Removing the item and re-adding it at index i keeps its grid position while its
				// selected flag is flipped.
				selectedItems.remove(o);
				// toggle the selection state and put the item back at its position
				if(o instanceof CircleInfo){
					CircleInfo tmp=(CircleInfo)o;
					if(tmp.isSelected())
						tmp.setSelected(false);
					else
						tmp.setSelected(true);
				    selectedItems.add(i, tmp);
				}else if (o instanceof UserInfo) {
					UserInfo tmp=(UserInfo)o;
					if(tmp.isSelected())
						tmp.setSelected(false);
					else
						tmp.setSelected(true);
				selectedItems.add(i, tmp);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Slides the panel down by its own height as its view is torn down.
		ObjectAnimator anim = ObjectAnimator.ofFloat(container,"translationY", new float[] { 0, container.getHeight() });
		anim.setDuration(500).start();
	};
	
	private void dismiss() {
		// POP_BACK_STACK_INCLUSIVE pops the named entry itself as well, which removes this panel.
		getFragmentManager().popBackStack("GetImgFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
	public void onClick(View arg0) {
		switch(arg0.getId()){
			// A tap on the background closes the panel without delivering the selection.
			case R.id.root_view:
				dismiss();
			break;
			case R.id.add_member_ok:
				deliverResult(selectedItems);
				dismiss();
			break;
		}
	}
}
