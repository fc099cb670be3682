/*
 * Sits between DataSender and a PacketSender. It splits each queued Block into frames for the
 * transport, and rebuilds Blocks from frames the device sends on its own. A sent block waits in
 * pendingAckPackets until a command-5 ack frame arrives. A status byte of 1, 2 or 3, a failed
 * frame or a five-second timeout sends it to handleFailure. Incoming frames with command 2 or 4
 * are gathered per connectionKey in inFlightPackets, and each completed block is answered with a
 * command-5 ack. onStart wires the transport's reports to ackListener.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

public class BlockSender extends TransferQueue {

	private BlockListener listener = null;
	private PacketSender transport;

	public BlockSender(PacketSender transport) {
		super();
		this.transport = transport;
	}

	private void handleFailure(final Block block) {
		// Below 1, the block's connection is cleared and the block goes back to the front of the
		// queue. Otherwise it is removed from pendingAckPackets and the listener gets onFailed.
		int attempts = block.addAttempts(1);
		if (attempts < 1) {
			transport.clearConnection(block.getDataType(), block.getChannel());
			log("block" + block + " 失败次数：" + block.getAttempts());
			log("开始重发这个block");
			setSendFinished(true);
			submitUrgent(block);
		} else {
			log("block" + block + " 失败次数：" + block.getAttempts() + "  次数达到上限");
			pendingAckPackets.remove(block.connectionKey());
			transport.clearConnection(block.getDataType(), block.getChannel());
			setSendFinished(true);
			if (listener != null) {
				listener.onFailed(this, block);
			}

		}
	}

	// 处理数据包数据
	private void handlePacket(final Frame frame) {
		if (frame.cmdType == 2 || frame.cmdType == 4) {
			log("收到了一个 设备主动packet");
			Block block = (Block) inFlightPackets.get(frame.connectionKey());
			// A header frame arriving while a block with a header is already being built starts a
			// new block, and the partial one is dropped.
			if (frame.getIndex() == 0 && (block != null) && (block.getHeader() != null)) {
				block = null;
				inFlightPackets.remove(frame.connectionKey());
			}
			if (block == null) {
				block = new Block();
				block.maxAttempts = 2;
				inFlightPackets.put(frame.connectionKey(), block);
			}
			boolean good = true;
			if (block.acceptPacket(frame)) {
				inFlightPackets.remove(frame.connectionKey());

				boolean crcValid = block.isCrcValid();
				if (crcValid) {
					log("block crc校验通过");
				} else {
					log("block crc校验失败");
					good = false;
				}

				if (listener != null && good) {
					listener.onReceive(this, block);
				}

				// Ack status goes in the first extra byte: 0 when the CRC matched, 2 when it did
				// not. isAckSuccessful reads the same codes as success and failure.
				byte[] tmp = new byte[8];
				if (good) {
					tmp[0] = 0;
				} else {
					tmp[0] = 2;
				}

				Frame.Header header = new Frame.Header((short) 0, (short) 0, (short) 0, null, tmp);
				Frame pk = new Frame(frame.channel, (short) (5), frame.dataType, (short) (0), 0, header);
				log("向设备侧发送ACK包");
				transport.sendAck(pk);
			}
		} else if (frame.cmdType == 5) {
			log("收到了设备ack包，data_type=" + (int) frame.dataType);
			Block block = (Block) pendingAckPackets.get(frame.connectionKey());
			if (block != null) {
				block.cancelTimeout();
				pendingAckPackets.remove(frame.connectionKey());
				if (isAckSuccessful(block, frame)) {
					setSendFinished(true);
					if (listener != null) {
						listener.onSent(this, block);
					}
				} else {
					handleFailure(block);
				}
			}
		}

	}

	// 设备ack状态为1、2、3时视为失败
	private boolean isAckSuccessful(Block block, Frame pack) {
		// Signed first extra byte of the ack header; any value other than 1, 2 or 3, including 0,
		// counts as success.
		int reportType = pack.getHeader().getFirstByte();
		return reportType != 2 && reportType != 3 && reportType != 1;
	}

	public interface BlockListener extends QueueListener {

	}

	private PacketSender.PacketListener ackListener = new PacketSender.PacketListener() {
		@Override
		public void onReceive(TransferQueue sender, Packet packet) {
			handlePacket((Frame) packet);
		}

		// 发送失败
		@Override
		public void onFailed(TransferQueue sender, Packet packet) {
			Frame frame = (Frame) packet;

			// A failed outgoing ack is not retried. A failed data frame, by contrast, fails its
			// whole pending block.
			if (frame.getCmdType() == 5) {
				log("向设备发送的ack包发送失败");
				sender.sendNextIfIdle();
			} else {
				Block block = (Block) pendingAckPackets.get(frame.connectionKey());
				if (block != null) {
					handleFailure(block);
				} else {
					sender.sendNextIfIdle();
				}
			}
		}

		// 已经发送了 等待ack或者结束
		@Override
		public void onSent(TransferQueue sender, Packet packet) {
			if (packet != null) {
				Frame frame = (Frame) packet;
				if (frame.getCmdType() == 5) {
					log("向设备发送的ack包发送成功");
					sender.sendNextIfIdle();
				} else {
					Block block = (Block) pendingAckPackets.get(frame.connectionKey());
					if (block != null) {
						// Only the block's last frame starts the ack wait; earlier frames just let
						// the transport continue.
						if (block.isAckOf(packet)) {
							sender.clearConnection(block.getDataType(), block.getChannel());
							log("block:" + block + " 发送完成,开始等待ack");
							block.setMaxAttempts(3);
							// 5000 ms on workerHandler; if no ack cancels it first, handleFailure
							// runs.
							block.schedule(5 * 1000, new Packet.TimeoutListener() {
								@Override
								public void onTimeout(Packet packet) {
									Block timeoutBlock = (Block) packet;
									log("timeoutBlock " + timeoutBlock + " 等待ack超时了");
									timeoutBlock.cancelTimeout();
									handleFailure(timeoutBlock);
								}
							}, workerHandler);

							Block next = (Block) sendQueue.peek();
							if (next != null) {
								log("有下一个block等待被发送");
								// The queue is advanced here only when the next block has another
								// data type. A block of the same type stays queued until this
								// block's ack or failure.
								if (next.getDataType() != block.getDataType()) {
									log("下一个block和当前等待ack的block不同数据类型，可以发送");
									setSendFinished(true);
									sendNextIfIdle();
								} else {
									log("下一个block和当前等待ack的block相同数据类型，不可以发送");

								}
							} else {
								log("没有下一个block等待被发送");
								setSendFinished(true);
								sendNextIfIdle();
							}
						} else {
							sender.sendNextIfIdle();
						}

					} else {
						sender.sendNextIfIdle();
					}
				}
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		transport.setListener(ackListener);
		transport.onStart();
	}

	@Override
	public void clearByType(final int dataType) {
		super.clearByType(dataType);
		transport.clearByType(dataType);
	}

	@Override
	public void clearConnection(int dataType, int channel) {
		super.clearConnection(dataType, channel);
		transport.clearConnection(dataType, channel);
	}

	public void setListener(BlockListener listener) {
		this.listener = listener;
	}

	@Override
	protected void sendPacket(Packet packet) {
		log("开始发送下一个block");
		// A block goes to the transport as its header frame followed by its data frames.
		transport.submitAll(packet.split());
	}

}
