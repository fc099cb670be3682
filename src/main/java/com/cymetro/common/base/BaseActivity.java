/*
 * Serves as a base Activity that manages a shared title bar, a loading dialog and background
 * remote calls for its subclasses. A subclass builds its layout inside the shared title-bar frame
 * with setContentViewIncludeTopBar. onStart then looks up the bar's views and applies the stored
 * title. HessianTask shows the loading dialog, invokes a named method by reflection off the main
 * thread, hides the dialog and forwards the String result to mHandler, keyed by the method name's
 * hash. Before all of this, on API 24 and later, attachBaseContext rewraps the context in a locale
 * chosen from saved preferences or from the system language.
 */
package com.cymetro.common.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.R;
import com.cymetro.common.dialog.LoadingDialog;
import com.cymetro.common.task.AsyncTaskBase;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

@SuppressLint("NewApi")
public class BaseActivity extends Activity {

    /**
     * Held here so that a title set before onStart, while titleView is still null, is applied once
     * onStart finds the view.
     */
    protected String title = "";

    protected TextView titleView;

    /**
     * Created in onCreate through createHandler. HessianTask results reach subclasses as messages
     * on it; while it is null, handleResult sends nothing.
     */
    protected Handler mHandler;

    protected ImageButton leftImageButton;

    protected ImageButton rightImageButton;

    protected ProgressBar base_progressBar;

    protected RelativeLayout titleBarLayout;

    protected Button rightBtn;

    /**
     * Set only by showRightBtn and dismisRightBtn. dismisLoading reads it to decide whether to
     * make the text button visible again after loading.
     */
    private boolean isRightTextBtnShow = false;

    /**
     * Set only by showRightImageButton and dismissRightImageButton, and read by dismisLoading to
     * restore the image button.
     */
    private boolean isRightImageBtnShow = false;

    private boolean isLeftImageBtnShow;

    // 请求时是否显示loading
    protected boolean needShowLoading = true;

    /**
     * Kept separate from the LoadingDialog. showProgressTip creates and replaces it, and onDestroy
     * closes it.
     */
    private ProgressDialog baseProgressDialog = null;

