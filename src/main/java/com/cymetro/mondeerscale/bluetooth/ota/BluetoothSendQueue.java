/*
 * Sends a firmware upgrade as two images over BLE. startUpdate loads both images from a packet,
 * startTransfer sends a 20-byte header with size and CRC, and sendFrame sends the image in
 * 256-byte frames, each split into 20-byte chunks on SendQueue. Each device acknowledgement
 * reaches onFrameAck, which sends the next frame and broadcasts progress. After the first image's
 * last frame the second image starts, and after the second image command 120 is set on SendQueue.
 * firmware, bytesSent and framesSent are shared across these calls on the single instance.
 */
package com.cymetro.mondeerscale.bluetooth.ota;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.util.Crc16;

import java.util.Arrays;

/**OTA升级的发送队列*/
public class BluetoothSendQueue {
    private static BluetoothSendQueue instance;
    private static int stepIndex = 0;
    private static int retryIndex = 0;
    private static byte[] scratchBuffer = new byte[260];

    int framesSent = 0;

    int totalFrameCount = 0;

    int bytesSent = 0;

    private byte[] firmware;

    byte state;


    /**
     * Holds 5 header bytes and up to 256 payload bytes, rounded up to 280 so that copying the last
     * 20-byte chunk stays in bounds.
     */
    private byte[] frameBuffer = new byte[256 + 24];

    private int payloadOffset = 5;

    private int retryCount = 0;
    private int errorCount = 0;



    private boolean running;

    byte  startState = (byte) 0xFE;
    byte  endState = (byte) 0xFD;


    private BluetoothSendQueue() {
        reset();
    }

    // 单例模式
    public synchronized static BluetoothSendQueue getInstance() {
        if (instance == null) {
            instance = new BluetoothSendQueue();
        }
        return instance;
    }

    private void sendFrame() {

        byte checksumBuffer[] = firmware;
        int length;

        BluetoothManager.getInstance(channel).sendMode = 1;
        // Payload is the rest of the image capped at 256; for example, a 600-byte image gives
        // frames of 256, 256 and 88.
        if (checksumBuffer.length - bytesSent < 256)
            length = checksumBuffer.length - bytesSent;
        else
            length = 256;
        System.arraycopy(checksumBuffer, bytesSent, frameBuffer, payloadOffset, length);
        bytesSent += length;
        Log.d("ota","SendFrameByteOut = " + bytesSent);
        // The checksum is the plain sum of the payload bytes as unsigned values; only its low 16
        // bits go into bytes 3 and 4.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            int currentByte = frameBuffer[payloadOffset + i] & 0xFF;
            checksum += currentByte;
        }
        frameBuffer[0] = 0;
        frameBuffer[1] = (byte) ((length >> 8) & 0xFF);
        frameBuffer[2] = (byte) (length & 0xFF);
        frameBuffer[3] = (byte) ((checksum >> 8) & 0xFF);
        frameBuffer[4] = (byte) (checksum & 0xFF);


