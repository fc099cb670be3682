package com.cymetro.mondeerscale.bluetooth;

import android.content.Intent;
import android.util.Log;

import com.cymetro.common.task.DateFormats;
import com.cymetro.common.task.LogWriter;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.util.process.ProcessRecorder;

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

}
