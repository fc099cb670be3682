/*
 * Stand-in for the sports wristband (channel 1): a simulated BLE peer in Robolectric's Bluetooth
 * shadows that answers the app's wristband frames and serves battery, device info, sport records,
 * raw sleep samples and the day's sport total.
 */
package stubs.device;

import com.cymetro.mondeerscale.bluetooth.transfer.Frame;
import com.cymetro.mondeerscale.model.IntBytes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What the band does with each block of the app (all on channel 1):
 * <ul>
 * <li>request 3 (cmd 4): device info (block 3) and battery (block 4), then a sync if it knows
 * its user;</li>
 * <li>102 user info: the band's user, then a sync: the records not sent yet go to that user as
 * sport blocks (5) and sleep blocks (6), both with the user id as header serial, then the day's
 * sport total (7);</li>
 * <li>104 time, 110 pair or handshake code, 112 gsensor switch, 115 step goal, 103 settings,
 * 105 alarms, 108 idle alert, 106/113 message notices: kept, and ACKed like every block.</li>
 * </ul>
 */
public class SimulatedWristband extends SimulatedDevice {

    /** Records per block: 15 frames of 16 bytes. */
    private static final int RECORDS_PER_BLOCK = 15;

    private int battery = 80;
    private String model = "K1";
    private String version = "1.5";
    private String serial = "000001";
    private final List<byte[]> sport = new ArrayList<byte[]>();
    private final List<byte[]> sleep = new ArrayList<byte[]>();
    private int sportSent, sleepSent;
    private int userId = -1;
    private String displayedCode;

    public SimulatedWristband(String name, String address) {
        super(1, name, address);
    }

    public SimulatedWristband() {
        this("K1", "C0:00:00:00:00:01");
    }

    /** A band in range of the default adapter (see SimulatedDevice.install). */
    public static SimulatedWristband install(String name, String address) {
        SimulatedWristband band = new SimulatedWristband(name, address);
        band.install();
        return band;
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /** Model "K1" or "K1MINI", firmware version as "main.sub" digits, e.g. "1.5". */
    public void setFirmware(String model, String version) {
        this.model = model;
        this.version = version;
    }

    /** A sport record the band holds until it syncs: distance in metres (sent in 100 m). */
    public void addSport(long startMillis, int steps, int calories, int distanceMetres, int minutes) {
        byte[] r = new byte[16];
        System.arraycopy(localSeconds(startMillis), 0, r, 0, 4);
        System.arraycopy(new IntBytes(steps).toBytes(), 0, r, 4, 4);
        System.arraycopy(new IntBytes(calories).toBytes(), 0, r, 8, 4);
        putLe16(r, 12, distanceMetres / 100);
        putLe16(r, 14, minutes);
        sport.add(r);
    }

    /**
     * A night's raw sleep samples, one per half hour from start: few steps and little
     * motion, deepest in the middle of the night.
     */
    public void addNight(long startMillis, int hours) {
        for (int i = 0; i < hours * 2; i++) {
            byte[] s = new byte[16];
            System.arraycopy(localSeconds(startMillis + i * 1800000L), 0, s, 0, 4);
            int depth = Math.min(i, hours * 2 - 1 - i);
            putLe16(s, 4, depth == 0 ? 12 : 0);
            s[6] = (byte) (depth == 0 ? 1 : 0);
            s[7] = (byte) (depth == 0 ? 12 : 0);
            s[8] = (byte) Math.max(0, 6 - depth);
            s[9] = (byte) Math.max(0, 3 - depth);
            s[10] = (byte) Math.min(30, 10 + depth * 5);
            s[11] = (byte) Math.min(30, 10 + depth * 5);
            s[12] = (byte) Math.min(30, 5 + depth * 4);
            s[13] = (byte) 8;
            sleep.add(s);
        }
    }

    @Override
    protected void onBlock(int cmdType, int dataType, Frame header, byte[] p) {
        if (cmdType == 4 && dataType == 3) {
            sendBlock(2, 3, 0, null, 18, deviceInfo(2, 1, version, model, serial));
            sendBlock(2, 4, 0, null, 4, new byte[]{(byte) battery, 0, 0, 0});
            if (userId >= 0) {
                sync();
            }
        } else if (dataType == 102 && p.length >= 4) {
            userId = le32(p, 0);
            sync();
        } else if (dataType == 110 && p.length >= 8 && p[0] == 1) {
            displayedCode = new String(p, 2, 6, StandardCharsets.US_ASCII);
        }
    }

    /** Sends its user the records not sent yet, then today's total. */
    private void sync() {
        sendRecords(5, sport.subList(sportSent, sport.size()));
        sendRecords(6, sleep.subList(sleepSent, sleep.size()));
        sportSent = sport.size();
        sleepSent = sleep.size();
        sendBlock(2, 7, userId, null, 16, todayTotal());
    }

    private void sendRecords(int dataType, List<byte[]> records) {
        int blocks = (records.size() + RECORDS_PER_BLOCK - 1) / RECORDS_PER_BLOCK;
        for (int b = 0; b < blocks; b++) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            for (byte[] r : records.subList(b * RECORDS_PER_BLOCK, Math.min(records.size(), (b + 1) * RECORDS_PER_BLOCK))) {
                payload.write(r, 0, 16);
            }
            // Header extra byte 0: blocks still to come after this one.
            byte[] extra = new byte[8];
            extra[0] = (byte) (blocks - 1 - b);
            sendBlock(2, dataType, userId, extra, 16, payload.toByteArray());
        }
    }

