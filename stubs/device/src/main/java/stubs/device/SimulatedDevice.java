/*
 * Stand-in for the Bluetooth LE devices the app talks to (the wristband and the body-fat scale).
 * It lives in Robolectric's Bluetooth shadows: it advertises to the app's LE scan, accepts the
 * app's connectGatt, offers service 0xcc03 with characteristic 0xcc08, takes the app's writes and
 * answers with notifications, in the frame protocol of the app's own bluetooth.transfer classes.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.cymetro.mondeerscale.bluetooth.ota.Crc16Calculator;
import com.cymetro.mondeerscale.bluetooth.transfer.Frame;
import com.cymetro.mondeerscale.model.IntBytes;
import com.cymetro.mondeerscale.util.BleUuids;
import com.cymetro.mondeerscale.util.Crc16;
import com.cymetro.mondeerscale.util.DataFormatUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * One simulated peer on one channel (1 wristband, 3 scale). Everything it does runs on the main
 * looper, so a test moves it on with ShadowLooper like the rest of the app.
 */
public abstract class SimulatedDevice {

    /** One block the device received from the app, decoded. */
    public static class Received {
        public final int channel, cmdType, dataType;
        public final byte[] payload;
        /** Header bytes 8..15 of the block (flags such as the gsensor switch, the user count). */
        public final byte[] extra;
        public final boolean crcOk;
        public final String text;

        Received(int channel, int cmdType, int dataType, byte[] payload, byte[] extra, boolean crcOk, String text) {
            this.channel = channel;
            this.cmdType = cmdType;
            this.dataType = dataType;
            this.payload = payload;
            this.extra = extra;
            this.crcOk = crcOk;
            this.text = text;
        }

        @Override
        public String toString() {
            return "ch" + channel + " cmd" + cmdType + " type" + dataType + (crcOk ? "" : " CRC-FAIL") + ": " + text;
        }
    }

    private static final int ADVERTISE_INTERVAL_MS = 1000;
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final int channel;
    private final String name, address;
    protected final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic characteristic;

    private final List<Received> received = new CopyOnWriteArrayList<Received>();
    private final List<byte[]> firmware = new CopyOnWriteArrayList<byte[]>();

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean connected, notifying;

    /** The block being received: its header frame and the data frames so far. */
    private Frame inHeader;
    private ByteArrayOutputStream inData;

    /** Frames of blocks to send; the head block is on the air until the app ACKs it. */
    private final LinkedList<List<byte[]>> outBlocks = new LinkedList<List<byte[]>>();
    private boolean awaitingAck;
    private int resends;

    /** Firmware stream: the file being received (null when none) and the frame being received. */
    private ByteArrayOutputStream otaFile, otaFrame;
    private int otaState, otaFrameCount, otaLength, otaCrc, otaFramesIn, otaFrameNeed;

