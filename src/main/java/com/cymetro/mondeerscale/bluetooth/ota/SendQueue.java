/*
 * Serializes BLE writes on its own thread. enqueue and enqueueData add SendItems to a bounded
 * queue, and run takes one item, dispatches it to the BluetoothManager for the current channel,
 * then waits on queueLock. The wait ends on a notify from wakeNext, which also clears busy, or
 * from an enqueue that finds the queue just became non-empty while nothing is busy, so each wake
 * dispatches at most one item. getInstance creates the single instance and starts its thread.
 */
package com.cymetro.mondeerscale.bluetooth.ota;

import android.util.Log;

import com.cymetro.mondeerscale.bluetooth.BluetoothManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class SendQueue extends Thread {

    /** 发送的队列 */
    private ArrayBlockingQueue<SendItem> queue = new ArrayBlockingQueue<>(1000);
    /** 队列的锁对象 */
    private Object queueLock = new Object();
    public boolean busy = false;
    private Object busyLock = new Object();
    private byte resetCommand = 120;
    private TimerTask task;
    private int timeoutMillis = 10000;
    private Timer timer;
    /** 是否循环更新 */
    private boolean running = true;
    private int channel = 1;

    /**
     * Creates and starts the thread on first use; synchronized so that two callers cannot start
     * two threads.
     */
    public static synchronized SendQueue getInstance() {
        if (instance == null) {
            instance = new SendQueue();
            instance.start();
        }
        return instance;
    }

    private void initTimer() {
        // When run, the task resets the upgrade counters and sets command 120.
        task = new TimerTask() {
            @Override
            public void run() {
                BluetoothSendQueue.getInstance().reset();
                SendQueue.getInstance().setCommand((byte) 120);

            }
        };
        timer = new Timer();
    }


    public void setCommand(byte command) {
        // Command 120 also zeroes BluetoothSendQueue's scratch buffer before being stored.
        if (command == 120) {
            BluetoothSendQueue.getInstance().resetBuffer();
        }
        resetCommand = command;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void dispatch(SendItem item) {
        // 判断是否可以继续进行更新

        if (item.isImmediate()) {
            // Immediate items go to writeOtaPacket. Plain items are written only while
            // BluetoothManager reports an OTA update; otherwise they are dropped after being
            // taken.
            if (running) {
                BluetoothManager.getInstance(channel).writeOtaPacket(item.getBytes(), true);
            }
            Log.d("ota", "执行发送");
        } else {
            if (!this.isPaused()) {
                setPaused(false);
            }

            if (BluetoothManager.getInstance(channel).isUpdatingOta()
                    && running) {
                BluetoothManager.getInstance(channel).writeBytes(item.getBytes());
            }
            Log.d("ota", "执行发送");
        }
    }

    private boolean paused;

    private SendQueue() {
        initTimer();
    }

    public static SendQueue instance;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * 把普通数据放入发送队列
     *
     * @param sendMessage 需要发送的数据
     */

    public void enqueue(byte[] sendMessage) {
        Log.d("ming", "TestSendBytesQueue put");
        synchronized (queueLock) {
            // 这里的是否立即发送
            SendItem item = new SendItem(false, sendMessage);
            synchronized (queue) {
                try {
                    Log.d("rd65", "塞入队列 j = " + queue.size());
                    queue.put(item);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (busyLock) {
                    // Notifies only when this item is the sole one and no write is in progress,
                    // which is when run is idle waiting; otherwise the next wakeNext picks it up.
                    if (!busy && queue.size() == 1) {
                        //把queueLock上等待的线程唤醒
                        Log.d("rd65", "put notify size=" + queue.size());
                        queueLock.notify();
                    }
                }
            }
        }
    }

    /**
     * 把OTA数据放入发送队列
     *
     * @param sendMessage 需要发送的数据
     * @param immediate   是否立即发送
     */

    public void enqueueData(byte[] sendMessage, boolean immediate) {
        synchronized (queueLock) {
            synchronized (queue) {
                Log.d("ota", "把20个字节的Ota数据放到队列中等待");
                // 这里的是否立即发送
                SendItem item = new SendItem(immediate, sendMessage);
                try {
                    queue.put(item);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (busyLock) {
                    if (!busy && queue.size() == 1) {
                        //把queueLock上等待的线程唤醒
                        queueLock.notify();
                    }
                }
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void wakeNext() {
        try {
            //发送数据完毕调用方法
            System.out.println("next: 1");
            busy = false;

            synchronized (queueLock) {
                Log.d("ming", "next: 3");
                Log.d("cymetro_rd62_Ota", "吵醒数据发送队列线程 准备发送下一笔20字节数据");
                queueLock.notify();
            }
            Log.d("ota", "next");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }



    /**一直循环发送数据*/
    @Override
    public void run() {
        while (true) {
            if (!running) break;
            try {
                synchronized (queueLock) {
                    // busy is set before taking, so enqueue calls made meanwhile do not notify; it
                    // stays true until wakeNext.
                    if (queue.size() > 0) {
                        synchronized (busyLock) {
                            //线程加锁，防止操作失误
                            busy = true;
                        }
                        synchronized (queue) {
                            //线程加锁，防止操作失误
                            SendItem item = queue.take();

                            Log.e("ota", "isEnable=" + running + " queue.size=" + queue.size());
                            // 是否继续循环发送数据
                            if (running) {
                                dispatch(item);
                            }
                        }
                    }
                    // Waiting even after a dispatch means one item per wake, so writes are paced
                    // by wakeNext calls.
                    if (running) {
                        queueLock.wait();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
