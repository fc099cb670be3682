/*
 * Hosts a debug preferences screen built from R.xml.pref_debug. Clicks on keyed preferences copy
 * the database to or from a cache file, export sleep and process data, delete sleep tables, open
 * test screens or kill the process. The language list stores the chosen language, reinitialises it
 * and opens ElectronicScaleActivity. The custom server field is validated by parsing it into an
 * AppConfig.ServerConfig before a change is accepted.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.common.task.DateFormats;
import com.cymetro.common.task.FileLogger;
import com.cymetro.common.task.FileUtils;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.ElectronicScaleActivity;
import com.cymetro.mondeerscale.model.SleepData;
import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;
import com.cymetro.mondeerscale.util.FileUtil;
import com.cymetro.mondeerscale.util.ProcessFileUtils;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.util.process.ProcessRecorder;

import java.io.File;
import java.util.List;

public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the fragment itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new DebugFragment())
                    .commit();
        }
    }

    public static class DebugFragment extends PreferenceFragment {

        private EditTextPreference customServicePreference;
        private AppConfig.ServerConfig customService;
        private File dbFile;
        private File copyOutFile;

        /**
         * execute takes two files, source first and destination second. onPreExecute shows a start
         * toast and onPostExecute one of two result toasts; the context passed in is kept for
         * those toasts.
         */
        private static class FileCopyTask extends AsyncTaskBase {
            public FileCopyTask(Context context) {
                this.context = context;
            }

            Context context;

            /**
             * Only files[0] and files[1] are used, so the copy direction is set entirely by the
             * caller's array order.
             */
            protected Boolean copyFiles(File... files) {
                return FileUtil.copyFile(files[0], files[1]);
            }

            protected void showCopyResult(Boolean result) {
                ToastHelper.showSingletonToast(result ? context
                                .getString(R.string.wanka_295)
                                : context.getString(R.string.wanka_296)
                );
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The cast works because the callers pass a File[] as the varargs array; a plain
                // Object[] of files would fail it.
                return copyFiles((File[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showCopyResult((Boolean) result);
            }

            @Override
            protected void onPreExecute() {
                ToastHelper.showSingletonToast(context
                        .getString(R.string.wanka_294));
            }
        }

        ListPreference modePreference;

        /**
         * Handles the language setting: the summary starts from the stored default language, and a
         * change stores it, updates the summary, calls initLanguage and opens
         * ElectronicScaleActivity. Returning true lets the preference keep the new value.
         */
        private void setupModePreference() {
            updateModeSummary(modePreference, SettingsStore.getInstance().getDefaultLanguage());

            modePreference
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            Log.d("rd96","newValue:::"+newValue);
                            SettingsStore.getInstance().setDefaultLanguage(
                                    (String) newValue);
                            updateModeSummary((ListPreference) preference,
                                    (String) newValue);
                            App.getInstance().initLanguage();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ElectronicScaleActivity.class);
                            startActivity(intent);
                            return true;
                        }
                    });
        }

        /**
         * The key must be one of the preference's entry values; its index there picks the entry
         * label shown as the summary. Example: if the key is the third value, entries[2] becomes
         * the summary.
         */
        private void updateModeSummary(ListPreference preference, String key) {
            int index = preference.findIndexOfValue(key);
            CharSequence[] entries = preference.getEntries();
            preference.setSummary(entries[index]);
        }

        /**
         * Empty input is accepted and leaves customService as it is. Non-empty input is parsed,
         * and the parsed config replaces customService only when isApply is true. A parse failure
         * shows a toast and returns false before the summary is set, so the change listener
         * rejects the value and the old summary stays.
         */
        private boolean applyCustomService(String server, boolean isApply) {
            String tip;
            boolean result = false;
            if (TextUtils.isEmpty(server)) {
                tip = "依据内/外网配置决定服务器";
                result = true;
            } else {
                try {
                    AppConfig.ServerConfig parsedService = new AppConfig.ServerConfig(
                            server);
                    result = true;
                    if (isApply) {
                        customService = parsedService;
                    }
                    tip = "使用自定义的服务器:"
                            + parsedService.toString();
                } catch (Exception e) {
                    ToastHelper.showToast("格式错误: " + server);
                    return false;
                }
            }

            customServicePreference.setSummary(tip);
            return result;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_debug);
            // The app database deliverMS.db and db.db in the cache folder "db" are the two ends of
            // the copy actions, which use them in opposite orders.
            dbFile = getActivity().getDatabasePath("deliverMS.db");
            copyOutFile = new File(FileUtils.getCacheFile("db"), "db.db");
            findPreference("copy_out_db").setSummary(getString(R.string.wanka_293)
                    + copyOutFile.getAbsolutePath());
            findPreference("copy_in_db").setSummary(getString(R.string.wanka_293)
                    + dbFile.getAbsolutePath());
            findPreference(getString(R.string.pref_key_cur_service)).setSummary(
                    AppConfig.getServerConfig().getDescription());
            modePreference = (ListPreference) findPreference("list_preference"); //语言设置
            setupModePreference();
            // Set before the hint and the initial check below, so both show the current server
            // config.
            customService = AppConfig.getServerConfig();
            customServicePreference = (EditTextPreference) findPreference(getString(R.string.pref_key_custom_service));
            customServicePreference.getEditText().setHint(
                    "形如: " + customService.toString());
            // Called with false, so the stored text only sets the summary and is not applied at
            // startup.
            applyCustomService(customServicePreference.getText(), false);
            customServicePreference
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            return applyCustomService(newValue.toString(), true);
                        }
                    });

        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                             Preference preference) {
            // Unrecognised keys, and language_test, do nothing here; every click still goes on to
            // the superclass.
            String key = preference.getKey();
            Log.w("debugsleep", "key: " + key);
            if (key.equals("copy_out_db")) {
                // The two copy actions use the same pair of files in reverse order: "out" copies
                // the database to the cache file, and "in" copies the cache file over the
                // database.
                new FileCopyTask(getActivity()).execute(new File[]{dbFile, copyOutFile});
            } else if (key.equals("copy_in_db")) {
                new FileCopyTask(getActivity()).execute(new File[]{copyOutFile, dbFile});
            } else if (key.equals("copy_out_txt")) {
                exportSleepText();
            } else if (key.equals("copy_out_process_txt")) {
                // Today's date string is used both for the export and, parsed back, for the day
                // whose summary flags are set.
                String DDate = DateFormats.today();
                ProcessRecorder.getInstance().exportToFile(DDate);
                DaySummaryStore.setSummaryFlags(DateFormats.parse(DDate),
                        false, true);
            } else if (key.equals("copy_input_process_txt")) {
                ProcessFileUtils.importProcessFile();
            } else if (key.equals("delete_sleep_source_data")) {
                SourceSleepDataTable.deleteAll();
                SleepInfoTable.deleteAll();
            } else if (key.equals(getString(R.string.pref_key_custom_service))) {
                // Tapping the field fills its edit box with the config currently held in
                // customService.
                this.customServicePreference.getEditText().setText(customService.toString());
            } else if (key.equals(getString(R.string.pref_key_kill_cur_process))) {
                // Ends the app's own process at once, so nothing after this call runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (key.equals("look_sleep_data")) {
                Intent intent = new Intent(getActivity(), SleepDataActivity.class);
                getActivity().startActivity(intent);
            } else if (key.equals("start_test")) {
                Intent intent = new Intent(getActivity(), TestActivity.class);
                getActivity().startActivity(intent);
            } else if (key.equals("language_test")) {
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        /**
         * Deletes any earlier sleep.txt in the cache folder "db", then hands each source sleep
         * record, last to first, to FileLogger.write with 6.
         */
        private void exportSleepText() {
            File sleepTxt = new File(
                    FileUtils.getCacheFile("db"), "sleep.txt");
            sleepTxt.delete();
            List<SleepData> sleepDatas = SourceSleepDataTable.queryAll();
            for (int i = sleepDatas.size() - 1; i >= 0; i--) {
                SleepData sleepData = sleepDatas.get(i);
                FileLogger.write(sleepData.toString(), 6);
            }
        }
    }
}