    protected SimulatedDevice(int channel, String name, String address) {
        this.channel = channel;
        this.name = name;
        this.address = address;
        service = new BluetoothGattService(BleUuids.getServiceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(BleUuids.getCharacteristicUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
    }

    /** A block the app sent, complete and checked; the ACK is already on its way. */
    protected abstract void onBlock(int cmdType, int dataType, Frame header, byte[] payload);

    /** Reads the block for the log. */
    protected abstract String describe(int cmdType, int dataType, Frame header, byte[] payload);

    /**
     * Puts the device in range of the default adapter: the adapter's remote device of this
     * address gets the name, connectGatt to it reaches this device, and it advertises to the
     * app's LE scans every second while not connected.
     */
    public void install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        main.post(advertiser);
    }

    private final Runnable advertiser = new Runnable() {
        public void run() {
            if (!connected) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
                        shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, scanRecord());
                }
            }
            main.postDelayed(this, ADVERTISE_INTERVAL_MS);
        }
    };

    /** Flags, the 16-bit service 0xcc03 and the complete local name. */
    private byte[] scanRecord() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] r = new byte[31];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, 0x03, (byte) 0xcc, (byte) (n.length + 1), 0x09};
        System.arraycopy(head, 0, r, 0, head.length);
        System.arraycopy(n, 0, r, head.length, Math.min(n.length, r.length - head.length));
        return r;
    }

    /**
     * The app called connectGatt. Robolectric builds the gatt with the app's callback; the device
     * puts its link in between and reports the connection once connectGatt has returned.
     */
    private void onNewGatt(final BluetoothGatt newGatt) {
        ShadowBluetoothGatt sg = shadowOf(newGatt);
        final Link link = new Link(sg.getGattCallback());
        sg.setGattCallback(link);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(characteristic);
        main.post(() -> {
            gatt = newGatt;
            app = link.app;
            shadowOf(newGatt).notifyConnection(address);
        });
    }

    /**
     * Sits between Robolectric's gatt and the app's callback. A real stack reports link changes
     * later, never inside the call that caused them, so those are posted; writes are reported to
     * the app at once and then read by the device.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
            main.post(() -> {
                if (g == gatt) {
                    connected = state == BluetoothProfile.STATE_CONNECTED;
                    if (!connected) {
                        linkDown();
                    }
                }
                app.onConnectionStateChange(g, status, state);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
            if (notifying) {
                main.post(SimulatedDevice.this::sendNextBlock);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            main.post(() -> onWrite(value));
        }
    }

    private void linkDown() {
        gatt = null;
        notifying = false;
        inHeader = null;
        awaitingAck = false;
        otaFile = null;
        otaFrame = null;
    }

    /**
     * One notification of 20 bytes. It is carried by a copy of the characteristic, as the
     * app's own writes set the value of the shared one from another thread.
     */
    protected void notifyApp(byte[] value) {
        if (!connected || !notifying) {
            return;
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic.getUuid(),
                characteristic.getProperties(), characteristic.getPermissions());
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c, value);
    }

    private void onWrite(byte[] v) {
        if (otaFile != null || v[0] == (byte) 0xFE || v[0] == (byte) 0xFD) {
            onFirmwareChunk(v);
            return;
        }
        Frame f = new Frame();
        f.parse(v);
        if (f.getCmdType() == 5) {
            onAck(f);
        } else if (f.getIndex() == 0) {
            inHeader = f;
            inData = new ByteArrayOutputStream();
            if (f.getFlag() == 0) {
                blockDone();
            }
        } else if (inHeader != null && f.getDataType() == inHeader.getDataType()) {
            inData.write(f.getPayload(), 0, 16);
            if (f.getIndex() == inHeader.getFlag()) {
                blockDone();
            }
        }
    }

    /**
     * The header's count x size does not always match what the app sent, so the payload is the
     * longest run of the received bytes, within the last frame, whose CRC is the header's.
     */
    private void blockDone() {
        Frame header = inHeader;
        inHeader = null;
        byte[] all = inData.toByteArray();
        int crc = header.getHeader().getChecksum();
        byte[] payload = null;
        for (int len = all.length; len >= 0 && len > all.length - 16 && payload == null; len--) {
            byte[] p = Arrays.copyOf(all, len);
            if (new Crc16Calculator().computeCrc(p) == crc) {
                payload = p;
            }
        }
        boolean ok = payload != null;
        int cmd = header.getCmdType(), type = header.getDataType();
        byte[] extra = header.getHeader().getPayload().clone();
        byte[] data = ok ? payload : all;
        received.add(new Received(channel, cmd, type, data, extra, ok,
                ok ? describe(cmd, type, header, data) : DataFormatUtils.toHexString(all).trim()));
        notifyApp(new Frame((short) channel, (short) 5, (short) type, (short) 0, 0,
                new Frame.Header((short) 0, (short) 0, (short) 0, null, new byte[]{(byte) (ok ? 0 : 2)})).toBytes());
        if (ok) {
            onBlock(cmd, type, header, payload);
        }
    }

    /**
     * Queues a block for the app: a header frame (count, size, CRC-16, serial, 8 extra bytes)
     * and the payload in 16-byte frames, at most 15 of them. count x size must equal the payload
     * length, as the app's Block reassembles by it.
     */
    protected void sendBlock(int cmdType, int dataType, int serial, byte[] extra, int size, byte[] payload) {
        int frameCount = (payload.length + 15) / 16;
        int crc = new Crc16Calculator().computeCrc(payload);
        Frame.Header header = new Frame.Header((short) (size == 0 ? 0 : payload.length / size), (short) size,
                (short) crc, String.valueOf(serial), extra == null ? new byte[8] : extra);
        List<byte[]> block = new ArrayList<byte[]>();
        block.add(new Frame((short) channel, (short) cmdType, (short) dataType, (short) frameCount, 0, header).toBytes());
        for (int i = 0; i < frameCount; i++) {
            byte[] chunk = Arrays.copyOfRange(payload, i * 16, Math.min(payload.length, i * 16 + 16));
            block.add(new Frame((short) channel, (short) cmdType, (short) dataType, (short) frameCount, i + 1, chunk).toBytes());
        }
        outBlocks.add(block);
        sendNextBlock();
    }

    private void sendNextBlock() {
        if (awaitingAck || outBlocks.isEmpty() || !connected || !notifying || otaFile != null) {
            return;
        }
        awaitingAck = true;
        for (byte[] frame : outBlocks.getFirst()) {
            notifyApp(frame);
        }
    }

    /** The app's ACK of the block on the air: status 0 sends the next, a failure resends once. */
    private void onAck(Frame ack) {
        if (!awaitingAck || outBlocks.isEmpty() || outBlocks.getFirst().get(0)[2] != (byte) ack.getDataType()) {
            return;
        }
        awaitingAck = false;
        if (ack.getHeader().getFirstByte() == 0 || ++resends > 1) {
            outBlocks.removeFirst();
            resends = 0;
        }
        sendNextBlock();
    }

    /**
     * The firmware stream of ota.BluetoothSendQueue: a 20-byte start (0xFE for the code file,
     * 0xFD for the picture file; frame count, length and CRC-16 big-endian), then frames of
     * [0, length, byte sum] + up to 256 bytes, in 20-byte chunks. Every frame is answered with
     * one notification, which makes the app send the next.
     */
    private void onFirmwareChunk(byte[] v) {
        if (otaFile == null) {
            otaState = v[0] & 0xff;
            otaFrameCount = v[1] & 0xff;
            otaLength = (v[2] & 0xff) << 8 | (v[3] & 0xff);
            otaCrc = (v[4] & 0xff) << 8 | (v[5] & 0xff);
            otaFile = new ByteArrayOutputStream();
            otaFramesIn = 0;
            return;
        }
        if (otaFrame == null) {
            otaFrame = new ByteArrayOutputStream();
            otaFrameNeed = ((5 + ((v[1] & 0xff) << 8 | (v[2] & 0xff))) + 19) / 20 * 20;
        }
        otaFrame.write(v, 0, 20);
        if (otaFrame.size() < otaFrameNeed) {
            return;
        }
        byte[] f = otaFrame.toByteArray();
        otaFrame = null;
        int length = (f[1] & 0xff) << 8 | (f[2] & 0xff);
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += f[5 + i] & 0xff;
        }
        boolean ok = (sum & 0xffff) == ((f[3] & 0xff) << 8 | (f[4] & 0xff));
        otaFile.write(f, 5, length);
        otaFramesIn++;
        byte[] ack = new byte[20];
        ack[0] = (byte) (ok ? 0 : 1);
        ack[1] = (byte) otaFramesIn;
        if ((otaFramesIn & 0xff) == otaFrameCount) {
            byte[] file = otaFile.toByteArray();
            otaFile = null;
            boolean fileOk = (file.length & 0xffff) == otaLength && Crc16.crc16(file) == otaCrc;
            firmware.add(file);
            received.add(new Received(channel, 0, otaState, file, new byte[8], fileOk,
                    (otaState == 0xFE ? "firmware code file, " : "firmware picture file, ") + file.length + " bytes"));
        }
        notifyApp(ack);
        sendNextBlock();
    }

    // Helpers for the subclasses.

    /** Seconds of local time as the app's DateTimeUtils.timestampToCalendar reads them. */
    protected static byte[] localSeconds(long millis) {
        long local = millis + TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return new IntBytes((int) (local / 1000)).toBytes();
    }

    protected static int u8(byte[] b, int i) {
        return b[i] & 0xff;
    }

    protected static int le16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    protected static int le32(byte[] b, int i) {
        return le16(b, i) | le16(b, i + 2) << 16;
    }

    protected static void putLe16(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    /** The 18-byte device info the app's DeviceInfo.parse reads. */
    protected static byte[] deviceInfo(int subType, int hardware, String version, String model, String serial) {
        byte[] b = new byte[18];
        b[1] = (byte) subType;
        b[3] = (byte) hardware;
        b[4] = (byte) version.charAt(0);
        b[5] = (byte) version.charAt(version.length() - 1);
        byte[] m = model.getBytes(StandardCharsets.US_ASCII), s = serial.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(m, 0, b, 6, Math.min(6, m.length));
        System.arraycopy(s, 0, b, 12, Math.min(6, s.length));
        return b;
    }

    // What a run or a test can look at.

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Every block the app sent, decoded, in order; firmware files appear as cmd 0. */
    public List<Received> getReceived() {
        return received;
    }

    /** The last block of this data type the app sent, or null. */
    public Received last(int dataType) {
        Received r = null;
        for (Received each : received) {
            if (each.dataType == dataType && each.cmdType != 0) {
                r = each;
            }
        }
        return r;
    }

    /** The firmware files streamed to the device: the code file, then the picture file. */
    public List<byte[]> getFirmwareFiles() {
        return firmware;
    }
}