    // hessian访问时，超时提示
    protected static final String LOADING_TIME_OUT = "time_out";

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
    }

    @Deprecated
    private void onLeftBtnClick() {
        onBackPressed();
    }

    protected void onRightImageBtnClick() {
    }

    protected void onTitleClick() {
    }

    /**
     * Hook called once from onCreate. A subclass overrides it to return a Handler whose
     * handleMessage receives request results. The no-argument Handler binds to the calling
     * thread's Looper, which here is the main thread.
     */
    protected Handler createHandler() {
        return new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = createHandler();
    }

    protected void onRightBtnClick() {

    }

    /**
     * 显示loading 动画
     */
    public void showLoading() {

        // The LoadingDialog is built on first use and then reused, and the isShowing check keeps a
        // repeated call from showing it twice. Visible right-hand buttons are hidden while
        // loading, but their show flags are left as they were.
        if (null == myProgressDialog) {
            myProgressDialog = new LoadingDialog(this);
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }

        if (rightBtn != null && rightBtn.getVisibility() == View.VISIBLE) {
            rightBtn.setVisibility(View.GONE);
        }

        if (rightImageButton != null && rightImageButton.getVisibility() == View.VISIBLE) {
            rightImageButton.setVisibility(View.GONE);
        }

    }

    /**
     * 关闭loading动画
     */

    public void dismisLoading() {

        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }

        // Only buttons whose flags were last set by showRightImageButton or showRightBtn come
        // back. A button that was visible from the layout alone stays hidden after a
        // showLoading/dismisLoading pair.
        if (isRightImageBtnShow) {
            rightImageButton.setVisibility(View.VISIBLE);
        }
        if (isRightTextBtnShow) {
            rightBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Created lazily by showLoading, and closed in dismisLoading, finish and onDestroy.
     */
    protected LoadingDialog myProgressDialog;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed before super.onDestroy, so neither stays shown over the window
        // being torn down.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }
        if (baseProgressDialog != null && baseProgressDialog.isShowing()) {
            baseProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Views are looked up here rather than in onCreate, so a layout set at any point during
        // onCreate is found. The lookup is repeated on every start.
        findTopView();

        titleView = (TextView) findViewById(R.id.titleView);

        if (titleView != null) {
            titleView.setText(title);

        }
    }

    /**
     * Any id missing from the current layout leaves its field null. The show, hide and set helpers
     * below look a view up again whenever its field is still null.
     */
    protected void findTopView() {
        leftImageButton = (ImageButton) findViewById(R.id.base_left_imagebtn);
        rightImageButton = (ImageButton) findViewById(R.id.base_right_imagebtn);
        base_progressBar = (ProgressBar) findViewById(R.id.base_progressBar);
        titleBarLayout = (RelativeLayout) findViewById(R.id.base_titleView_top);
    }

    /**
     * The title-bar frame is inflated with no parent, and resId is then inflated and attached to
     * it as a child. The page content and the shared bar therefore share one root, which becomes
     * the content view.
     */
    protected void setContentViewIncludeTopBar(int resId) {
        // 框架
        ViewGroup activityBaseLayout = (ViewGroup) this.getLayoutInflater().inflate(R.layout.activity_base_top_title,
                null);
        // MainView
        this.getLayoutInflater().inflate(resId, activityBaseLayout, true);
        this.setContentView(activityBaseLayout);
    }

    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Passes null options to the three-argument Activity method, so a subclass overriding that
        // form also sees every request started through this overload.
        startActivityForResult(intent, requestCode, null);
    }

    /**
     * 隐藏右边的图标
     */
    protected void dismissRightImageButton() {
        // Each helper of this kind looks its view up when the field is still null, which covers
        // calls made before onStart. If the layout has no such id, the call that follows throws a
        // NullPointerException.
        if (null == rightImageButton) {
            rightImageButton = (ImageButton) findViewById(R.id.base_right_imagebtn);
        }
        // INVISIBLE keeps the button's space in the bar, unlike the GONE used by showLoading.
        rightImageButton.setVisibility(View.INVISIBLE);
        isRightImageBtnShow = false;
    }

    /**
     * 设置右边图标
     *
     * @param bgid
     */
    protected void setRightImageBtnBg(int bgid) {

        if (null == rightImageButton) {
            rightImageButton = (ImageButton) findViewById(R.id.base_right_imagebtn);
        }
        // bgid is a drawable resource id; it replaces the button's image content, not its
        // background.
        rightImageButton.setImageDrawable(getResources().getDrawable(bgid));
    }

    /**
     * 显示左边的图标
     */
    protected void showLeftImageButton() {
        if (null == leftImageButton) {
            leftImageButton = (ImageButton) findViewById(R.id.base_left_imagebtn);
        }
        leftImageButton.setVisibility(View.VISIBLE);
        isLeftImageBtnShow = true;
    }

    /**
     * 隐藏左边的图标
     */
    protected void dismissLeftImageButton() {
        if (null == leftImageButton) {
            leftImageButton = (ImageButton) findViewById(R.id.base_left_imagebtn);
        }
        leftImageButton.setVisibility(View.INVISIBLE);
        isLeftImageBtnShow = false;
    }

    /**
     * 显示右边的图标
     */
    protected void showRightImageButton() {
        if (null == rightImageButton) {
            rightImageButton = (ImageButton) findViewById(R.id.base_right_imagebtn);
        }
        rightImageButton.setVisibility(View.VISIBLE);
        isRightImageBtnShow = true;
    }

    /**
     * 设置左边图标
     *
     * @param bgid
     */
    protected void setLiftImageBtnBg(int bgid) {

        if (null == leftImageButton) {
            leftImageButton = (ImageButton) findViewById(R.id.base_left_imagebtn);
        }
        leftImageButton.setImageDrawable(getResources().getDrawable(bgid));
    }

    /**
     * 设置标题栏的bg
     *
     * @param drawableId
     */
    protected void setTitleBg(int drawableId) {
        if (titleBarLayout == null) {
            titleBarLayout = (RelativeLayout) findViewById(R.id.base_titleView_top);
        }
        titleBarLayout.setBackground(this.getResources().getDrawable(drawableId));
    }

    /**
     * 设置标题栏的背景色
     *
     * @param colorId
     */
    protected void setTitleBgColor(int colorId) {
        if (titleBarLayout == null) {
            titleBarLayout = (RelativeLayout) findViewById(R.id.base_titleView_top);
        }
        // colorId is passed straight to setBackgroundColor, so it must be a packed ARGB value such
        // as 0xFF336699 rather than a color resource id.
        titleBarLayout.setBackgroundColor(colorId);
    }

    /**
     * Public with a single View parameter, which is the signature an android:onClick attribute in
     * layout XML requires. It routes by view id to the overridable hooks and ignores other ids.
     * The left button always reaches onBackPressed through the private onLeftBtnClick, so
     * subclasses change that behaviour by overriding onBackPressed.
     */
    public void onclick(View v) {
        if (v.getId() == R.id.base_left_imagebtn) {
            onLeftBtnClick();
        } else if (v.getId() == R.id.base_right_btn) {
            onRightBtnClick();
        } else if (v.getId() == R.id.base_right_imagebtn) {
            onRightImageBtnClick();
        } else if (v.getId() == R.id.titleView) {
            onTitleClick();
        }
    }

    @Override
    public void finish() {

        // The loading dialog is cancelled here as well as in onDestroy, so it closes as soon as
        // finishing begins.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }

        super.finish();
    }

    /**
     * 显示右边text btn
     */
    public void showRightBtn() {
        if (null == rightBtn) {
            rightBtn = (Button) findViewById(R.id.base_right_btn);
        }
        rightBtn.setVisibility(View.VISIBLE);
        isRightTextBtnShow = true;
    }

    /**
     * 隐藏右边的文字按钮
     */
    public void dismisRightBtn() {
        if (null == rightBtn) {
            rightBtn = (Button) findViewById(R.id.base_right_btn);
        }

        rightBtn.setVisibility(View.GONE);
        isRightTextBtnShow = false;
    }

    /**
     * 设置标题
     *
     * @param title
     */

    public void setTitle(String title) {
        // Overloads with a String parameter, so a String argument picks this method over
        // Activity.setTitle(CharSequence). It updates only the stored title and the bar's
        // TextView, not the window title.
        this.title = title;

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 设置右边文字
     *
     * @param title
     */

    public void setRigthBtnText(String title) {
        if (null == rightBtn) {
            rightBtn = (Button) findViewById(R.id.base_right_btn);
        }

        rightBtn.setText(title);
        // showRightBtn also sets isRightTextBtnShow, so the text button reappears after loading
        // ends.
        showRightBtn();

    }

    /**
     * Runs one reflective call per execution. The last execute argument is the method name, and
     * the rest are its arguments. The loading dialog is shown beforehand when needShowLoading is
     * true.
     */
    public class HessianTask extends AsyncTaskBase {

        @Override
        protected void onPreExecute() {
            if (needShowLoading)
                showLoading();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(Object result) {

            handleResult((HessianResult) result);
        }

        // 最后一个参数为方法名，其余为调用参数
        protected HessianResult request(Object... params) {
            // params must hold at least the method name; with no arguments, index -1 throws here,
            // outside the try below. Example: execute(a, b, "methodName") gives methodName
            // "methodName" and args [a, b].
            String methodName = (String) params[params.length - 1];

            Object[] args = new Object[params.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = params[i];
            }
            try {

                // The class is loaded by name at run time, so no compile-time reference to it is
                // needed. If it is absent, ClassNotFoundException leads to the time-out result.
                Class<?> mCls = Class.forName("com.cymetro.mondeerscale.wankahessian.HessianUtil");

                java.lang.reflect.Method m_UService = mCls.getMethod("getUService");
                java.lang.reflect.Method m_RService = mCls.getMethod("getRService");

                // Both getters are invoked with a null receiver, which requires them to be static.
                // The first public method on the getUService object whose name matches is called
                // with args; overloads are not told apart, and getMethods returns them in no fixed
                // order.
                Object object = m_UService.invoke(null);
                for (java.lang.reflect.Method m : object.getClass().getMethods()) {
                    if (m.getName().equals(methodName)) {

                        // A return value that is not a String throws ClassCastException, which the
                        // final catch handles.
                        String result = (String) m.invoke(object, args);
                        return new HessianResult(methodName, result);
                    }
                }
                // The getRService object is searched in the same way, but only when the
                // getUService object has no method of that name.
                object = m_RService.invoke(null);
                for (java.lang.reflect.Method m : object.getClass().getMethods()) {
                    if (m.getName().equals(methodName)) {
                        String result = (String) m.invoke(object, args);
                        return new HessianResult(methodName, result);
                    }
                }

            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on any exception or when neither object has the method, so every failure is
            // reported as LOADING_TIME_OUT.
            return new HessianResult(methodName, LOADING_TIME_OUT);
        }

        /**
         * Runs on the main thread through onPostExecute. After hiding the dialog and showing a
         * toast on failure, it sends a Message with what set to methodName.hashCode() and obj set
         * to the result String. A handler therefore matches with msg.what ==
         * "methodName".hashCode(), and two names with equal hash codes cannot be told apart.
         */
        protected void handleResult(HessianResult result) {
            super.onPostExecute(result);
            dismisLoading();
            if (LOADING_TIME_OUT.equals(result.result))
                Toast.makeText(BaseActivity.this, R.string.internet_disconnect, Toast.LENGTH_SHORT).show();

            if (null != mHandler) {
                Message msg = Message.obtain();
                msg.what = result.methodName.hashCode();
                msg.obj = result.result;
                mHandler.sendMessage(msg);
            }

        }
    }

    protected void showTosat(String text) {
        Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any current tip is dismissed first, so passing show as false simply hides it. Passing true
     * creates a new dialog that Back cannot close, so the caller must later call this again with
     * false.
     */
    protected void showProgressTip(String msg, boolean show) {
        if (baseProgressDialog != null && baseProgressDialog.isShowing()) {
            baseProgressDialog.dismiss();
        }
        baseProgressDialog = null;
        if (show) {
            baseProgressDialog = ProgressDialog.show(this, null, msg);
            baseProgressDialog.setCancelable(false);
        }
    }


    /**
     * Chooses the app locale and returns a context configured with it. A stored defaultLanguage
     * wins; otherwise the system language is used if it is one of the eight listed, else "en", and
     * the choice is saved for later calls. For Chinese, the country comes from
     * defaultLanguageCountry, which is set to TW the first time the system locale is zh with a
     * country other than CN. Example: a first run on zh_HK gives zh_TW, fr_FR gives fr with no
     * country, and ja_JP gives en.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context updateLanguageWithLocaleList(
            Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_GLOBAL_PARAM_SETTING", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("defaultLanguage", "");
        String country = sharedPreferences.getString("defaultLanguageCountry", "");
        Log.e("rd95", "pre language is " + language);
        Log.e("rd95", "pre country is " + country);

        if (language.equals("")) {
            if (Locale.getDefault().getLanguage().equals("zh")) {
                String localeCountry = Locale.getDefault().getCountry();
                Log.e("rd95", "country is " + localeCountry);
                // The country is stored only while none has been saved yet. zh_CN leaves it empty,
                // which gives plain zh.
                if (country.equals("") && !localeCountry.equals("CN")) {
                    sharedPreferences.edit().putString("defaultLanguageCountry", "TW").apply();
                }
            }
            String[] allLanguage = new String[]{"en", "ru", "fr", "es", "de", "it", "pt", "zh"};
            for (String lang : allLanguage) {
                if (lang.equals(Locale.getDefault().getLanguage())) {
                    language = lang;
                    break;
                }
            }
        }

        if (language.equals("")) {
            language = "en";
        }

        sharedPreferences.edit().putString("defaultLanguage", language).apply();

        Log.e("rd95", "language is " + language);

        Log.e("qob", "updateLanguage: " + language + " VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        if (TextUtils.isEmpty(language)) return null;
        Locale locale = new Locale(language, "");
        if (language.equals("zh")) {
            locale = new Locale(language, sharedPreferences.getString("defaultLanguageCountry", ""));
        }
        // Locale.setDefault changes the process-wide default, not just the locale of this context.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        // 7.0 以下无此方法
        configuration.setLocales(new LocaleList(locale));

        // createConfigurationContext returns a new context whose resources resolve with the chosen
        // locale.
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Only API 24 and later are rewrapped, because updateLanguageWithLocaleList uses
        // LocaleList. On older versions the activity keeps the system locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(updateLanguageWithLocaleList(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
