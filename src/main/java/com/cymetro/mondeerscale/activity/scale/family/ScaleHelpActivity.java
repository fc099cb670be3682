/*
 * Shows a fixed help screen: onCreate builds 13 title and answer pairs from string resources in a
 * set order, and a ListView displays them through HelpAdapter. The adapter copies the list once
 * and reuses row views, caching their text views in a holder kept in each row's tag.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;

import java.util.ArrayList;
import java.util.List;

public class ScaleHelpActivity extends BaseActivity {

    ListView helpList;
    /**
     * The order of the adds in onCreate is the order the questions appear on screen.
     */
    List<HelpItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_help);
        setTitle(getString(R.string.scales_help));

        items.add(new HelpItem(getString(R.string.shebeipingmuweihebuliang),
                getString(R.string.shebeipingmuweihebuliang_content)));

        items.add(new HelpItem(getString(R.string.dianchinengyongduojiu),
                getString(R.string.dianchinengyongduojiu_content)));

        items.add(new HelpItem(getString(R.string.weismwodeshoujilanyaheshebeilianbushang),
                getString(R.string.weismwodeshoujilanyaheshebeilianbushang_content)));

        items.add(new HelpItem(getString(R.string.weismchengzhongguochengzhongzhonglianghuishanshuo),
                getString(R.string.weismchengzhongguochengzhongzhonglianghuishanshuo_content)));

        items.add(new HelpItem(getString(R.string.weiheyaoguangjiaoceshi),
                getString(R.string.weiheyaoguangjiaoceshi_content)));

        items.add(new HelpItem(getString(R.string.weismrenchengzhongshiyitiandeshujuhuibuyiyang),
                getString(R.string.weismrenchengzhongshiyitiandeshujuhuibuyiyang_content)));

        items.add(new HelpItem(getString(R.string.weismfangzaibutongdedimianshangchengzhonghuibuyiyang),
                getString(R.string.weismfangzaibutongdedimianshangchengzhonghuibuyiyang_content)));

        items.add(new HelpItem(getString(R.string.dianliutongguorentihuibuhuiyouweixian),
                getString(R.string.dianliutongguorentihuibuhuiyouweixian_content)));

        items.add(new HelpItem(getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai_18),
                getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai_content_18)));

        items.add(new HelpItem(getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai),
                getString(R.string.weiheweimansuiyouxiezhibiaoceshibuchulai_content)));

        items.add(new HelpItem(getString(R.string.shifoushiheyufushiyong),
                getString(R.string.shifoushiheyufushiyong_content)));

        items.add(new HelpItem(getString(R.string.yitaichengheduotaishoujihuozhepingbanlianjie),
                getString(R.string.yitaichengheduotaishoujihuozhepingbanlianjie_content)));

        items.add(new HelpItem(getString(R.string.shiyongshizhuyishixiang),
                getString(R.string.shiyongshizhuyishixiang_content)));


        helpList = (ListView) findViewById(R.id.listview);
        // The adapter copies items here, so anything added to items afterwards would not be shown.
        helpList.setAdapter(new HelpAdapter(this, items));
    }

    /**
     * Holds one question title and its answer text.
     */
    class HelpItem {
        String title;
        String content;

        public HelpItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    public class HelpAdapter extends BaseAdapter {

        /**
         * The adapter owns this copy, which is filled once in the constructor.
         */
        private List<HelpItem> items = new ArrayList<>();
        private LayoutInflater inflater;
        Context context;

        public HelpAdapter(Context context, List<HelpItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            // A null list leaves the adapter empty, with a count of 0.
            if (items != null)
                this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, which stays stable because the list never changes
            // after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HelpViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its holder goes into
            // the tag so later reuse skips the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_scale_help, null);
                holder = new HelpViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (HelpViewHolder) convertView.getTag();
            }

            HelpItem item = items.get(position);
            // Both texts are set on every call because a recycled row still shows the previous
            // item's text.
            holder.title.setText(item.title);
            holder.content.setText(item.content);

            return convertView;
        }

        /**
         * Caches a row's title and content views for reuse.
         */
        class HelpViewHolder {
            TextView title;
            TextView content;

        }
    }

}