        // Rounds the frame up to whole 20-byte chunks: 5 + 88 = 93 leaves 13, so 7 bytes are added
        // and 5 chunks are sent, while a full frame of 261 becomes 14 chunks.
        int total = payloadOffset + length;
        int need = total % 20;
        int add = 0;
        if (need > 0)
            add = 20 - need;
        byte[] tmpBuffer = new byte[20];
        System.arraycopy(frameBuffer, 0, tmpBuffer, 0, 20);
        // Only the first chunk is marked immediate; the rest go through enqueue. Reusing tmpBuffer
        // works because each SendItem clones its bytes.
        SendQueue.getInstance().enqueueData(tmpBuffer,true);
        for (int i = 1; i < (total + add) / 20; i++) {
            System.arraycopy(frameBuffer, i * 20,tmpBuffer, 0,20);
            SendQueue.getInstance().enqueue(tmpBuffer);
        }
        framesSent++;
    }

    /**
     * Sends the 20-byte start header for the current firmware, then the first frame. With
     * delayFirstFrame true the frame follows 5 s later, and the Handler needs a Looper on the
     * calling thread.
     */
    public void startTransfer(byte state, boolean delayFirstFrame) {
        Log.e("ota", "开始写OTA数据");
        int totalBytes;
        BluetoothManager.getInstance(channel).setUpdatingOta(true);
        BluetoothManager.getInstance(channel).sendMode = 1;
        byte[] checksumBuffer = firmware;
        int checksum = Crc16.crc16(checksumBuffer);
        this.bytesSent = 0;
        this.framesSent = 0;
        totalBytes = checksumBuffer.length;
        // The frame count rounds up, so 600 bytes gives 3; byte 1 keeps only the low 8 bits of the
        // count, and the size keeps only its low 16 bits.
        this.totalFrameCount = ((int) Math.ceil(totalBytes / 256.0D));
        this.frameBuffer[0] = state;
        this.frameBuffer[1] = ((byte) this.totalFrameCount);
        this.frameBuffer[2] = ((byte) (totalBytes >> 8 & 0xFF));
        this.frameBuffer[3] = ((byte) (totalBytes & 0xFF));
        this.frameBuffer[4] = ((byte) (checksum >> 8 & 0xFF));
        this.frameBuffer[5] = ((byte) (checksum & 0xFF));
        byte[] tmpBuffer = new byte[20];
        System.arraycopy(this.frameBuffer, 0, tmpBuffer,0,20);
        SendQueue.getInstance().enqueueData(tmpBuffer,true);
        if(delayFirstFrame) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendFrame();
                }
            }, 5000);
        }else {
            sendFrame();
        }
    }

    private byte[] pendingData;

    private int totalFrames;

    private int channel=1;
    public  void setChannel(int channel){
        this.channel=channel;
        SendQueue.getInstance().setChannel(channel);
    }

    public void submit(BluetoothUpgradePacket packet) {
        try {
            packet.setTimestamp(System.currentTimeMillis());
            startUpdate(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setRunning(boolean runflag) {
        running = runflag;
    }

    /**
     * 收到设备回复后发送下一帧数据
     *
     * @param cmd 回复的数据
     */
    public void onFrameAck(byte[] cmd) {
        Log.i("bleDataDebug", "回复: FRAMEP  " + this.framesSent + "  FrameCnt   " + this.totalFrameCount);
        Log.d("cymetro_rd62_Ota", " ota升级发送完256个字节回调 ");
        // The next frame is sent straight after the ack, and framesSent is compared again
        // afterwards, so the image switch happens as soon as the last frame has been queued.
        if (this.framesSent < this.totalFrameCount) {
            this.sendFrame();
            Intent intent = new Intent("ACTION_INTENT_UPDATE_APP");
            // The progress extra reads totalFrameCount-framesSent-totalFrames, where the last
            // value is the frame count of both images together.
            intent.putExtra("result", totalFrameCount + "-" + framesSent + "-" + totalFrames);
            App.getInstance().sendBroadcast(intent);
            if (this.framesSent == this.totalFrameCount) {
                if (this.state == startState) {
                    this.state = endState;
                    this.firmware = this.pendingData;
                    Log.d("bleDataDebug", "回复:一个文件发送完成");
                    this.startTransfer(this.state,false);
                } else
                    SendQueue.getInstance().setCommand((byte) 120);
            }

        }

    }

    public void resetBuffer() {
        Arrays.fill(scratchBuffer, (byte) 0);
    }

    /**
     * 开始OTA升级，只处理未完成且没有命令的包
     */
    public void startUpdate(BluetoothUpgradePacket packet) {
        System.out.println("我执行了");
        Log.d("ota", "执行命令isUpatingOTA = " + BluetoothManager.getInstance(channel).isUpdatingOta());

        // Packets that are complete or carry a command are ignored; getExtra must be non-null
        // here, or the exception ends in submit's catch.
        if (packet.isComplete() || packet.getCommand() != null)
            return;

        this.state = startState;
        this.firmware = packet.getData();
        this.pendingData = packet.getExtra();
        // For example, a 600-byte image and a 300-byte one give 3 + 2 = 5 frames.
        this.totalFrames = ((int) Math.ceil(this.firmware.length / 256.0D) + (int) Math.ceil(this.pendingData.length / 256.0D));
        startTransfer(this.state,true);

    }


    /**
     * 重置计数
     */
    public void reset() {
        stepIndex = 0;
        retryIndex = 0;
    }


}
