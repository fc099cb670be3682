/*
 * Shows one day's measurements for a chosen body metric: a bar chart of that day's readings, a
 * grid with every metric's value at the selected bar, and a line saying whether the selected value
 * is low, normal or high. onCreate reads the date and metric from the Intent, creates an empty
 * ChartData and binds the views to it. onStart then runs RecordSeriesLoader, which queries the 24
 * hours from recordDate off the UI thread and hands the filled ChartData to the adapter and chart.
 * Choosing a bar, after the chart's one-second delay, moves selectedIndex and redraws the grid and
 * summary; tapping a grid cell switches the chart's metric. A refresh broadcast reaches the
 * handler as message 1 and reruns the loader.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.analysis.ChartData;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.RecordAnalysisActivity.RecordType;
import com.cymetro.mondeerscale.activity.share.ShareDialog;
import com.cymetro.mondeerscale.activity.share.ShareImageSaver;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.util.WeightDisplay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *每个单独记录的详细显示页面
 *
 */
public class RecordDetailActivity extends BaseActivity 
    implements View.OnClickListener, AdapterView.OnItemClickListener, RecordDetailChartView.OnBarSelectedListener{
	private boolean firstLoad = true;

	/**
	 * Index of the bar whose readings the grid and summary show; only onBarSelected changes it,
	 * and it starts at the first bar.
	 */
	private int selectedIndex = 0;
	/**
	 * Set once the loader's background query has run, so onStart does not query again on later
	 * starts; refresh broadcasts reload through the handler regardless.
	 */
	private boolean dataLoaded = false;

	/**
	 * Upper bound of each metric's range, scaled by 1000 to the thousandths in which ChartData
	 * holds values, in the metric order 0 to 7 that selectRecordType uses; every ChartData built
	 * here receives it.
	 */
	public static int[] thresholds = new int[] {
		(int) (AnalysisTables.weightRange()[1] * 1000),
		(int) (AnalysisTables.calorieRange()[1] * 1000),
		(int) (AnalysisTables.skeletonRange()[1] * 1000),
		(int) (AnalysisTables.fatRange()[1] * 1000),
		(int) (AnalysisTables.wetRange()[1] * 1000),
		(int) (AnalysisTables.muscleRange()[1] * 1000),
		(int) (AnalysisTables.entrailsFatRange()[1] * 1000),
		(int) (AnalysisTables.bmiRange()[1] * 1000), };

	private WeightInfoDao repository;
	private ChartData records;
	private LoadingDialog2 loadingDialog;

	private Date recordDate;
	private RecordType recordType;
	RecordDetailDialog moreDialog;
	private RecordDetailChartView chartView;
	private TextView moreText;
	private TextView valueText;
	private TextView unitLabel;
	private String unitText;
	private Resources resources;
	private GridView gridView;
	private RecordAdapter adapter;
	private List<RecordType> recordTypes;
	private String detailTitle;
	
	private ShareDialog shareDialog;
	private String shareName;
	private String sharePath = "";

	/**
	 *读取Activity启动的时候从Intent带过来的数据
	 */
	private void readIntent() {
    	// The "time" extra is the start of the 24-hour window that the loader queries.
    	recordDate = (Date) getIntent().getSerializableExtra("time");
    	selectRecordType(getIntent().getIntExtra("recordType", 0));
	}
	
	/**
	 * Maps the Intent's index 0 to 7 onto a metric type; any other number leaves recordType as it
	 * was, which is null on the call from readIntent.
	 */
	private void selectRecordType(int recordType){
		if (recordType == 0) {
            this.recordType = RecordType.TYPE_WEIGHT_RECORD;
     } else if (recordType == 1) {
            this.recordType = RecordType.TYPE_CALORIE_RECORD;
     } else if (recordType == 2) {
            this.recordType = RecordType.TYPE_SKELETON_RECORD;
     } else if (recordType == 3) {
            this.recordType = RecordType.TYPE_FAT_RECORD;
     } else if (recordType == 4) {
        this.recordType = RecordType.TYPE_WET_RECORD;
     } else if (recordType == 5) {
        this.recordType = RecordType.TYPE_MUSCLE_RECORD;
     } else if (recordType == 6) {
        this.recordType = RecordType.TYPE_ENTRAILS_FAT_RECORD;
     } else if (recordType == 7) {
        this.recordType = RecordType.TYPE_BMI_RECORD;
     }
	}

	/**
	 *图表选择器中单元格被选中的回调方法
	 */
	@Override
	public void onBarSelected(int index) {
		// Stored before the redraws because both the adapter's getView and updateSummary read
		// selectedIndex.
		this.selectedIndex = index;
		adapter.notifyDataSetChanged();
		updateSummary();
	}
	
	/**
	 *记录类型网格的适配器，点击某项时详情会根据点击项改变
	 */
	private class RecordAdapter extends BaseAdapter {
	    /**
	     * Replaced through setRecords when the loader finishes; the cells themselves come from the
	     * activity's recordTypes, not from this data.
	     */
	    private ChartData records;

	    public RecordAdapter(ChartData records) {
	        this.records = records;
	    }

	    public void setRecords(ChartData records) {
	        this.records = records;
	    }

		@Override
		public int getCount() {
			// One cell per metric type, so the grid keeps its size even while no readings are
			// loaded.
			return recordTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return recordTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for new cells; recycled cells reuse the
			// holder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_records, null);

				holder.nameText = (TextView) convertView.findViewById(R.id.record_name);
				holder.circle = (RecordCircle) convertView.findViewById(R.id.record_circle);
				holder.valueText = (TextView) convertView.findViewById(R.id.record_value);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			Resources r = getResources();
			String name = r.getString(recordTypes.get(position).nameRes);
			int type = recordTypes.get(position).ordinal();
			int unitType = recordTypes.get(position).unitType;
            holder.nameText.setText(name);
            // With no readings every cell shows 0; otherwise the stored thousandths are divided by
            // 1000, so 65300 becomes 65.3.
            double v = 0.0;
            if(records.getCount() > 0) {
                v = records.getValue(selectedIndex, type) / 1000.0;
            }
            int level = AnalysisTables.getLevel(type, v);

            // Metrics whose unitType is 0 are converted to the user's weight unit before being
            // formatted to one decimal place with the unit suffix.
            holder.valueText.setText(AnalysisUtil.formatValue(
                    unitType == 0 ? WeightDisplay.convertWeight(v) : v, 1,
                    AnalysisUtil.unitSuffix(unitType)));

            holder.circle.setData(type, v, level);
			return convertView;
		}

		final class ViewHolder {
			public TextView nameText;
			public TextView valueText;
			public RecordCircle circle;
		}
	}

	/**
	 *记录类型网格的单击事件处理方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecordType r = (RecordType) adapter.getItem(position);
		// Every case maps the clicked type to itself, so the switch passes the clicked cell's type
		// on, with weight only as the starting value.
		RecordType type = RecordType.TYPE_WEIGHT_RECORD;

		switch (r) {
		case TYPE_WEIGHT_RECORD:
			type = RecordType.TYPE_WEIGHT_RECORD;
			break;
		case TYPE_CALORIE_RECORD:
			type = RecordType.TYPE_CALORIE_RECORD;
			break;
		case TYPE_SKELETON_RECORD:
			type = RecordType.TYPE_SKELETON_RECORD;
			break;
		case TYPE_FAT_RECORD:
			type = RecordType.TYPE_FAT_RECORD;
			break;
		case TYPE_WET_RECORD:
			type = RecordType.TYPE_WET_RECORD;
			break;
		case TYPE_MUSCLE_RECORD:
			type = RecordType.TYPE_MUSCLE_RECORD;
			break;
		case TYPE_ENTRAILS_FAT_RECORD:
			type = RecordType.TYPE_ENTRAILS_FAT_RECORD;
			break;
		case TYPE_BMI_RECORD:
			type = RecordType.TYPE_BMI_RECORD;
			break;
		}

		switchRecordType(type);
	}

	/**
	 * Switches the metric without changing selectedIndex; the title is rebuilt first, and refresh
	 * reselects the last bar before the summary is recomputed.
	 */
	public void switchRecordType(RecordType type) {
		recordType = type;
		updateTitle();
		// setRecordType changes the normal range and its label for the new type before the bars are
		// redrawn.
		chartView.setRecordType(recordType.ordinal());
		chartView.refresh();
		updateSummary();
	}

	/**
	 * onPreExecute runs on the UI thread and creates a fresh ChartData, doInBackground fills it
	 * from the repository, and onPostExecute publishes it to the activity, the grid and the chart.
	 */
	private class RecordSeriesLoader extends AsyncTaskBase<Void, Void, Void> {
	    private ChartData records;

        @Override
        protected Void doInBackground(Void... params) {
            long ms = recordDate.getTime();
            // Reads the day that starts at recordDate: 86,400,000 ms is 24 hours.
            List<MeasureRecord> measures = repository.getRecordsBetween(ms, ms + 86400000L);

            for (MeasureRecord measure : measures) {
                // Each reading becomes one bar labelled with its time of day, for example 07:05,
                // with all its metric values.
                String label = DateTimeUtils.formatMillis(measure.getTime(), "HH:mm");
                records.addLabel(label, measure.getCounts());
            }

            dataLoaded = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismisLoading();
            // The new data becomes the activity's records only here, on the UI thread, so
            // updateSummary and the grid never see a half-filled object.
            RecordDetailActivity.this.records = records;
            adapter.setRecords(records);
            bindRecords(records);
        }

        @Override
        protected void onPreExecute() {
            // A new object on every run, so a reload replaces the previous readings instead of
            // adding to them.
            records = new ChartData(thresholds);
            showLoading();
            super.onPreExecute();
        }
	}

	private void bindRecords(ChartData records) {
		 // The metric and its normal range go to the chart before the records, because setRecords
		 // redraws the norm band from them.
		 chartView.setRecordType(recordType.ordinal());
	        chartView.setRecords(records, RecordFlags.BAR_WIDTH);
	        updateSummary();
	}

	private void initUnit() {
		// A format string: updateSummary fills its placeholder with the unit suffix, so this must
		// run before initViews first calls bindRecords.
		this.unitText = resources.getString(R.string.record_unit);
	}

	private void initData() {
	    // An empty placeholder so the grid and chart can bind before the loader has any readings.
	    this.records = new ChartData(thresholds);

		this.repository = new WeightInfoDao();
		long ms = this.recordDate.getTime();
		this.repository.getRecordsBetween(ms, ms + 86400000L);

		// updateTitle and updateSummary use these resources during initViews.
		this.resources = getResources();
		detailTitle = resources.getString(R.string.record_detail);
		
		//注册广播接收器
		// 创建意图过滤器
		receiver = new DataRefreshReceiver(mHandler);
		// Listens only for the refresh action, whose receiver forwards it to the handler as
		// message 1.
		IntentFilter filter = new IntentFilter();
		filter.addAction("reflsh_detail_data_action");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		App.registerPrivateReceiver(this, receiver, filter);
		
	}
	private DataRefreshReceiver receiver;
	 /**
	 * 初始化记录类型
	 */
	 private void initRecordTypes(){
		// Holds every metric type in declaration order, so a grid position matches the type's
		// ordinal.
		this.recordTypes = new ArrayList<RecordType>();
		for (RecordType t : RecordType.values())
			this.recordTypes.add(t);
	}

	 /**
	  * Needs recordType, resources, unitText and records already set, and ends by binding the
	  * still empty data so the chart and summary are drawn at once.
	  */
	 private void initViews(){
		updateTitle();
		showRightImageButton();
		setRightImageBtnBg(R.drawable.ico_share);
		ViewUtils.findView(this,R.id.record_title)
		        .setBackgroundColor(getResources().getColor(R.color.new_blue2));
		moreDialog = new RecordDetailDialog(this);
		valueText = (TextView) ViewUtils.findView(this, R.id.record_N);
		unitLabel = (TextView) ViewUtils.findView(this, R.id.record_unit);
		moreText = (TextView) ViewUtils.findView(this, R.id.record_more);
		chartView = (RecordDetailChartView) ViewUtils.findView(this,
				R.id.record_bar_chart);
		chartView.setxLabelColorStateList(getResources().getColorStateList(
				R.color.record_xlable_selector));
		chartView.setDataCallback(this);

		moreText.setOnClickListener(this);
		this.gridView = (GridView) ViewUtils.findView(this, R.id.record_gv);
		this.adapter = new RecordAdapter(records);
		this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(this);
        
        bindRecords(records);
	}

	/**
	 * Level 0 selects the low text, 1 normal and 2 high; with no readings level stays 0, and any
	 * other level keeps the previous text.
	 */
	private void updateSummary() {
		String unit = AnalysisUtil.unitSuffix(recordType.unitType);
		int level = 0;
        if (records.getCount() > 0) {
            level = AnalysisTables.getLevel(recordType.ordinal(),
                    records.getValue(selectedIndex, recordType.ordinal()) / 1000.0);
        }

        if (level == 0) {
            statusFormat = getResources().getString(R.string.record_lower);
        } else if(level ==1){
            statusFormat = getResources().getString(R.string.record_normal);
        }else if(level ==2){
            statusFormat = getResources().getString(R.string.record_high);
        }
		// The status text is a format string filled with the metric's name.
		valueText.setText(String.format(statusFormat,
				getResources().getString(recordType.nameRes)));
		unitLabel.setText(String.format(unitText, unit));
	}

	private void updateTitle() {
		// The date is placed before detailTitle, and the combined string is then used as a format
		// that receives the metric's name.
		String title = new SimpleDateFormat("yyyy-MM-dd", DateFormats.DEFAULT_LOCALE)
		.format(recordDate) + detailTitle;
		setTitle(String.format(title, resources.getString(recordType.nameRes)));
	}

	private String statusFormat;
	private  void share(){
	    
	    	// Without mounted external storage only a message is shown; otherwise a screenshot is
	    	// saved and offered to other apps as an image through a chooser.
	    	if(!ShareDialog.isExternalStorageMounted()){
    			Toast.makeText(RecordDetailActivity.this, R.string.not_sd_card,Toast.LENGTH_SHORT).show();
    		}else {
    			sharePath = ShareImageSaver.saveScreenshot(RecordDetailActivity.this);
    			//file 表示你要分享的图片
	    		Uri imageUri = Uri.fromFile(new File(sharePath));
	    		Intent shareIntent = new Intent();
	    		shareIntent.setAction(Intent.ACTION_SEND);
	    		shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
	    		shareIntent.setType("image/*");
	    		startActivity(Intent.createChooser(shareIntent,"分享到"));
    		}
}
	
	@Override
	protected void onRightImageBtnClick() {
		share();
	}

	/**
	 * Opens the activity's detail dialog when a share is requested; activity must be set before
	 * that callback arrives.
	 */
	static class MoreDialogOpener implements ShareDialog.ShareRequestListener {
	 	RecordDetailActivity activity;

		@Override
		public void onShareRequested() {
			activity.moreDialog.show();
		}
	}

	@Override
	public void onClick(final View v) {
		// Only the "more" text is registered with this listener, and it opens the detail dialog.
		switch (v.getId()) {
		case R.id.record_more:
			moreDialog.show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		this.needShowLoading = false;
	 	loadingDialog = new LoadingDialog2(this, false, getString(R.string.wanka_138), null);
		
		// Order matters: readIntent supplies the date and metric, initData the resources and empty
		// data, initUnit the unit format, and initRecordTypes the grid items, all of which
		// initViews reads.
		readIntent();
		initData();
		initUnit();
		initRecordTypes();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// 注销广播接收器
		if(receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		// Only the first start loads; later data changes arrive through the refresh broadcast.
		if (!dataLoaded)
			new RecordSeriesLoader().executeLocal();

		super.onStart();
	}
	
	    /**
     * 创建Handler
     */
    @SuppressLint("HandlerLeak") @Override
    protected Handler createHandler() {
        // Handles two messages: 1 reloads the day's data, and the second carries the result of a
        // share-photo upload.
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {

            	   //刷新详细数据
                if (msg.what == 1) {
                	new RecordSeriesLoader().executeLocal();
            	   }
            	   
            		// An upload result is ignored unless the loading dialog is still showing; null
            		// or "500" shows a timeout message, "time_out" returns silently, and a result
            		// without "http:" also shows the timeout message.
            		if (msg.what == "uploadSharePhotoByte".hashCode()) {
            		if(loadingDialog == null || !loadingDialog.isShowing())
            			return;
            		loadingDialog.dismiss();
            		
            		if(msg.obj == null || msg.obj.toString().equals("500")) {
            			Toast.makeText(RecordDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
            			return;
            		}else
            			if (msg.obj.toString().equals("time_out"))
                        {
            				
                            return;
                        }
            		        
            		    if(msg.obj.toString().indexOf("http:") == -1 ) {
            		    	Toast.makeText(RecordDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
            		    	return;
            		    }
            		
            		 // Any other result is taken as the uploaded image's address and shared with
            		 // the fixed title and shareName.
            		 shareDialog.cancel();
            		 Log.i("asmith",msg.toString());;
                     shareDialog.share(
                                getString(R.string.wanka_350),//标题
                                msg.obj.toString(),//url
                                shareName);
            		}
            	super.handleMessage(msg);
            }
        };
    }

	/**
	 * 收到刷新广播时通知Handler重新加载数据
	 */
	private class DataRefreshReceiver extends BroadcastReceiver {
		/**
		 * Handler that receives message 1, so the reload starts on the handler's thread instead of
		 * in onReceive.
		 */
		private Handler handler;

		public DataRefreshReceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action is acted on, even though the filter also sets a category.
			if (intent.getAction().equals("reflsh_detail_data_action")) {
				Log.i("jdoe", "刷新详情数据");
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}
	}
}
