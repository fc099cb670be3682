/*
 * Base for units sent over the Bluetooth link: each carries command and data types, a payload, a
 * channel and a priority, and subclasses turn it into bytes and split it into smaller packets.
 * Packets sort by priority, so a PriorityQueue serves the highest one first. An optional timeout
 * posts a task on a given Handler, and the task reports to a listener unless cancelTimeout runs
 * first. schedule cancels any earlier timer before arming a new one.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Packet implements Comparable {
	private final String name= this.getClass().getSimpleName();
	
	protected int flags;//标志位
	protected int priority=0;//优先级
	protected int  group;
	protected byte[] payload= new byte[]{};//负载
	/**
	 * Channel 1 unless a constructor or setter changes it. It is part of connectionKey, so
	 * changing it changes which queue entries the packet matches.
	 */
	protected short channel=1;
	protected int  maxAttempts=1;
    protected int attempts;
	protected String deviceAddress;
    protected short cmdType;
    protected short dataType;
	
	protected Map<String, Object> extras=new HashMap<>();


    /**
     * Checks callback when it runs, so a timeout whose callback was cleared by cancelTimeout
     * reports nothing.
     */
    private Runnable timeoutTask=new Runnable() {
        @Override
        public void run() {
            if(callback!=null) {
                callback.onTimeout(Packet.this);
            }
        }
    };
    private Handler timer=null;
	private TimeoutListener callback;
	
	
	public Packet(){
	}
	
	public Packet(short cmd_type, short data_type, byte[] payload){
		this(cmd_type,data_type,payload,(short)-1);
	}
	public Packet(short cmd_type, short data_type, byte[] payload,short channel){
		super();
		this.cmdType =cmd_type;
        this.dataType=data_type;
		this.payload=payload;
		// -1 is the three-argument form's "no channel given": the default channel 1 stays.
		if (channel != -1) {
			this.channel = channel;
		}
	}


	
	public abstract List<Packet> split();
	
	public abstract byte[] toBytes();
	
	public void setPriority(int p) {
		this.priority=p;
	}
	
	

	

	
	public static interface TimeoutListener{
        void onTimeout(Packet packet);
    }
	

	
	/**
	 * The timeout is in milliseconds, as Handler.postDelayed takes it. With a null handler the old
	 * timer is still cancelled and the callback stored, but nothing is armed.
	 */
	public void schedule(int timeout, TimeoutListener callback, Handler handler){
		try {
			cancelTimeout();
			this.callback=callback;
			timer=handler;
			if(timer!=null) {
                timer.removeCallbacks(timeoutTask);
                timer.postDelayed(timeoutTask, timeout);
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress=deviceAddress;
	}
	
	public void setChannel(short channel) {
		this.channel=channel;
	}
	
	
	/**
	 * 使支持多线程
	 */
	public synchronized int addAttempts(int i) {
		// Negative steps are allowed and the count is clamped at zero, e.g. 1 plus -3 gives 0.
		// Synchronized so that concurrent callers each get a distinct total.
		this.attempts+=i;
		if(this.attempts<0) {
			this.attempts=0;
		}
		return this.attempts;
	}
	
	
	/**
	 * Reversed order: the higher priority compares as smaller, e.g. priority 9 against 3 gives -1,
	 * so it comes out of a PriorityQueue first.
	 */
	public int comparePriority(Packet o) {
		if(this.priority>o.priority) {
			return -1;
		}else if(this.priority<o.priority) {
			return 1;
		}else {
			return 0;
		}
	}
	
	public void setFlags(int flags) {
		this.flags=flags;
	}
	
	
	public void setGroup(int group) {
		this.group=group;
	}
	
	public void setChannelCode(int channel) {
		// Values outside the short range are truncated by the cast, e.g. 65537 becomes 1.
		this.channel=(short)channel;
	}
	
	public String connectionKey() {
		// Keys a packet by data type and channel, e.g. data type 2 on channel 1 gives "2connect1".
		// TransferQueue builds the same string to find and clear packets.
		return dataType+"connect"+channel;
	}
	
	public void setMaxAttempts(int max) {
		this.maxAttempts=max;
	}
	
	/**
	 * A second call finds no timer and only clears the callback again.
	 */
	public void cancelTimeout() {
		try{
			if(timer!=null) {
                timer.removeCallbacks(timeoutTask);
                timer =null;
            }
			callback =null;
		}catch(Exception e) {
            e.printStackTrace();
		}
	}
	
	public byte[] getPayload() {
		return payload;
	}
	
	public int getAttempts() {
		return attempts;
	}
	
	public short getCmdType() {
		return cmdType;
	}

    public short getDataType(){
        return dataType;
    }

	public int getFlags() {
		return flags;
	}
	
	public int getGroup() {
		return group;
	}
	
	public short getChannel() {
		return channel;
	}
	
	public Map<String, Object> getExtras(){
		return extras;
	}
	
	public String getDeviceAddress() {
		return deviceAddress;
	}

	
	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException if the other object is not a Packet.
		return this.comparePriority((Packet) another);
	}

    @Override
    public String toString() {
        return "cmd_type:"+cmdType+
                "   data_type"+dataType+
                " payload_len:"+(payload!=null?payload.length:0);
    }


}
