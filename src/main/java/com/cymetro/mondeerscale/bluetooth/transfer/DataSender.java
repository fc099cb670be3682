/*
 * Top queue. A DataSplitter submitted here is split into Blocks of at most 240 bytes, which go to
 * BlockSender. When BlockSender reports the last of them sent (isLast), the data counts as sent. A
 * block failure goes to handleFailure, which either retries the data at the front or reports
 * onFailed. The submit methods and onStart post to workerHandler, so queue changes happen on that
 * handler's thread. The three submit methods drop requests while BluetoothManager.getInstance(1)
 * is busy. Blocks received from the device pass to onBlockReceived with a null DataSplitter.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import com.cymetro.mondeerscale.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Application level sending queue. Splits data into blocks and sends them one
 * by one.
 */
public class DataSender extends TransferQueue {
	/**
	 * 
	 * Listener for result of data transfer
	 * 
	 */
	public interface DataListener extends QueueListener {
		void onBlockReceived(DataSender dataSender, DataSplitter data, Block block);
	}

	private BlockSender blockSender;
	private DataListener listener = null;

	public DataSender(BlockSender blockSender) {
		super();
		this.blockSender = blockSender;
	}

	private void handleFailure(final DataSplitter data) {
		int attempts = data.addAttempts(1);
		// Below 1, the data is queued again at the front through submitUrgentRetry. That call
		// still skips it while the same type is queued or Bluetooth is busy.
		if (attempts < 1) {
			log("data" + data + " 失败次数：" + data.getAttempts());
			log("开始重发这个data");
			setSendFinished(true);
			submitUrgentRetry(data);
		} else {
			log("data" + data + " 失败次数：" + data.getAttempts() + "  次数达到上限");
			setSendFinished(true);
			pendingAckPackets.remove(data.connectionKey());
			blockSender.clearConnection(data.getDataType(), data.getChannel());
			if (listener != null) {
				listener.onFailed(this, data);
			}
		}
	}

	private BlockSender.BlockListener blockListener = new BlockSender.BlockListener() {

		@Override
		public void onReceive(TransferQueue sender, Packet packet) {
			if (listener != null) {
				listener.onBlockReceived(DataSender.this, null, (Block) packet);
			}
		}

		@Override
		public void onSent(TransferQueue sender, Packet packet) {
			DataSplitter data = (DataSplitter) (pendingAckPackets.get(packet.connectionKey()));
			if (data != null) {
				// Earlier blocks only let BlockSender send the next block of the same data.
				if (data.isLast(packet)) {
					pendingAckPackets.remove(packet.connectionKey());
					setSendFinished(true);
					sender.clearConnection(data.getDataType(), data.getChannel());
					if (listener != null) {
						listener.onSent(DataSender.this, data);
					}
				} else {
					sender.sendNextIfIdle();
				}
			} else {
				sender.sendNextIfIdle();
			}
		}

		@Override
		public void onFailed(TransferQueue sender, Packet packet) {
			DataSplitter data = (DataSplitter) pendingAckPackets.get(packet.connectionKey());
			if (data != null) {
				handleFailure(data);
			} else {
				sender.sendNextIfIdle();
			}
		}
	};

	@Override
	public void onStart() {
		// On the worker thread, this queue starts before BlockSender gets its listener and starts.
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				DataSender.super.onStart();
				blockSender.setListener(blockListener);
				blockSender.onStart();
			}
		});
	}

	@Override
	public void clearByType(final int dataType) {
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				DataSender.super.clearByType(dataType);
				blockSender.clearByType(dataType);
			}
		});
	}

	@Override
	public void clearConnection(int dataType, int channel) {
		// Unlike clearByType, this runs on the caller's thread.
		super.clearConnection(dataType, channel);
		blockSender.clearConnection(dataType, channel);
	}

	public void setListener(DataListener listener) {
		this.listener = listener;
	}

	@Override
	protected void sendPacket(Packet packet) {
		log("开始发送下一个data");
		blockSender.submitAll(packet.split());
	}

	@Override
	public void submitAll(final List<Packet> packets) {
		if (!BluetoothManager.getInstance(1).isBusy()) {
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					// Packets whose data type is already queued are dropped by removing them from
					// the caller's own list. That list must therefore be mutable, and it is
					// changed later on the worker thread.
					List<Packet> filteredPacket = new ArrayList<Packet>();
					for (Packet packet : packets) {
						if (hasQueuedType(packet.getDataType())) {
							filteredPacket.add(packet);
						}
					}
					if (filteredPacket.size() > 0) {
						packets.removeAll(filteredPacket);
					}
					if (packets.size() > 0) {
						DataSender.super.submitAll(packets);
					}
				}
			});
		}
	}

	@Override
	public void submit(final Packet packet) {
		if (!BluetoothManager.getInstance(1).isBusy()) {
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					// Type 112 skips the duplicate check, so several of them can queue at once.
					// Other types are dropped while one of the same type is queued.
					if (packet.getDataType() == 112) {
						DataSender.super.submit(packet);
					} else if (!hasQueuedType(packet.getDataType())) {
						DataSender.super.submit(packet);
					}
				}
			});
		}
	}

	@Override
	public void submitUrgentRetry(final Packet packet) {
		if (!BluetoothManager.getInstance(1).isBusy()) {
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!hasQueuedType(packet.getDataType())) {
						DataSender.super.submitUrgentRetry(packet);
					}
				}
			});
		}
	}

}
