/*
 * Priority-ordered send queue that hands packets one at a time to a subclass's sendPacket and
 * tracks those awaiting replies. Packets enter through submit, submitAll or the urgent variants,
 * each of which assigns a priority and then calls sendNextIfIdle. sendNext polls the
 * highest-priority packet only while sendFinished is true, sets it false, and records the packet
 * in pendingAckPackets when the subclass tracks it. A subclass sets sendFinished back to true when
 * the send ends. The clear methods drop queued and pending packets by channel, by connection key
 * or all at once, and all instances share one static worker thread and Handler.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public abstract class TransferQueue {
	private final String tag = this.getClass().getSimpleName();
	/**
	 * Ordered by Packet.compareTo, so the highest priority is polled first. Urgent packets use
	 * Integer.MAX_VALUE and normal ones decreasing serials.
	 */
	protected PriorityQueue<Packet> sendQueue = new PriorityQueue<>();//发送队列
	protected volatile Packet currentPacket=null;//当前packet
	protected Map<String, Packet> inFlightPackets = new HashMap<>();//当前步骤已完成packets
	/**
	 * Keyed by connectionKey, so it holds at most one packet per data type and channel; a newer
	 * packet with the same key replaces the older.
	 */
	protected Map<String, Packet> pendingAckPackets = new HashMap<>();
	/**
	 * True when no packet is being sent; sendNextIfIdle only dispatches while it is set.
	 */
	protected volatile boolean sendFinished = true;//一个packet发送完成标志位
	/**
	 * Next priority to hand out. It is decremented before use, so the first submit gets
	 * Integer.MAX_VALUE-6, always below the urgent value.
	 */
	private volatile int nextSerial=Integer.MAX_VALUE-5;
	
	public static HandlerThread workerThread = new HandlerThread("transThread");
	public static Handler workerHandler = null;
	
	static{
		// Started once when the class loads. workerHandler posts to its looper, and PacketSender
		// runs all write results and received data there.
		workerThread.start();
		workerHandler=new Handler(workerThread.getLooper());
	}
	//清除蓝牙称相关数据
	private void clearScalePackets(){
		// Matches are collected first and removed after the loops, since removing while iterating
		// a PriorityQueue or HashMap view would throw ConcurrentModificationException.
		List<Packet> temp1 = new ArrayList<Packet>(); //临时集合1
		List<Packet> temp2 = new ArrayList<Packet>(); //临时集合2
		List<Packet> temp3 = new ArrayList<Packet>(); //临时集合3
		//队列相关数据清除
		for(Packet packet : sendQueue){
			if(packet.getChannel()==3){ //过滤我们想要的数据
				temp1.add(packet); //将数据放入临时集合1中
			}
		}
		//发送的数据清除
		for(Packet packet:inFlightPackets.values()){
			if(packet.getChannel()==3){
				// Queued packets need no cancel here: their timers were cancelled when they were
				// submitted.
				packet.cancelTimeout(); //清除发送超时定时器
				temp2.add(packet); //集合2存放需要清除的对象
			}
		}
		//发送完成但是还没有收到响应的数据
		for(Packet packet : pendingAckPackets.values()){
			if(packet.getChannel()==3){
				packet.cancelTimeout();
				temp3.add(packet); //集合三存放需要清除的对象
			}
		}
		Log.e("qlm", "蓝牙称-temp1.size :"+temp1.size());
		Log.e("qlm", "蓝牙称-temp2.size :"+temp2.size());
		Log.e("qlm", "蓝牙称-temp3.size :"+temp3.size());
		//执行相关数据的清除工作
		for(int i=0; i<temp1.size(); i++){
			sendQueue.remove(temp1.get(i)); //移除队列中的零时对象
		}
		for(int i=0; i<temp2.size(); i++){
			// values().remove drops one map entry holding that packet.
			inFlightPackets.values().remove(temp2.get(i)); //移除正在发送的临时对象
		}
		for(int i=0; i<temp3.size(); i++){
			pendingAckPackets.values().remove(temp3.get(i)); //移除未响应的零时对象
		}
	}
	//手环的数据清除
	private void clearBandPackets(){
		// Same steps as clearScalePackets, for channel 1.
		List<Packet> temp1 = new ArrayList<Packet>(); //临时集合1
		List<Packet> temp2 = new ArrayList<Packet>(); //临时集合2
		List<Packet> temp3 = new ArrayList<Packet>(); //临时集合3
		//队列相关数据清除
		for(Packet packet : sendQueue){
			if(packet.getChannel()==1){ //过滤我们想要的数据
				temp1.add(packet); //将数据放入临时集合1中
			}
		}
		//发送的数据清除
		for(Packet packet:inFlightPackets.values()){
			if(packet.getChannel()==1){
				packet.cancelTimeout(); //清除发送超时定时器
				temp2.add(packet); //集合2存放需要清除的对象
			}
		}
		//发送完成但是还没有收到响应的数据
		for(Packet packet : pendingAckPackets.values()){
			if(packet.getChannel()==1){
				packet.cancelTimeout();
				temp3.add(packet); //集合三存放需要清除的对象
			}
		}
		Log.e("qlm", "手环-temp1.size :"+temp1.size());
		Log.e("qlm", "手环-temp2.size :"+temp2.size());
		Log.e("qlm", "手环-temp3.size :"+temp3.size());
		//执行相关数据的清除工作
		for(int i=0; i<temp1.size(); i++){
			sendQueue.remove(temp1.get(i)); //移除队列中的零时对象
		}
		for(int i=0; i<temp2.size(); i++){
			inFlightPackets.values().remove(temp2.get(i)); //移除正在发送的临时对象
		}
		for(int i=0; i<temp3.size(); i++){
			pendingAckPackets.values().remove(temp3.get(i)); //移除未响应的零时对象
		}
	}
	/**
	 * 设备通道打通完成时被调用
	 */
	public void onStart() {

	}

	/**
	 * 按类型清除发送数据
	 */
	public synchronized void clearByType(int type){
		// Unknown types do nothing. The serial is reset only when no packet awaits a reply and
		// none is queued, so packets that are still queued keep their order.
		switch (type) {
			case 1: //清除手环相关数据
				Log.e("qlm", "-开始清除手环数据-");
				clearBandPackets();
				Log.e("qlm", "-手环数据清除完成-");
				if(pendingAckPackets.size()==0){
					setSendFinished(true); //设置当前包发送完成 
					if(sendQueue.size()==0) resetSerial(); //重置优先级
				}
				//清除完手环相关的东西之后看队列是否完成
				if(sendQueue.size()==0){
					setSendFinished(true);
				}
				break;
			case 3:{//清除蓝牙称相关数据
				Log.e("qlm", "-开始清除蓝牙称数据-");
				clearScalePackets();
				Log.e("qlm", "-蓝牙称数据清除完成-");
				if(pendingAckPackets.size()==0){
					setSendFinished(true); //设置当前包发送完成
					if(sendQueue.size()==0) resetSerial(); //重置优先级
				}
				//清除完蓝牙称相关的东西之后看队列是否完成
				if(sendQueue.size()==0){
					setSendFinished(true);
				}
				}break;
			// Clears everything, cancels pending timers and resets the serial regardless of state.
			case 10008:{ //清除全部数据
				Log.e("qlm", "-开始全部数据-");
				sendQueue.clear();
				inFlightPackets.clear();
				for(Packet packet : pendingAckPackets.values()){
					packet.cancelTimeout();
				}
				pendingAckPackets.clear();
				setSendFinished(true);
				resetSerial();
				}break;
			default:
				break;
			}
	}
	//清除当前连接
	public void clearConnection(int dataType, int channel){
		// Same key format as Packet.connectionKey. Only that type's queued packets are removed:
		// an ACK queued for another type must still go out.
		String key=dataType+"connect"+channel;
		Packet temp=pendingAckPackets.get(key);
		if(temp!=null){
			temp.cancelTimeout();
		}
		pendingAckPackets.remove(key);
		inFlightPackets.remove(key);
		
		// Collected first and then removed with removeAll, so the queue is not modified while it
		// is iterated.
		List<Packet> temps=new ArrayList<>();
		for (Packet packet : sendQueue) {
			if (key.equals(packet.connectionKey())) {
				temps.add(packet);
			}
		}
		if(temps.size()>0){
			sendQueue.removeAll(temps);
		}
	}
	
	protected abstract void sendPacket(Packet pkg);
	
	protected void log(String msg){
	}
	
	/**
	 * 发送一组packet
	 */
	public void submitAll(List<Packet> pkgs) {
		// Serials are taken in list order, so the list's packets leave in that order, behind
		// anything queued earlier. Attempts restart at zero.
		for (Packet p : pkgs) {
			p.attempts=0;
			p.cancelTimeout();//停止定时
			p.setPriority(nextSerial());
		}
		log("putForSend--list --1");
		sendQueue.addAll(pkgs);
		log("putForSend--list --2");
		this.sendNextIfIdle();
	}
	
	protected synchronized void setSendFinished(boolean sendFinished) {
		this.sendFinished=sendFinished;
	}

	public void sendNext() {
		if(sendQueue.size()>0){
			Packet current=sendQueue.poll();
			if(null!=current){
				if(this instanceof PacketSender) {
            			log("取得一个packet，准备发送");
            		}else if(this instanceof BlockSender){
            			log("取得一个block，准备发送");
            		}else if(this instanceof DataSender){
            			log("取得一个data，准备发送");
            		}
			    currentPacket=current;
			    this.setSendFinished(false);//真正发送前才设置
			    // sendPacket runs on the caller's thread, and trackSent follows it, so a tracked
			    // packet is recorded only after its write was started.
			    sendPacket(currentPacket);
			    trackSent(currentPacket);
			}
		}else{
			// An empty poll marks the queue idle and restarts serials, since nothing is left whose
			// order depends on them.
			setSendFinished(true);//reset
			log("发送队列目前为空");
			resetSerial();//重置仅仅是要确保不会再有packet了，才能重置
		}
	}

	/**
	 * Normal entry: the packet gets the next lower serial, so packets go out in submission order
	 * after urgent ones, and attempts restart at zero.
	 */
	public void submit(Packet p) {
			p.setPriority(nextSerial());
			p.attempts=0;
			p.cancelTimeout();//停止定时
			sendQueue.add(p);
			sendNextIfIdle();
	}
	/**
	 * 队列中是否包含某类型的数据
	 */
	public boolean hasQueuedType(int type) {
		// Checks only queued packets; the one being sent has already been polled out.
		for (Packet p : sendQueue) {
			if(p.getDataType()==type) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Does nothing while a send is in progress. The subclass's completion handling must set
	 * sendFinished before the next packet can leave.
	 */
	public void sendNextIfIdle() {
		log("checkAndSendNext, +lastSendFinish = "+isSendFinished());
		if(isSendFinished()){
		    this.sendNext();
		}
	}

	/**
	 * Like submitUrgent, but also restarts the attempt count.
	 */
	public void submitUrgentRetry(Packet p) {
		p.cancelTimeout();
		p.attempts=0;
		p.setPriority(Integer.MAX_VALUE);
		sendQueue.add(p);
		sendNextIfIdle();
	}
	
	/**
	 * Counts down from Integer.MAX_VALUE-5. On reaching Integer.MIN_VALUE it restarts at
	 * Integer.MAX_VALUE-5 and returns that value.
	 */
	protected synchronized int nextSerial() {
		nextSerial--;
		if(nextSerial==Integer.MIN_VALUE) {
			nextSerial=Integer.MAX_VALUE-5;
		}
		return nextSerial;
	}

	protected boolean shouldTrack(Packet pkg) {
		return true;
	}
	
	protected synchronized void resetSerial() {
		nextSerial=Integer.MAX_VALUE-5;
	}
	
	/**
	 * pendingAckPackets keeps one entry per connectionKey, so trackSent overwrites an earlier
	 * packet with the same key.
	 */
	protected void trackSent(Packet pkg){
		if(this.shouldTrack(pkg)){
    		pendingAckPackets.put(pkg.connectionKey(), pkg);
    	}
	}
	
	
	/**
	 * Priority Integer.MAX_VALUE puts the packet ahead of every serial-numbered one. Attempts are
	 * left as they are, which the retry in PacketSender relies on.
	 */
	public void submitUrgent(Packet p) {
			p.cancelTimeout();
			p.setPriority(Integer.MAX_VALUE);
			sendQueue.add(p);
			sendNextIfIdle();
	}
	
	protected synchronized boolean isSendFinished() {
		return sendFinished;
	}
	
	/**
	 * Callbacks used by queue subclasses. PacketSender reports onSent and onFailed once per write
	 * and onReceive once per parsed frame.
	 */
	public static interface QueueListener{
		void onSent(TransferQueue queue, Packet packet);
		void onFailed(TransferQueue queue, Packet packet);
		void onReceive(TransferQueue queue, Packet packet);
	}

}
