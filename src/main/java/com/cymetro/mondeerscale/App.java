package com.cymetro.mondeerscale;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.common.upload.NetworkReceiver;
import com.cymetro.mondeerscale.model.AccountSession;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.model.CircleItem;
import com.cymetro.mondeerscale.model.UpgradeInfo;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.Locale;

/**
 * The application: the logged-in user and the cached profile, upgrade info, the wristband
 * session, the language, and what this build (the "mondeer" flavour) offers.
 */
public class App extends Application {

    /** The user id stored while nobody is logged in. */
    public static final String DEFAULT_USER_ID = "10000";

    /** The product name sent to the server as "versionLog". */
    public static final String PRODUCT_NAME = "mondeer";

    /** The app flavour reported with app-info requests ("english"; the new TCL build is "newtcl"). */
    public static String appFlavor = isNewTcl() ? "newtcl" : "english";

    /** The wristband's last battery/membership report. */
    public static AccountSession session;

    private static App instance;

    private static Handler eventHandler;

    private UserInfo userProfile;

    private final UpgradeInfo upgradeInfo = new UpgradeInfo();

    private CircleItem changedCircleItem;

    private BodyFatRecord bodyFat;

    private boolean firstRun = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        eventHandler = new Handler(Looper.getMainLooper());
        initLanguage();
        ImageLoaderUtils.init(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Handler getEventHandler() {
        return eventHandler;
    }

    // ---- user ----

    public static String getCurrentUserId() {
        return SettingsStore.getInstance().getLoginUserId();
    }

    /** The server knows the user by the same id. */
    public static String getUsername() {
        return getCurrentUserId();
    }

    public static boolean isLoggedIn() {
        return !DEFAULT_USER_ID.equals(getCurrentUserId());
    }

    /** Whether data may be reported to the server, i.e. someone is logged in. */
    public static boolean reportUser() {
        return isLoggedIn();
    }

    /**
     * The current user's profile, read from user_info on first use; a default one when the user
     * has no row.
     */
    public UserInfo getUserProfile() {
        if (userProfile == null) {
            userProfile = UserInfoDao.findUser(getCurrentUserId());
            if (userProfile == null) {
                createDefaultUserProfile();
            }
        }
        return userProfile;
    }

    public UserInfo getUserInfo() {
        return getUserProfile();
    }

    public void clearUserProfile() {
        userProfile = null;
    }

    public void createDefaultUserProfile() {
        userProfile = new UserInfo();
        userProfile.setId(getCurrentUserId());
    }

    public void reloadUser() {
        clearUserProfile();
        getUserProfile();
    }

    public void reloadUserInfo() {
        reloadUser();
    }

    // ---- app state ----

    public UpgradeInfo getSettings() {
        return upgradeInfo;
    }

    public UpgradeInfo getUpgradeInfo() {
        return getSettings();
    }

    /** An item (circle or activity) another screen changed, for the circle list to pick up. */
    public CircleItem getChangedCircleItem() {
        return changedCircleItem;
    }

    public void setChangedCircleItem(CircleItem item) {
        changedCircleItem = item;
    }

    /** True only on the first call in this process. */
    public boolean consumeFirstRun() {
        boolean first = firstRun;
        firstRun = false;
        return first;
    }

    /** A weighing that still waits for the user to say whose it is. */
    public BodyFatRecord getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(BodyFatRecord record) {
        bodyFat = record;
    }

    public void cacheBodyFat(BodyFatRecord record) {
        setBodyFat(record);
    }

    public String getStringOrNull(int resId) {
        try {
            return getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Retries failed uploads when the network comes back; the receiver removes itself. */
    public void registerNetworkReceiver() {
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Registers a receiver for the app's own actions so that other apps cannot send to it:
     * RECEIVER_NOT_EXPORTED from API 33, below that a signature permission only this app holds.
     */
    public static void registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    // ---- language ----

    /** Applies the saved language (or the system one on first run) to the app's resources. */
    public void initLanguage() {
        Context localized = BaseActivity.updateLanguageWithLocaleList(this);
        getResources().updateConfiguration(localized.getResources().getConfiguration(),
                getResources().getDisplayMetrics());
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // ---- build ----

    public static String getProductName() {
        return PRODUCT_NAME;
    }

    public static String getVersionLog() {
        return getProductName();
    }

    public static boolean isJellyBeanMr2OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    // What the mondeer flavour offers: the scale, the wristband and the third-party links ...
    public static boolean isScaleEnabled() {
        return true;
    }

    /** The body-fat scale feature. */
    public static boolean isFeatureEnabled() {
        return isScaleEnabled();
    }

    public static boolean isWristbandEnabled() {
        return true;
    }

    public static boolean isThirdPartyEnabled() {
        return true;
    }

    // ... and none of the other products' variants (TCL, new TCL, custom/OEM, mini, partner).
    public static boolean isTclProduct() {
        return "tcl".equals(PRODUCT_NAME);
    }

    public static boolean isNewTcl() {
        return "newtcl".equals(PRODUCT_NAME);
    }

    public static boolean isAlternateFlavor() {
        return isNewTcl();
    }

    /** E-mail-only accounts, Facebook/Twitter sharing, no contacts. */
    public static boolean isCustomBuild() {
        return false;
    }

    public static boolean isEmailOnlyVersion() {
        return isCustomBuild();
    }

    public static boolean isOemProduct() {
        return false;
    }

    public static boolean isCustomProduct() {
        return false;
    }

    public static boolean isPartnerProduct() {
        return false;
    }

    public static boolean isRestrictedProduct() {
        return false;
    }

    public static boolean isInternational() {
        return false;
    }

    public static boolean isLocaleFormatEnabled() {
        return false;
    }

    public static boolean isMiniEdition() {
        return false;
    }

    public static boolean isContactUsEdition() {
        return false;
    }

    /** The QQ Health and WeChat sport reports (UploadService.submitData and submitIds). */
    public static boolean isBetaBuild() {
        return true;
    }

    /** Distances in miles. */
    public static boolean isMileUnit() {
        return false;
    }

    public static boolean isDayMonthFormat() {
        return false;
    }

    /** Shares without uploading the picture first. */
    public static boolean isLocalShare() {
        return false;
    }

    public static boolean isShareLocalOnly() {
        return isLocalShare();
    }

    /** The wristband's sync packet carries the extra byte. */
    public static boolean isExtendedPacket() {
        return false;
    }

    /** The sensor packet carries a sixth channel. */
    public static boolean hasSixthChannel() {
        return false;
    }
}