    /** The day's sport total as one sport record at midnight. */
    private byte[] todayTotal() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = le32(localSeconds(midnight.getTimeInMillis()), 0) & 0xffffffffL;
        int steps = 0, calories = 0, distance = 0, minutes = 0;
        for (byte[] r : sport) {
            if ((le32(r, 0) & 0xffffffffL) >= today) {
                steps += le32(r, 4);
                calories += le32(r, 8);
                distance += le16(r, 12);
                minutes += le16(r, 14);
            }
        }
        byte[] t = new byte[16];
        System.arraycopy(localSeconds(midnight.getTimeInMillis()), 0, t, 0, 4);
        System.arraycopy(new IntBytes(steps).toBytes(), 0, t, 4, 4);
        System.arraycopy(new IntBytes(calories).toBytes(), 0, t, 8, 4);
        putLe16(t, 12, distance);
        putLe16(t, 14, minutes);
        return t;
    }

    @Override
    protected String describe(int cmdType, int dataType, Frame header, byte[] p) {
        if (cmdType == 4) {
            return dataType == 3 ? "request: device info and battery" : "request " + dataType;
        }
        switch (dataType) {
            case 102:
                return "user info: id " + le32(p, 0) + ", sex " + u8(p, 4) + ", age " + u8(p, 5) + ", height " + u8(p, 6)
                        + ", weight " + u8(p, 7);
            case 104:
                return "time sync: " + time(p);
            case 110:
                return (p[0] == 1 ? "pair code to show: " : "handshake code: ") + new String(p, 2, 6, StandardCharsets.US_ASCII);
            case 112:
                return "gsensor stream " + (header.getHeader().getFirstByte() != 0 ? "on" : "off");
            case 115:
                return "step goal: " + le32(p, 0);
            case 103:
                return "settings: command " + p[0] + ", flags " + u8(p, 1) + "/" + u8(p, 2) + "/" + u8(p, 3) + "/" + u8(p, 4)
                        + ", levels " + hex(p, 5, p.length - 1);
            case 105: {
                StringBuilder s = new StringBuilder("alarms:");
                for (int i = 0; i + 3 <= p.length; i += 3) {
                    s.append(String.format(" [days %02x %02d:%02d]", p[i], p[i + 1], p[i + 2]));
                }
                return s.toString();
            }
            case 108:
                return String.format("idle alert: %s, %d min, %02d:%02d-%02d:%02d", p[0] != 0 ? "on" : "off",
                        u8(p, 1), p[2], p[3], p[4], p[5]);
            case 106:
            case 113:
                return (dataType == 106 ? "message notice" : "mail notice") + ": code " + p[0] + " \""
                        + new String(p, 1, 8, StandardCharsets.UTF_8).trim() + "\" \""
                        + new String(p, 9, 8, StandardCharsets.UTF_8).trim() + "\"";
            default:
                return "type " + dataType + ": " + hex(p, 0, p.length);
        }
    }

    static String time(byte[] p) {
        return String.format("20%02d-%02d-%02d %02d:%02d:%02d weekday %d lang %d", p[0], p[1], p[2], p[4], p[5], p[6], p[3], p[7]);
    }

    static String hex(byte[] p, int from, int to) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < to; i++) {
            s.append(String.format("%02x", p[i]));
        }
        return s.toString();
    }

    /** The user id from the app's last user info, -1 before. */
    public int getUserId() {
        return userId;
    }

    /** The pair code the band shows (the app's type 110, command 1), null before. */
    public String getDisplayedCode() {
        return displayedCode;
    }
}
