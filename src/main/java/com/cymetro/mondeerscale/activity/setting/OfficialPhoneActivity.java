/*
 * Shows the official hotline numbers as an expandable list: regions are groups, their phone
 * entries are children, and a side bar of initial letters jumps to a region. The constructor reads
 * two string arrays. setupViews then parses them into the regions list and the phonesByRegion map,
 * sorts the regions, builds the side-bar letters and sets the adapter. The adapter reads both
 * fields directly, so they must be filled before setAdapter. Regions without phone entries show as
 * groups with no arrow and no children.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.PhoneRegion;
import com.cymetro.mondeerscale.util.NameUtils;
import com.cymetro.mondeerscale.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 官方热线
 */
public class OfficialPhoneActivity extends BaseActivity {

    private ExpandableListView phoneList;
    private SideBar sideBar;

    /**
     * Group rows, sorted by initial in setupViews; every group index in the adapter indexes this
     * list.
     */
    private List<PhoneRegion> regions;
    /**
     * Maps a region name to its phone entries; only Brazil, Indonesia, Malaysia and Russia ever
     * get a key.
     */
    private Map<String, List<PhoneRegion>> phonesByRegion;

    private String[] regionEntries;
    private String[] phoneEntries;

    public OfficialPhoneActivity() {
        // Read through the application's resources because the activity has no context attached
        // while its constructor runs.
        regionEntries = App.getInstance().getResources().getStringArray(R.array.tcl_phone_parent);
        phoneEntries = App.getInstance().getResources().getStringArray(R.array.tcl_phone_son);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_official_phone);
        setTitle(getResources().getString(R.string.official_phone));
        setupViews();
    }

    private void setupViews() {
        phoneList = (ExpandableListView) findViewById(R.id.list_phone);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        final TextView mDialogText = (TextView) findViewById(R.id.tv_model);
        phonesByRegion = new HashMap<String, List<PhoneRegion>>();
        regions = new ArrayList<PhoneRegion>();
        for (int i = 0; i < regionEntries.length; i++) {
            // Each entry has the form name:phone; an entry with no colon makes regionStr[1] throw.
            String[] regionStr = regionEntries[i].split(":");
            PhoneRegion region = new PhoneRegion(regionStr[0], regionStr[1]);
            regions.add(region);
        }

        List<PhoneRegion> brasil = new ArrayList<PhoneRegion>();
        List<PhoneRegion> indonesia = new ArrayList<PhoneRegion>();
        List<PhoneRegion> malaysia = new ArrayList<PhoneRegion>();
        List<PhoneRegion> russia = new ArrayList<PhoneRegion>();

        for (int i = 0; i < phoneEntries.length; i++) {
            String str = phoneEntries[i];
            // Entries look like Region;name:phone or Region;phone. For Russia;A:B the key is
            // Russia, with name A and phone B; for Russia;B the name is empty. Entries for any
            // other region are parsed and dropped.
            String[] arr = str.split(";");
            PhoneRegion region;
            String[] nameAndPhone = arr[1].split(":");
            if (nameAndPhone.length == 1) {
                region = new PhoneRegion("", nameAndPhone[0]);
            } else {
                region = new PhoneRegion(nameAndPhone[0], nameAndPhone[1]);
            }

            if (arr[0].equals("Brazil")) {
                brasil.add(region);
                // Putting the same list again on each match only replaces the value with itself;
                // the list keeps growing in place.
                phonesByRegion.put(arr[0], brasil);
            }
            if (arr[0].equals("Indonesia")) {
                indonesia.add(region);
                phonesByRegion.put(arr[0], indonesia);
            }
            if (arr[0].equals("Malaysia")) {
                malaysia.add(region);
                phonesByRegion.put(arr[0], malaysia);
            }
            if (arr[0].equals("Russia")) {
                russia.add(region);
                phonesByRegion.put(arr[0], russia);
            }
        }

        // Regions with an ASCII initial sort before the rest, then by initial; Collections.sort is
        // stable, so regions sharing an initial keep their array order.
        Collections.sort(regions, new PhoneRegionComparator());
        sideBar.setTextView(mDialogText);
        // Each new initial is appended as a comma plus the letter, and ☆ is added last, so the
        // split keeps a leading empty element: initials B, I, M, R give ["", B, I, M, R, ☆].
        String tempLetters = "";
        for (int i = 0; i < regions.size(); i++) {
            String name = regions.get(i).getName();
            String firstLetter = NameUtils.getInitial(name);
            if (NameUtils.isAsciiLetter(firstLetter) && !tempLetters.contains(firstLetter)) {
                tempLetters += ("," + firstLetter);
            }
        }
        tempLetters += ("," + "☆");
        String[] letters = tempLetters.split(",");
        sideBar.setLetterArray(letters);

        PhoneListAdapter adapter = new PhoneListAdapter();
        phoneList.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // # is ignored; any other letter goes by its first char to the first group with
                // that initial, and -1 leaves the selection alone.
                if (s.equals("#")) {
                    return;
                }
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    phoneList.setSelection(position);
                }
            }
        });
    }

    /**
     * A raw Comparator, so compare casts both arguments to PhoneRegion; any other type throws
     * ClassCastException.
     */
    public class PhoneRegionComparator implements Comparator {
        public int comparePhoneRegions(PhoneRegion pReg, PhoneRegion pReg2) {
            String firstLetter = NameUtils.getInitial(pReg.getName());
            String firstLetter2 = NameUtils.getInitial(pReg2.getName());
            boolean isAscii = NameUtils.isAsciiLetter(firstLetter);
            if (isAscii && !NameUtils.isAsciiLetter(firstLetter2)) {
                return -1;
            }
            if (!isAscii && NameUtils.isAsciiLetter(firstLetter2)) {
                return 1;
            }
            return firstLetter.compareTo(firstLetter2);
        }


        @Override
        public int compare(Object o, Object o2) {
            PhoneRegion phoneRegion = (PhoneRegion) o;
            PhoneRegion phoneRegion1 = (PhoneRegion) o2;
            return comparePhoneRegions(phoneRegion, phoneRegion1);
        }
    }

    class PhoneListAdapter extends BaseExpandableListAdapter {
        /**
         * Scans groups in order and returns the first whose initial equals the section char, after
         * uppercasing it and mapping non-ASCII initials to ☆. Because regions are sorted by
         * initial, that group is the start of the section.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getGroupCount(); i++) {
                String letter = NameUtils.getInitial(regions.get(i).getName());
                int firstLetter = (!NameUtils.isAsciiLetter(letter) ? "☆" : letter).toUpperCase().charAt(0);
                if (firstLetter == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the char code of the first character; an empty string throws.
         */
        public int letterOf(String str) {
            return str.charAt(0);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String regionName = regions.get(groupPosition).getName();
            // Has no null check; the list only asks for children of groups whose getChildrenCount
            // is above zero.
            return phonesByRegion.get(regionName).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            String regionName = regions.get(groupPosition).getName();
            PhoneViewHolder holder;
            // Rows are reused through the view tag; child and group rows inflate the same layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        OfficialPhoneActivity.this).inflate(R.layout.item_tcl_phone, parent, false);
                holder = new PhoneViewHolder();
                holder.divider = convertView.findViewById(R.id.view_to_padding);
                holder.selector = (ImageView) convertView.findViewById(R.id.iv_selector);
                holder.regionName = (TextView) convertView.findViewById(R.id.tv_region_name);
                holder.phoneNumber = (TextView) convertView.findViewById(R.id.tv_phone_num);
                convertView.setTag(holder);
            } else {
                holder = (PhoneViewHolder) convertView.getTag();
            }

            // Children hide the arrow and show the divider; group rows do the opposite below.
            holder.selector.setVisibility(View.INVISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            PhoneRegion region = phonesByRegion.get(regionName).get(childPosition);
            holder.regionName.setText(region.getName());
            holder.phoneNumber.setText(region.getPhone());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String phoneRegion = regions.get(groupPosition).getName();
            if (phoneRegion != null && phonesByRegion.get(phoneRegion) != null) {
                return phonesByRegion.get(phoneRegion).size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return regions.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return regions == null ? 0 : regions.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            PhoneViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        OfficialPhoneActivity.this).inflate(R.layout.item_tcl_phone, parent, false);
                holder = new PhoneViewHolder();
                holder.selector = (ImageView) convertView.findViewById(R.id.iv_selector);
                holder.divider = convertView.findViewById(R.id.view_to_padding);
                holder.letter = (TextView) convertView.findViewById(R.id.tv_first_letter);
                holder.regionName = (TextView) convertView.findViewById(R.id.tv_region_name);
                holder.phoneNumber = (TextView) convertView.findViewById(R.id.tv_phone_num);
                convertView.setTag(holder);
            } else {
                holder = (PhoneViewHolder) convertView.getTag();
            }

            holder.divider.setVisibility(View.GONE);

            // The arrow shows only for regions with phone entries, and its image follows the
            // expanded state.
            if (getChildrenCount(groupPosition) > 0) {
                holder.selector.setVisibility(View.VISIBLE);
            } else {
                holder.selector.setVisibility(View.INVISIBLE);
            }
            holder.selector.setSelected(isExpanded);
            if (isExpanded) {
                holder.selector.setImageResource(R.drawable.tcl_arrow_bottom);
            } else {
                holder.selector.setImageResource(R.drawable.tcl_arrow_right);
            }
            PhoneRegion region = regions.get(groupPosition);
            final String first = NameUtils.getInitial(region.getName());
            String c = !NameUtils.isAsciiLetter(first) ? "☆" : first;
            // The letter header shows only on the first group of its section: for groups Brazil
            // and Bulgaria, both map to B, and only group 0 shows it.
            if (groupPosition == getPositionForSection(letterOf(c))) {
                holder.letter.setVisibility(View.VISIBLE);
                holder.letter.setText(c);
            } else {
                holder.letter.setVisibility(View.GONE);
            }
            holder.regionName.setText(region.getName());
            holder.phoneNumber.setText(region.getPhone());
            return convertView;
        }

        /**
         * letter is only looked up and set for group rows; child rows leave it null.
         */
        class PhoneViewHolder {
            ImageView selector;
            View divider;
            TextView regionName;
            TextView phoneNumber;
            TextView letter;
        }
    }
}
