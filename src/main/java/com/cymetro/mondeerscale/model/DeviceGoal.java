package com.cymetro.mondeerscale.model;

/**
 * 此类用于封装设备目标活动值
 */
public class DeviceGoal {


    public static int getLength() {
        return 8;
    }
    private int deviceIndex,mode;
    private int stepGoal;
    private int calorieGoal;


    public DeviceGoal(int deviceIndex, int mode, int stepGoal,int calorieGoal) {
        this.deviceIndex=deviceIndex;
        this.mode=mode;
        this.stepGoal=stepGoal;
        this.calorieGoal=calorieGoal;
    }

    public DeviceGoal(int deviceIndex, int mode,String stepGoal,String calorieGoal) {
        this.deviceIndex=deviceIndex;
        this.mode=mode;
        int defaultStep = 10000;
        try {
            // An unparsable step goal falls back to 10000, and an unparsable calorie goal to 0.
            defaultStep = Integer.parseInt(stepGoal);
        } catch (Exception e) {
        }
        this.stepGoal=defaultStep;
        int defaultCalorie =0;
        try {
            defaultCalorie=Integer.parseInt(calorieGoal);
        }catch (Exception e){
        }

        this.calorieGoal = defaultCalorie;
    }

    public byte [] toBytes(){
        byte[] bytes = new byte[getLength()];
        int index = 0;
        // deviceIndex and mode keep only their low byte.
        bytes[index++] = (byte) deviceIndex;
        bytes[index++] = (byte) mode;
        // The step goal takes four little-endian bytes, so 10000 gives 10 27 00 00. The calorie
        // goal keeps only its low two bytes, so values above 65535 wrap.
        bytes[index++] = (byte) (0xff & stepGoal);
        bytes[index++] = (byte) (0xff & (stepGoal >>> 8));
        bytes[index++] = (byte) (0xff & (stepGoal >>> 16));
        bytes[index++] = (byte) (0xff & (stepGoal >>> 24));
        bytes[index++] = (byte) (0xff & calorieGoal);
        bytes[index++] = (byte) (0xff & (calorieGoal >>> 8));
        return bytes;
    }
}
