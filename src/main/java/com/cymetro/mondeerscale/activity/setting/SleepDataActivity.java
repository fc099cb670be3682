/*
 * Lists every sleep record from the sleep data table, one summary line per row. Records are read
 * once in onCreate, and if the query returns null no adapter is set, so the list stays empty.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.SleepData;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;

import java.util.List;

public class SleepDataActivity extends Activity {

    private ListView sleepList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleep_data);

        sleepList = (ListView) findViewById(R.id.list);

        List<SleepData> sleepDatas = SourceSleepDataTable.queryAll();
        if (sleepDatas != null) {
            SleepAdapter adapter = new SleepAdapter(sleepDatas);
            sleepList.setAdapter(adapter);
        }
    }

    class SleepAdapter extends BaseAdapter {

        /**
         * Holds the query result by reference; count, items and rows all read from this one list.
         */
        List<SleepData> records;

        public SleepAdapter(List<SleepData> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int location) {
            return records.get(location);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, because no record id is used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A holder is inflated and tagged only for new rows. Recycled rows reuse the holder
            // stored in their tag, which saves a findViewById on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(SleepDataActivity.this).inflate(R.layout.item_sleep_data, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SleepData record = records.get(position);
            // A null entry leaves the row's existing text in place.
            if (record != null) {
                holder.text.setText(record.getSummary());
            }
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }
    }
}
