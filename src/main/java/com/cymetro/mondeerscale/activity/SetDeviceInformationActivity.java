/*
 * Shows the version details of the paired K1 or K1 MINI device in text views. The details are read
 * from the app settings' device list in onResume, so they refresh each time the screen comes back
 * into view. The mini edition hides the upgrade row and shows a fixed name instead of a serial
 * number.
 */
package com.cymetro.mondeerscale.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.DeviceInfo;
import com.cymetro.mondeerscale.util.ResUtil;

import java.util.ArrayList;

public class SetDeviceInformationActivity extends BaseActivity {

    /**
     * Fields bound once in initViews and filled in onResume; they keep their layout text when no
     * matching device is found.
     */
    TextView parentTypeView;
    TextView subDeviceTypeView;
    TextView modelView;
    TextView deviceVersionView;
    TextView softwareVersionView;
    TextView serialNumberView;

    private void initViews() {
        setTitle(getResources().getString(R.string.banBenXinXi));
        parentTypeView = (TextView) findViewById(R.id.sets_device_information_parentType);
        subDeviceTypeView = (TextView) findViewById(R.id.sets_device_information_subDeviceType);
        modelView = (TextView) findViewById(R.id.sets_device_information_model);
        deviceVersionView = (TextView) findViewById(R.id.sets_device_information_deviceVersion);
        softwareVersionView = (TextView) findViewById(R.id.sets_device_information_softwareVersion);
        serialNumberView = (TextView) findViewById(R.id.sets_device_information_serialNumber);
        if (App.isMiniEdition()) {
            findViewById(R.id.ll_device_upgrade).setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sets_device_information);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An empty device list skips everything below. Any exception while reading or showing
            // the device is printed and leaves the views as they are.
            int bleNum = App.getInstance().getSettings().getDevEntities().size();
            if (bleNum > 0) {
                ArrayList<DeviceInfo> devices = App.getInstance().getSettings()
                        .getDevEntities();
                DeviceInfo findDevice = null;
                for (DeviceInfo device : devices) {
                    // 取最后一个状态为 0 的 K1 或 K1MINI 设备
                    if (("K1".equals(device.getDeviceName()) || "K1MINI".equals(device.getDeviceName())) && device.getState() == 0) {
                        findDevice = device;
                    }
                }
                if (findDevice != null) {
                    // A parent type of 1 selects one label, and every other value selects the
                    // second label.
                    if (findDevice.getParentType() == 1) {
                        parentTypeView.setText(ResUtil.getString(this,
                                R.string.SetDeviceInformationActivity_fangDiuQiu));
                    } else {
                        parentTypeView.setText(ResUtil.getString(this,
                                R.string.SetDeviceInformationActivity_zhiNengShouHuan));
                    }

                    // The sub-type is shown only when the parent type is not 1. Values 0, 1 and 2
                    // each have a label, and any other value leaves the text unchanged.
                    if (findDevice.getParentType() != 1) {
                        switch (findDevice.getSubDeviceType()) {
                            case 0:
                                subDeviceTypeView.setText(ResUtil.getString(this,
                                        R.string.SetDeviceInformationActivity_wuPing));
                                break;
                            case 1:
                                subDeviceTypeView.setText(ResUtil.getString(this,
                                        R.string.SetDeviceInformationActivity_64x32));
                                break;
                            case 2:
                                subDeviceTypeView.setText(ResUtil.getString(this,
                                        R.string.SetDeviceInformationActivity_96x16));
                                break;
                        }
                    }

                    // 获取设备型号
                    String modelNumber = findDevice.getModel();
                    // 显示设备型号
                    modelView.setText(modelNumber);
                    deviceVersionView.setText(findDevice.getDeviceVersion());
                    softwareVersionView.setText(findDevice.getSoftwareVersion());
                    // Only outside the mini edition is the serial number built from the device's
                    // own value.
                    if (App.isMiniEdition()) {
                        serialNumberView.setText(getString(R.string.dev_name_k1_mini));
                    } else {
                        serialNumberView.setText(new String(findDevice.getSerialNumber()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
