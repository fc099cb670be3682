package com.cymetro.mondeerscale.bluetooth;

import android.content.Intent;
import android.util.Log;

import com.cymetro.common.task.DateFormats;
import com.cymetro.common.task.LogWriter;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.SleepData;
import com.cymetro.mondeerscale.model.SleepInfo;
import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;
import com.cymetro.mondeerscale.util.process.ProcessRecorder;
import com.cymetro.mondeerscale.util.record.TimeRecord;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//结束传输
 class EndTransferTask extends BleManager.UploadTask {

    /**
     * UploadTask is an inner class of BleManager, so its constructor needs an enclosing instance;
     * the qualified super call supplies it.
     */
    EndTransferTask(BleManager bleManager, int type, long delayMs) {
        bleManager.super(type, delayMs);
    }

    @Override
    public void run() {
        Log.d("rd65", "结束传输");
        LogWriter.write("结束传输", 3);
        //记录结束时间
        String endTime = DateFormats.currentTime();
        ProcessRecorder.getInstance().recordEndTime(endTime);
        // A calendar day's samples belong to its own night (until 16:00) or to the next one;
        // adjacent days share a night, which is analysed once.
        Set<String> nights = new HashSet<>();
        for (long day : syncTimes) {
            nights.add(DateFormats.formatDate(new Date(day)));
            nights.add(DateFormats.formatDate(DateFormats.addDays(new Date(day), 1)));
        }
        for (String night : nights) {
            analyse(night);
        }
        App.getInstance().sendBroadcast(new Intent("ACTION_SPORT_DATA_CHANGED"));
        Intent restIntent =  new Intent("ACTION_ANIMATION_FOR_REMAIN_BLOCK");
        restIntent.putExtra("type", 1);
        // -1 tells the animation receiver the sleep transfer has ended.
        restIntent.putExtra("result", -1);
        App.getInstance().sendBroadcast(restIntent);
        Log.d("rd65", "分析结束");
        LogWriter.write("分析结束", 3);

        // The collected sleep days are uploaded after the end-of-transfer broadcast.
        super.run();
    }

    /**
     * Replaces one night's sleep rows (day - 1 16:00 to day 16:00) with the points where the type
     * of its samples changes, the last sample closing the night: steps taken are awake (1), turns
     * without a step light sleep (2), lying still deep sleep (3).
     */
    private static void analyse(String day) {
        List<SleepData> samples = SourceSleepDataTable.queryByDay(day);
        if (samples.isEmpty())
            return;
        Collections.reverse(samples);
        SleepInfoTable.deleteByDay(day);
        int last = -1;
        for (int i = 0; i < samples.size(); i++) {
            SleepData s = samples.get(i);
            int type = s.getStepsTotalNum() > 0 || s.getWalkTimes() > 0 ? 1 : s.getSlopeTotalNum() > 0 ? 2 : 3;
            if (type != last || i == samples.size() - 1) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(s.getStartMillis());
                SleepInfoTable.insert(new SleepInfo(new TimeRecord((byte) type, c), day));
            }
            last = type;
        }
        DaySummaryStore.setSummaryFlags(DateFormats.parseDate(day), false, true);
    }

}
