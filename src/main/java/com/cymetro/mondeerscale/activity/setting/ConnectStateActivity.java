/*
 * Keeps an on-screen log of Bluetooth connection results. A MessageBroadcastReceiver registered in
 * onCreate for the success and failure actions passes messages to the handler. The handler appends
 * a timestamped line only when the state changes, then refreshes the list. connectState starts at
 * 0 and holds 1 after a success and 2 after a failure, so a repeat of the same result is not
 * logged again.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;

import java.util.ArrayList;

public class ConnectStateActivity extends Activity {

    private ListView logList;
    private ArrayList<String> logLines = new ArrayList<>();
    private MessageBroadcastReceiver bluetoothReceiver;
    /**
     * Example: success, success, failure, success adds three lines; the second success is skipped
     * because the state is already 1.
     */
    private int connectState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_state);

        logList = (ListView) findViewById(R.id.list_view);
        // logAdapter is a field initializer, so it already exists here even though it is declared
        // further down.
        logList.setAdapter(logAdapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
        intentFilter.addAction("ACTION_INTENT_BLUECONNFAILES");
        bluetoothReceiver = new MessageBroadcastReceiver(handler);
        App.registerPrivateReceiver(this, bluetoothReceiver, intentFilter);
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it uses the
     * main thread's Looper and list updates happen on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // msg.what is compared with the hashCode of each action string, so only messages whose
            // what equals one of those hashes are handled.
            if (msg.what == "ACTION_INTENT_BLUECONNSUCCESS".hashCode()) {
                Logger.life("连接成功广播");
                if (connectState != 1) {
                    connectState = 1;
                    logLines.add(DateTimeUtils.formatNow() + "  >>>>>蓝牙连接成功 YYYY\n");
                }
            } else if (msg.what == "ACTION_INTENT_BLUECONNFAILES".hashCode()) {
                if (connectState != 2) {
                    connectState = 2;
                    logLines.add(DateTimeUtils.formatNow() + "  >>>>>蓝牙连接失败 XXXX\n");
                }
            }

            // Runs for every message, including ones that match neither action.
            logAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops delivering to the handler
        // once the activity is gone.
        unregisterReceiver(bluetoothReceiver);
    }

    LogAdapter logAdapter = new LogAdapter();

    class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return logLines.size();
        }

        @Override
        public Object getItem(int position) {
            return logLines
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ConnectStateActivity.LogAdapter.ViewHolder holder;

            // Rows are inflated once and then reused, with the TextView cached in a ViewHolder
            // stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ConnectStateActivity.this).inflate(
                        R.layout.item_sleep_data, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ConnectStateActivity.LogAdapter.ViewHolder) convertView.getTag();
            }

            String logStr = logLines.get(position);
            holder.textView.setText(logStr);
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

}
