/*
 * Tests the block layer of the Bluetooth transfer. It covers how Block splits a payload into a
 * header frame and 16-byte data frames and joins them back, how DataSplitter cuts long data into
 * blocks, and how BlockSender sends and waits for acknowledgements. Link sits under BlockSender:
 * it records every frame written, reports a write as done only when the test calls writeDone, and
 * feeds arriving frames through a byte round trip. Listener records what BlockSender reports as
 * sent and received.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.bluetooth.ota.Crc16Calculator;
import com.cymetro.mondeerscale.model.UserCount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class BlockTest {

    /**
     * The link below BlockSender: keeps the frames BlockSender writes, reports a write done as
     * PacketSender does on the stack's write result, and hands BlockSender the frames that arrive.
     */
    private static class Link extends PacketSender {
        /**
         * Frames in write order; the last one is the frame writeDone reports.
         */
        final List<Frame> written = new ArrayList<Frame>();
        PacketListener up;

        Link() {
            // No underlying link is passed; every method that would use one is overridden.
            super(null);
        }

        @Override
        public void setListener(PacketListener listener) {
            up = listener;
        }

        @Override
        public void onStart() {
        }

        @Override
        protected void sendPacket(Packet pkg) {
            written.add((Frame) pkg);
        }

        void writeDone() {
            // Marks the link free before reporting, so BlockSender may write its next frame from
            // inside onSent.
            setSendFinished(true);
            up.onSent(this, written.get(written.size() - 1));
        }

        void arrive(Frame f) {
            // Each frame is serialised and parsed again, so the receiving side sees only what
            // survives toBytes and parse.
            Frame parsed = new Frame();
            parsed.parse(f.toBytes());
            up.onReceive(this, parsed);
        }

        /** A sport block of the band (type 5): 16-byte records, the user id as header serial. */
        void arriveSport(byte[] records, int crc) {
            // Records are cut into whole 16-byte pieces: 32 bytes give a header frame at index 0
            // and data frames at indexes 1 and 2.
            int frames = records.length / 16;
            Frame.Header header = new Frame.Header((short) frames, (short) 16, (short) crc, "20001", new byte[8]);
            arrive(new Frame((short) 1, (short) 2, (short) 5, (short) frames, 0, header));
            for (int i = 0; i < frames; i++) {
                arrive(new Frame((short) 1, (short) 2, (short) 5, (short) frames, i + 1,
                        Arrays.copyOfRange(records, i * 16, i * 16 + 16)));
            }
        }
    }

    private static class Listener implements BlockSender.BlockListener {
        final List<Packet> sent = new ArrayList<Packet>(), received = new ArrayList<Packet>();

        public void onSent(TransferQueue q, Packet p) {
            sent.add(p);
        }

        public void onFailed(TransferQueue q, Packet p) {
        }

        public void onReceive(TransferQueue q, Packet p) {
            received.add(p);
        }
    }

    private static byte[] payload(int length) {
        byte[] p = new byte[length];
        for (int i = 0; i < length; i++) {
            // A varying pattern, so a misplaced slice shows: payload(3) is {3, 10, 17}.
            p[i] = (byte) (i * 7 + 3);
        }
        return p;
    }

    @Test
    public void payloadIsSplitIntoIndexFramesAndJoinedBack() {
        // The scale's member list: channel 3, three 16-byte members, the family count in the header.
        byte[] members = payload(48);
        Block out = new Block((short) 2, (short) 102, members);
        out.setChannel((short) 3);
        out.getExtras().put("enable", new UserCount(5).encode());
        List<Packet> frames = out.split();

        // 48 bytes give one header frame plus 48 / 16 = 3 data frames.
        assertEquals(4, frames.size());
        Frame head = (Frame) frames.get(0);
        assertEquals(0, head.getIndex());
        assertEquals(3, head.getFlag());
        Frame.Header h = head.getHeader();
        assertEquals(48, h.getTotal());
        // The header carries the total length, the CRC-16 of the whole payload and the member
        // count passed in the extras.
        assertEquals(new Crc16Calculator().computeCrc(members), h.getChecksum());
        assertEquals(5, new UserCount(h.getPayload()).getCount());
        for (int i = 1; i < 4; i++) {
            Frame f = (Frame) frames.get(i);
            assertEquals(i, f.getIndex());
            assertEquals(3, f.getChannel());
            assertArrayEquals(Arrays.copyOfRange(members, (i - 1) * 16, i * 16), f.getPayload());
        }
        // Only the last data frame counts as the one the device acknowledges.
        assertTrue(out.isAckOf(frames.get(3)));
        assertFalse(out.isAckOf(frames.get(2)));

        Block in = new Block();
        for (int i = 0; i < 4; i++) {
            Frame f = new Frame();
            f.parse(((Frame) frames.get(i)).toBytes());
            // acceptPacket returns true only when the last frame completes the block.
            assertEquals(i == 3, in.acceptPacket(f));
        }
        assertEquals(3, in.getChannel());
        assertArrayEquals(members, in.getPayload());
        assertTrue(in.isCrcValid());

        // More than 240 bytes goes out as several blocks; only the last one ends the data.
        DataSplitter data = DataSplitter.create((short) 2, (short) 105, payload(500));
        List<Packet> blocks = data.split();
        assertEquals(3, blocks.size());
        assertEquals(20, blocks.get(2).getPayload().length);
        assertFalse(data.isLast(blocks.get(1)));
        assertTrue(data.isLast(blocks.get(2)));
    }

    @Test
    public void receivedBlockIsCheckedByCrcAndAcked() {
        Link link = new Link();
        BlockSender sender = new BlockSender(link);
        Listener listener = new Listener();
        sender.setListener(listener);
        sender.onStart();

        byte[] records = payload(32);
        int crc = new Crc16Calculator().computeCrc(records);
        // The band's 32-byte sport block arrives with a matching CRC. It is delivered once, with
        // the device address taken from the header serial.
        link.arriveSport(records, crc);
        assertEquals(1, listener.received.size());
        Block block = (Block) listener.received.get(0);
        assertArrayEquals(records, block.getPayload());
        assertEquals("20001", block.getDeviceAddress());
        // The ACK is the first frame written to the link: command type 5, the sport data type, and
        // status 0 in the header.
        Frame ack = link.written.get(0);
        assertEquals(5, ack.getCmdType());
        assertEquals(5, ack.getDataType());
        assertEquals(0, ack.getHeader().getFirstByte());
        // Frees the link so the next ACK can be written.
        link.writeDone();

        // One byte changed on the air: not delivered, ACK status 2.
        records[20] ^= 1;
        // One bit of byte 20, in the second data frame, is flipped while the old CRC is kept, so
        // the check fails.
        link.arriveSport(records, crc);
        assertEquals(1, listener.received.size());
        assertEquals(2, link.written.size());
        assertEquals(2, link.written.get(1).getHeader().getFirstByte());
    }

    @Test
    public void sentBlockWaitsForDeviceAckAndOwedAckStillGoesOut() {
        Link link = new Link();
        BlockSender sender = new BlockSender(link);
        Listener listener = new Listener();
        sender.setListener(listener);
        sender.onStart();

        // Alarms (type 105): 20 bytes go out as a header and two data frames, one at a time.
        Block alarms = new Block((short) 2, (short) 105, payload(20));
        // submit writes the header at once. Each writeDone releases the next frame, so after two
        // of them the third frame, index 2, is on the air.
        sender.submit(alarms);
        link.writeDone();
        link.writeDone();
        assertEquals(3, link.written.size());
        assertEquals(2, link.written.get(2).getIndex());

        // The band's block arrives while the last frame is on the air: its ACK is owed.
        link.arriveSport(payload(16), new Crc16Calculator().computeCrc(payload(16)));
        // The owed ACK is held while the last frame is in flight and is written only after that
        // write completes.
        link.writeDone();
        assertEquals(4, link.written.size());
        assertEquals(5, link.written.get(3).getCmdType());
        link.writeDone();
        // Writing every frame is not enough: the block is not reported as sent yet.
        assertTrue(listener.sent.isEmpty());

        Frame.Header status = new Frame.Header((short) 0, (short) 0, (short) 0, null, new byte[]{0});
        // A status frame of command type 5 for data type 105 with status 0 is the device's ACK.
        // Only then is the very same Block object reported as sent.
        link.arrive(new Frame((short) 1, (short) 5, (short) 105, (short) 0, 0, status));
        assertEquals(1, listener.sent.size());
        assertTrue(listener.sent.get(0) == alarms);
    }
}
