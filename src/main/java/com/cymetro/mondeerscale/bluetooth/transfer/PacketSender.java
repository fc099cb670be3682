/*
 * Writes queued packets to the wristband or the scale over BLE and turns the devices' replies into
 * parsed frames for a listener. sendNext in the base queue hands one packet at a time to
 * sendPacket, which picks the device by channel and the write method by command type. Each
 * device's listener posts its write result or timeout onto the shared worker thread. There,
 * success marks the send finished, and failure resends the packet once at the front of the queue
 * before reporting it as failed. Incoming bytes are parsed into Frame objects on the same thread,
 * but a wristband reply starting with 0x1A instead clears the current transfer and broadcasts that
 * the device version is old.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;

import java.util.Arrays;

public class PacketSender extends TransferQueue {

	public interface PacketListener extends QueueListener {}

	/**
	 * Receives sent, failed and received events. It may stay null, and every callback checks for
	 * that.
	 */
	private PacketListener listener = null;

	/**
	 * The manager argument is not kept; devices are reached through BleManager.
	 */
	public PacketSender(BluetoothManager manager){

	}

	@Override
	public void onStart() {
		// Wristband results go to wristbandListener and scale results go to scaleListener. This must
		// run before any write, or results never reach this queue.
		BleManager.getInstance().getWristbandDevice().setDeviceListener(wristbandListener);
		BleManager.getInstance().getScaleDevice().setDeviceListener(scaleListener);
		super.onStart();
	}
	
	@Override
	public void clearConnection(int dataType, int channel) {
		super.clearConnection(dataType, channel);
		// An ACK still queued goes out now: nothing else polls this queue after a block's last frame.
		sendNextIfIdle();
	}

	public void setListener(PacketListener listener) {
		this.listener = listener;
	}

	/**
	 * Queues the ACK of a received block ahead of waiting frames; sendPacket writes it through
	 * writeAck.
	 */
	public void sendAck(Frame ack) {
		submitUrgent(ack);
	}

	@Override
	protected void sendPacket(Packet pkg) {
		// A null packet or a busy wristband skips the write.
		if(pkg != null && !BleManager.getInstance().getWristbandDevice().isBusy()){
				log("开始往设备写packet");
				byte[] bytes=pkg.toBytes();
				if(pkg.getCmdType() == 5){ //收到数据后回复一个ACK给设备
					log("向设备侧写入一个ACK packet:"+ Arrays.toString(bytes));
					// Channel 1 is the wristband and 3 the scale. Any other channel is reported as
					// a failed write through wristbandListener, so it goes through the same
					// retry-then-fail path.
					if (pkg.getChannel() == 1) {
						BleManager.getInstance().getWristbandDevice().writeAck(bytes);
					}else if(pkg.getChannel() == 3){
						BleManager.getInstance().getScaleDevice().writeAck(bytes);
					}else {
						wristbandListener.onWriteResult(null, false);
					}
				}else {
					log("向设备侧写入一个普通packet:" + Arrays.toString(bytes));
					if (pkg.getChannel() == 1) {
						BleManager.getInstance().getWristbandDevice().write(bytes);
					} else if (pkg.getChannel() == 3) {
						BleManager.getInstance().getScaleDevice().write(bytes);
					} else {
						wristbandListener.onWriteResult(null, false);
					}
				}
		}
	}

	@Override
	protected boolean shouldTrack(Packet pkg) {
		// Returns false so sendNext records nothing in pendingAckPackets. A packet counts as done
		// when its write result arrives, not when the device replies.
		return false;
	}

	/**
	 * Both listeners act on currentPacket, the packet sendNext last handed to sendPacket. Results
	 * are posted to workerHandler, so result handling runs on the worker thread.
	 */
	private BluetoothManager.BleDeviceListener wristbandListener = new BluetoothManager.BleDeviceListener() {
		@Override
		public void onWriteResult(BluetoothManager btm, final boolean success) {
			TransferQueue.workerHandler.post(new Runnable() {
				@Override
				public void run() {
					log("向设备写数据" + (success ? "成功" : "失败"));
					if (success) {
						handleSuccess((Frame) currentPacket);
	                        }else {
	                        	handleFailure((Frame) currentPacket);
	                        }
					
				}
				
			});
		}
		
		// Only marks the send finished. The next packet goes out at the next submit or
		// sendNextIfIdle call, such as the one in clearConnection.
		private void handleSuccess(final Frame pkg) {
			setSendFinished(true);
			if(null!=listener) {
        			listener.onSent(PacketSender.this, pkg);
        		}
		}

		// A null current packet just frees the queue.
		private void handleFailure(final Frame pkg) {
			if(pkg==null){
        			setSendFinished(true);
        			return;
        		}
        		// attempts counts failures here: the first failure gives 1 and resends, the second
        		// gives 2 and reports onFailed.
        		int attempts=pkg.addAttempts(1);
			//失败两次后放弃
			if(attempts<2) {
        			log("packet"+pkg+" 失败次数："+pkg.getAttempts());
        			log("开始重发这个packet");
                    // Marked finished before resubmitting, so sendNextIfIdle inside submitUrgent
                    // writes the packet right away. submitUrgent keeps the attempt count, unlike
                    // submitUrgentRetry.
                    setSendFinished(true);
        			submitUrgent(pkg);
			}else {
				log("packet"+pkg+" 失败次数："+pkg.getAttempts()+"  次数达到上限");
				setSendFinished(true);
				if(null!=listener) {
            			listener.onFailed(PacketSender.this, pkg);
            		}
			}
		}

		@Override
		public void onWriteTimeout(BluetoothManager btm) {
			// A timeout counts as a failed write and follows the same retry rule.
			TransferQueue.workerHandler.post(new Runnable() {
				@Override
				public void run() {
					log("向设备写数据超时");
					handleFailure((Frame)currentPacket);
				}
			});
    		
		}

		@Override
		public void onDisconnected(BluetoothManager btm) {
			
		}

		@Override
		public void onServicesDiscovered(BluetoothManager btm) {
			
		}

		@Override
		public void onConnected(BluetoothManager btm) {
			
		}

		@Override
		public void onDeviceFound(BluetoothManager btm, BluetoothDevice bd) {
			
		}

		@Override
		public void onDataReceived(BluetoothManager btm, final byte[] bytes) {
			log(" 收到设备侧的数据:"+ Arrays.toString(bytes));
			//收到0x1A表示为版本过低的帧
			if(bytes!=null && bytes.length >= 1 && bytes[0] == 0x1A){ //设备版本较低，需要升级设备
				BleManager.getInstance().cancelBatteryTimeout();
				Intent intent = new Intent("ACTION_DEVICE_VERSION_OLD");
				App.getInstance().sendBroadcast(intent);
				// Clearing is posted so it runs on the worker thread with the other queue changes,
				// after the broadcast has gone out.
				TransferQueue.workerHandler.post(new Runnable() {
					@Override
					public void run() {
						if(currentPacket!=null){
							// clearConnection drops this type; setTransportState(1) empties the band's queue.
							clearConnection(currentPacket.dataType,currentPacket.channel);
							BleManager.getInstance().setTransportState(1);
						}
					}
				});
			}else{
				// Any other data, including an empty array, is handed to Frame.parse and then to
				// the listener as a received frame.
				workerHandler.post(new Runnable() {
					@Override
					public void run() {
						Frame rev=new Frame();
						rev.parse(bytes);
						if(null!=listener) {
							listener.onReceive(PacketSender.this, rev);
						}
					}
				});
			}
		}
    };
    /**
     * Same write-result and retry handling as wristbandListener, kept as a separate copy. Received
     * data has no 0x1A check, so every scale message is parsed.
     */
    private BluetoothManager.BleDeviceListener scaleListener = new BluetoothManager.BleDeviceListener() {
		@Override
		public void onWriteResult(BluetoothManager btm, final boolean success) {
			TransferQueue.workerHandler.post(new Runnable() {
				@Override
				public void run() {
					log("向设备写数据" + (success ? "成功" : "失败"));
					if (success) {
						handleSuccess((Frame) currentPacket);
					}else {
						handleFailure((Frame) currentPacket);
					}
					
				}
				
			});
		}
		
		private void handleSuccess(final Frame pkg) {
			setSendFinished(true);
			if(null!=listener) {
        			listener.onSent(PacketSender.this, pkg);
        		}
		}

		private void handleFailure(final Frame pkg) {
			if(pkg==null){
        			setSendFinished(true);
        			return;
        		}
        		int attempts=pkg.addAttempts(1);
			//失败两次后放弃
			if(attempts<2) {
        			log("packet"+pkg+" 失败次数："+pkg.getAttempts());
        			log("开始重发这个packet");
                    setSendFinished(true);
        			submitUrgent(pkg);
			}else {
				log("packet"+pkg+" 失败次数："+pkg.getAttempts()+"  次数达到上限");
				setSendFinished(true);
				if(null!=listener) {
            			listener.onFailed(PacketSender.this, pkg);
            		}
			}
		}

		@Override
		public void onWriteTimeout(BluetoothManager btm) {
			TransferQueue.workerHandler.post(new Runnable() {
				@Override
				public void run() {
					log("向设备写数据超时");
					handleFailure((Frame)currentPacket);
				}
			});
    		
		}

		@Override
		public void onDisconnected(BluetoothManager btm) {
			
		}

		@Override
		public void onServicesDiscovered(BluetoothManager btm) {
			
		}

		@Override
		public void onConnected(BluetoothManager btm) {
			
		}

		@Override
		public void onDeviceFound(BluetoothManager btm, BluetoothDevice bd) {
			
		}

		@Override
		public void onDataReceived(BluetoothManager btm, final byte[] bytes) {
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					log("<<<<从设备侧收到一个packet数据:"+ Arrays.toString(bytes));
					Log.d("tang","<<<<称收到一个packet数据:"+ Arrays.toString(bytes));
					Frame rev = new Frame();
					rev.parse(bytes);
					if (null != listener) {
						listener.onReceive(PacketSender.this, rev);
					}
				}
			});
		}
    };
}
