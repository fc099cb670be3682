package com.cymetro.mondeerscale;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Where the app's back end lives. The server setting (host, port, service folder) is the one
 * DebugActivity stores as its custom server, or the default one when none is stored; the service
 * URLs are built from it when this class loads, so a changed setting applies from the next start.
 */
public class AppConfig {

    /**
     * A server setting in the form "host:port/folder", e.g. "127.0.0.1:8443/SportsService".
     */
    public static class ServerConfig {
        private final String host;
        private final int port;
        private final String serviceDir;

        /**
         * @throws IllegalArgumentException when the text is not "host:port/folder"
         */
        public ServerConfig(String text) {
            String[] hostAndRest = text.trim().split(":", 2);
            if (hostAndRest.length != 2 || hostAndRest[0].isEmpty()) {
                throw new IllegalArgumentException(text);
            }
            String[] portAndDir = hostAndRest[1].split("/", 2);
            if (portAndDir.length != 2 || portAndDir[1].isEmpty() || portAndDir[1].contains("/")) {
                throw new IllegalArgumentException(text);
            }
            host = hostAndRest[0];
            port = Integer.parseInt(portAndDir[0]);
            serviceDir = portAndDir[1];
        }

        public String getDescription() {
            return "https://" + host + ":" + port + "/" + serviceDir;
        }

        @Override
        public String toString() {
            return host + ":" + port + "/" + serviceDir;
        }
    }

    /** The back-end stand-in's address. */
    private static final String DEFAULT_SERVER = "127.0.0.1:8443/SportsService";

    private static final ServerConfig serverConfig = readServerConfig();

    public static final String userServiceUrl = serverConfig.getDescription() + "/spsservice/uservice";
    public static final String recordServiceUrl = serverConfig.getDescription() + "/spsservice/rservice";
    public static final String fileServiceUrl = serverConfig.getDescription() + "/spsservice/fservice";
    /** Prefix of the relative icon paths the server hands out. */
    public static final String iconsUrl = serverConfig.getDescription() + "/icons/";

    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static final String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";

    /** Sent when the login screen is left with back; the scale screen then closes too. */
    public static final String FINISH_ACTION = "com.cymetro.mondeerscale.action.FINISH";
    public static final String actionFinishElectronicScale = FINISH_ACTION;

    /**
     * The custom server DebugActivity saved (its EditTextPreference), when it is valid.
     */
    private static ServerConfig readServerConfig() {
        App app = App.getInstance();
        String custom = PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_key_custom_service), null);
        if (!TextUtils.isEmpty(custom)) {
            try {
                return new ServerConfig(custom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ServerConfig(DEFAULT_SERVER);
    }

    public static ServerConfig getServerConfig() {
        return serverConfig;
    }

    public static String getServerHost() {
        return serverConfig.host;
    }

    public static int getHessianPort() {
        return serverConfig.port;
    }

    public static String getSportServiceDir() {
        return serverConfig.serviceDir;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
