/*
 * Lists upgradable devices (two watch models, plus the scale when App.isFeatureEnabled() is true)
 * and, on a tap, runs a chain of checks before opening AboutDeviceUpgrade with the matching code
 * and picture firmware. The checks are network, scale connection, upgradability and user level.
 * selectedItem is the shared state that ties these steps together: the item click and the
 * automatic path in onCreate set it, and findFirmware reads its code to choose the platform, so it
 * has to be set before upgradeDevice runs. When the upgrade screen returns under request code
 * 0x1000, the device entities are cleared, the rows are rebuilt in place and the upgrading flag on
 * Bluetooth manager 1 is reset.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.task.SportSync;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.adapter.UpgradeListAdapter;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.model.DeviceInfo;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.model.UpgradeInfo;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class DevListUpgradeActivity extends BaseActivity {
    UpgradeListAdapter adapter;
    ListView listView;

    LinearLayout alarmLayout;

    /**
     * Backing list for the adapter; buildItems clears and refills this same object, so it is
     * handed back to the adapter with setData after each rebuild.
     */
    List<UpgradeItem> items = new ArrayList<UpgradeItem>();
    /**
     * Read from the UPGRADE_TYPE extra in onCreate; only 43681 changes behaviour, by starting an
     * upgrade without a tap.
     */
    int upgradeType = 0;
    /**
     * Null until a row is tapped or the automatic path in onCreate picks an item.
     */
    UpgradeItem selectedItem;

    // Model of the last connected watch (K1 or K1MINI), or "" if none
    private String findUpgradableModel() {
        // Every matching entry overwrites the previous one, so the last one in list order wins:
        // for entries [K1, K1MINI] the result is K1MINI.
        ArrayList<DeviceInfo> devEntities = App.getInstance().getSettings().getDevEntities();
        DeviceInfo devInfo = null;
        for (DeviceInfo d : devEntities) {
            Log.e("rd96", "------ dev_info Model::::" + d.getModel());
            Log.d("rd96", "------ dev_info::::" + d.toString());
            if ("K1".equals(d.getModel()) || "K1MINI".equals(d.getModel())) {
                devInfo = d;
            }
        }
        // Returning an empty string instead of null lets buildItems call equals on the result
        // directly.
        return devInfo == null ? "" : devInfo.getModel();
    }

    /**
     * Returns the first item whose device equals d, or null when no item holds one; d must not be
     * null because equals is called on it.
     */
    private DevListUpgradeActivity.UpgradeItem findItemForDevice(DeviceInfo d) {
        for (DevListUpgradeActivity.UpgradeItem item : items) {
            if (d.equals(item.getDevice()))
                return item;
        }
        return null;
    }

    /**
     * Both watch rows take their availability from Bluetooth address slot 1 and the scale row from
     * slot 3. Because findUpgradableModel yields a single model, at most one watch row gets a
     * device. The other watch row keeps a null device, which the item click turns into a
     * connect-first toast.
     */
    public void buildItems() {
        items.clear();

        {
            DevListUpgradeActivity.UpgradeItem i = new DevListUpgradeActivity.UpgradeItem();
            i.setName(getString(R.string.dev_name_k1));
            i.setCode("K1");
            i.setAvailable(!TextUtils.isEmpty(SettingsStore.getInstance().getBluetoothAddress(1)));
            DeviceInfo devInfo = App.getInstance().getSettings().findDevEntity(i.getCode());
            if (findUpgradableModel().equals("K1")) {
                i.setDevice(devInfo);
            } else {
                i.setDevice(null);
            }
            items.add(i);
        }

        {
            DevListUpgradeActivity.UpgradeItem i = new DevListUpgradeActivity.UpgradeItem();
            i.setName(getString(R.string.dev_name_k1_mini));
            i.setCode("K1MINI");
            i.setAvailable(!TextUtils.isEmpty(SettingsStore.getInstance().getBluetoothAddress(1)));
            DeviceInfo devInfo = App.getInstance().getSettings().findDevEntity(i.getCode());
            if (findUpgradableModel().equals("K1MINI")) {
                i.setDevice(devInfo);
            } else {
                i.setDevice(null);
            }
            items.add(i);
        }

        //check tizhicheng
        if (App.isFeatureEnabled()) {
            UpgradeItem i = new UpgradeItem();
            i.setName(getString(R.string.tizhicheng));
            i.setCode("SCALE");
            i.setAvailable(TextUtils.isEmpty(SettingsStore.getInstance().getBluetoothAddress(3)) ? false : true);
            // The scale row takes whatever findDevEntity returns, with no model check like the
            // watch rows have.
            i.setDevice(App.getInstance().getSettings().findDevEntity(i.getCode()));
            items.add(i);
        }

    }

    //接入升级页面
    public void upgradeDevice(final DeviceInfo info) {
        if (!SportSync.isNetworkAvailable(DevListUpgradeActivity.this)) {
            Toast.makeText(this, R.string.AboutDeviceUpgrade_netbreak, Toast.LENGTH_SHORT).show();
        } else if ("SCALE".equals(info.getModel()) && !BluetoothManager.getInstance(3).isConnected()) {
            Toast.makeText(this, getResources().getString(R.string.sets_about_updata_shebei_lianjie_Toast), Toast.LENGTH_SHORT).show();
        } else if (info.isUpgradable()) {
            // With no session the level check is skipped; a session below level 30 blocks every
            // upgrade.
            if (App.session != null && App.session.getLevel() < 30) {//会员
                Toast.makeText(this, getString(R.string.wanka_300), Toast.LENGTH_SHORT).show();
            } else if ("SCALE".equals(info.getModel())) {//秤单独处理，
                // Any exception from opening the screen is printed and swallowed, so the tap
                // cannot crash the activity.
                try {
                    openUpgradeScreen(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if ("K1".equals(info.getModel()) || "K1MINI".equals(info.getModel())) {//手表单独处理
                // Watches need confirmation first. On the positive button, today's sport records
                // are deleted before the upgrade screen opens, but only when both firmware files
                // exist for the platform. Any button closes the dialog.
                AlertDialog dialog = DialogUtil.createDialog(DevListUpgradeActivity.this, getString(R.string.wanka_131), getString(R.string.wanka_301), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {//确定
                            try {
                                UpgradeInfo settings = App.getInstance().getSettings();
                                // Both lookups resolve the platform from selectedItem, not from
                                // info, so the records are deleted only when the tapped row's
                                // firmware pair is present; openUpgradeScreen then repeats the
                                // same lookups.
                                if (findFirmware("code", selectedItem.getCode(), settings.getUpDateEntities()) != null
                                        && findFirmware("picture", selectedItem.getCode(), settings.getUpDateEntities()) != null) {
                                    SportInfoDao.deleteToday();
                                }

                                openUpgradeScreen(info);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs for either button, so the negative button simply closes the dialog.
                        dialog.cancel();
                    }
                }, new String[]{getString(R.string.wanka_302), getString(R.string.wanka_70)});
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            Toast.makeText(this, R.string.sets_about_updata_shebeiToast, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * When either firmware file is missing, the device is marked not upgradable and no screen
     * opens. Otherwise the bundle carries the two UpdateEntity objects, the device and its two
     * strings. The screen is started under request code 0x1000, so onActivityResult can rebuild
     * the list when it returns.
     */
    public void openUpgradeScreen(final DeviceInfo di) {
        Intent intent = new Intent(DevListUpgradeActivity.this, AboutDeviceUpgrade.class);
        Bundle data = new Bundle();

        UpgradeInfo settings = App.getInstance().getSettings();
        UpdateEntity codeFirmware = findFirmware("code", selectedItem.getCode(), settings.getUpDateEntities());
        UpdateEntity pictureFirmware = findFirmware("picture", selectedItem.getCode(), settings.getUpDateEntities());

        if (codeFirmware == null || pictureFirmware == null) {
            Toast.makeText(this, this.getString(R.string.wanka_292), Toast.LENGTH_SHORT).show();
            // After this, a repeat tap on the same device object falls through to the
            // not-upgradable toast in upgradeDevice instead of the missing-firmware toast.
            di.setUpgradable(false);
        } else {
            data.putSerializable("code.bin", codeFirmware);
            data.putSerializable("pic.bin", pictureFirmware);
            data.putSerializable("devinfo", di);
            data.putString("shebeiString", di.getDeviceString());
            data.putString("shebei_updateinfo_forWeb", di.getUpdateInfoForWeb());
            intent.putExtras(data);
            startActivityForResult(intent, 0x1000);
        }
    }

    /**
     * Maps the selected code to a platform: K1 gives 4, K1MINI gives 5, SCALE gives 7, and
     * anything else gives 4. Returns the first entry whose URL contains fileType. Returns null
     * when nothing matches or when any exception is thrown, including a null selectedItem.
     */
    public UpdateEntity findFirmware(String fileType, String forWhat, ArrayList<UpdateEntity> updateEntities) {
        try {
            int platformCode = 0;
            if (selectedItem.getCode().equals("K1")) {
                platformCode = 4;
            } else if (selectedItem.getCode().equals("K1MINI")) {
                platformCode = 5;
            } else if (selectedItem.getCode().equals("SCALE")) {
                platformCode = 7;
            } else {
                //不应进入此条
                platformCode = 4;
            }
            // List order decides ties: for K1 (platform 4) with entries [platform 5 code, platform
            // 4 code], fileType "code" returns the second entry.
            for (UpdateEntity u : updateEntities) {
                if (u.getPlatformCode() == platformCode) {
                    if (u.containsInUrl(fileType)) {
                        return u;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0x1003 && resultCode == 0x1002) {
            upgradeDevice(selectedItem.getDevice());
        } else if (requestCode == 0x1000 && resultCode == 4097) {
            App.getInstance().getSettings().getDevEntities().clear();
            buildItems();
            adapter.setData(items);
            Toast.makeText(this, getString(R.string.wanka_303), Toast.LENGTH_SHORT).show();
            BluetoothManager.getInstance(1).setUpgrading(false);
        } else if (requestCode == 0x1000 && resultCode != 4097) {
            App.getInstance().getSettings().getDevEntities().clear();
            buildItems();
            adapter.setData(items);
            BluetoothManager.getInstance(1).setUpgrading(false);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list_upgrade);
        setTitle(this.getString(R.string.wanka_297));
        buildItems();
        alarmLayout = (LinearLayout) findViewById(R.id.ll_alarm);
        listView = (ListView) findViewById(R.id.lv_content);
        this.adapter = new UpgradeListAdapter(this, items);
        listView.setAdapter(this.adapter);

        upgradeType = getIntent().getIntExtra("UPGRADE_TYPE", 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DevListUpgradeActivity.UpgradeItem i = items.get(position);
                // selectedItem is set before upgradeDevice because findFirmware reads its code to
                // pick the platform.
                selectedItem = i;
                if (i.getDevice() != null) {
                    upgradeDevice(i.getDevice());
                } else {
                    Toast.makeText(DevListUpgradeActivity.this, R.string.sets_about_updata_shebei_lianjie_Toast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts an upgrade without a tap only when the type is 43681, there is exactly one device
        // entity, and a row holds an equal device. That row becomes selectedItem first, for the
        // same reason as in the click listener.
        if (upgradeType == 43681 && App.getInstance().getSettings().getDevEntities().size() == 1) {
            DevListUpgradeActivity.UpgradeItem item = findItemForDevice(App.getInstance().getSettings().getDevEntities().get(0));
            if (item != null) {
                selectedItem = item;
                upgradeDevice(App.getInstance().getSettings().getDevEntities().get(0));
            }
        }

        // With two or more entities the automatic path above never fires, and this layout is
        // shown.
        if (App.getInstance().getSettings().getDevEntities().size() > 1) {
            alarmLayout.setVisibility(View.VISIBLE);
        }


        Log.d("rd62", "oncreate");
    }

    /**
     * One row of the list holds a display name and a code (K1, K1MINI or SCALE as built here). It
     * also holds the device to upgrade, or null when none matches, and an availability flag taken
     * from the stored Bluetooth address. As an inner class, each instance keeps a reference to the
     * activity.
     */
    public class UpgradeItem {
        String name;
        String code;
        DeviceInfo device;
        boolean available;

        public String getName() {
            return name;
        }

        public void setDevice(DeviceInfo d) {
            this.device = d;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public DeviceInfo getDevice() {
            return device;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
