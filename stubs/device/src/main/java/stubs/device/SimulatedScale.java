/*
 * Stand-in for the body-fat scale (channel 3): a simulated BLE peer in Robolectric's Bluetooth
 * shadows that answers the app's scale frames, keeps the family it is matched to and its member
 * list, and sends weighings as 32-byte body-fat records.
 */
package stubs.device;

import com.cymetro.mondeerscale.bluetooth.transfer.Frame;
import com.cymetro.mondeerscale.model.UserCount;
import com.cymetro.mondeerscale.model.UserInfoPacket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the scale does with each block of the app (all on channel 3):
 * <ul>
 * <li>request 2 (cmd 4): its device info (block 2) with the family id it holds as header serial;</li>
 * <li>104 match request: takes the family id;</li>
 * <li>103 time: then sends its user count (block 3) and the weighings it holds (block 4);</li>
 * <li>102 member list: takes the members (16 bytes each; header extra = the family's count);</li>
 * <li>request 102 (cmd 4): sends its members (block 102, header extra = its count).</li>
 * </ul>
 */
public class SimulatedScale extends SimulatedDevice {

    /** Records per block: 7 x 32 bytes fit in 15 frames. */
    private static final int RECORDS_PER_BLOCK = 7;

    /** One weighing, the fields of the 32-byte record (status 0 = a known member). */
    public static class Reading {
        public int status, matchFlag = 1, userType, userId, memberId;
        public long time = System.currentTimeMillis();
        public double weight, fat = 21.5, water = 55.2, bone = 3.1, muscle = 38.4, visceral = 7.0, bmi = 22.0;
        public int calorie = 1520;

        public Reading(double weight) {
            this.weight = weight;
        }

        byte[] toBytes() {
            byte[] b = new byte[32];
            b[0] = (byte) status;
            b[1] = (byte) matchFlag;
            b[2] = (byte) userType;
            System.arraycopy(le(userId), 0, b, 3, 4);
            System.arraycopy(le(memberId), 0, b, 7, 4);
            System.arraycopy(localSeconds(time), 0, b, 11, 4);
            double[] tenths = {weight, fat, water, bone, muscle, visceral};
            for (int i = 0; i < tenths.length; i++) {
                putLe16(b, 15 + 2 * i, (int) Math.round(tenths[i] * 10));
            }
            putLe16(b, 27, calorie);
            putLe16(b, 29, (int) Math.round(bmi * 10));
            return b;
        }

        private static byte[] le(int v) {
            return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
        }
    }

    private String version = "1.2";
    private String serial = "000003";
    private int familyId;
    /** Member records as the app sent them (16 bytes each). */
    private final List<byte[]> members = new ArrayList<byte[]>();
    private int userCount;
    private final List<byte[]> weighings = new ArrayList<byte[]>();
    private boolean timeSynced;

    public SimulatedScale(String name, String address) {
        super(3, name, address);
    }

    public SimulatedScale() {
        this("SCALE", "C0:00:00:00:00:03");
    }

    /** A scale in range of the default adapter (see SimulatedDevice.install). */
    public static SimulatedScale install(String name, String address) {
        SimulatedScale scale = new SimulatedScale(name, address);
        scale.install();
        return scale;
    }

    /** The family the scale was matched to before (its device info carries it); 0 = new. */
    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    /**
     * Someone steps on the scale. With no member chosen (userId 0) the scale picks the one
     * member whose weight range holds the weight and works out the BMI from that member's
     * height; none or several give status 1 (to be claimed). The other values are Reading's
     * (weigh(Reading) gives a weighing values of its own). The record goes out at once when the
     * app has synced the time, else at the next sync.
     */
    public Reading weigh(double kg) {
        Reading r = new Reading(kg);
        UserInfoPacket match = null;
        for (UserInfoPacket m : getMembers()) {
            if (kg >= m.getWeightLow() && kg <= m.getWeightHigh()) {
                r.status = match == null ? 0 : 1;
                match = m;
            }
        }
        if (match == null) {
            r.status = 1;
            r.matchFlag = 0;
        } else {
            r.userType = match.getType();
            r.userId = match.getUserId();
            // The BMI from the weight and the height the app sent for the member.
            if (match.getHeight() > 0) {
                r.bmi = kg / Math.pow(match.getHeight() / 100.0, 2);
            }
        }
        weigh(r);
        return r;
    }

    /** Sends a reading as given. */
    public void weigh(Reading r) {
        weighings.add(r.toBytes());
        if (timeSynced && isConnected()) {
            sendWeighings();
        }
    }

    private void sendWeighings() {
        for (int i = 0; i < weighings.size(); i += RECORDS_PER_BLOCK) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            for (byte[] w : weighings.subList(i, Math.min(weighings.size(), i + RECORDS_PER_BLOCK))) {
                payload.write(w, 0, 32);
            }
            sendBlock(2, 4, familyId, null, 32, payload.toByteArray());
        }
        weighings.clear();
    }

    @Override
    protected void onBlock(int cmdType, int dataType, Frame header, byte[] p) {
        if (cmdType == 4 && dataType == 2) {
            timeSynced = false;
            sendBlock(2, 2, familyId, null, 18, deviceInfo(0, 1, version, "SCALE", serial));
        } else if (cmdType == 4 && dataType == 102) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            for (byte[] m : members) {
                payload.write(m, 0, m.length);
            }
            byte[] extra = Arrays.copyOf(new UserCount(userCount).encode(), 8);
            sendBlock(2, 102, familyId, extra, UserInfoPacket.getLength(), payload.toByteArray());
        } else if (dataType == 104 && p.length >= 6) {
            familyId = le32(p, 2);
        } else if (dataType == 103) {
            timeSynced = true;
            sendBlock(2, 3, familyId, null, 4, new UserCount(userCount).encode());
            sendWeighings();
        } else if (dataType == 102) {
            members.clear();
            for (int i = 0; i + UserInfoPacket.getLength() <= p.length; i += UserInfoPacket.getLength()) {
                members.add(Arrays.copyOfRange(p, i, i + UserInfoPacket.getLength()));
            }
            userCount = new UserCount(header.getHeader().getPayload()).getCount();
        }
    }

    @Override
    protected String describe(int cmdType, int dataType, Frame header, byte[] p) {
        if (cmdType == 4) {
            return dataType == 2 ? "request: device info" : dataType == 102 ? "request: member list" : "request " + dataType;
        }
        switch (dataType) {
            case 104:
                return "match: device index " + p[0] + ", type " + p[1] + ", family " + le32(p, 2);
            case 103:
                return "time sync: " + SimulatedWristband.time(p);
            case 102: {
                StringBuilder s = new StringBuilder("members (count " + new UserCount(header.getHeader().getPayload()).getCount() + "):");
                for (int i = 0; i + UserInfoPacket.getLength() <= p.length; i += UserInfoPacket.getLength()) {
                    s.append(" [").append(new UserInfoPacket(Arrays.copyOfRange(p, i, i + UserInfoPacket.getLength()))).append("]");
                }
                return s.toString();
            }
            default:
                return "type " + dataType + ": " + SimulatedWristband.hex(p, 0, p.length);
        }
    }

    public int getFamilyId() {
        return familyId;
    }

    /** The members the app sent, read by the app's own UserInfoPacket. */
    public List<UserInfoPacket> getMembers() {
        List<UserInfoPacket> list = new ArrayList<UserInfoPacket>();
        for (byte[] m : members) {
            list.add(new UserInfoPacket(m));
        }
        return list;
    }
}
