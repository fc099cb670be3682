/*
 * Gives FragmentActivity subclasses the same title-bar, loading-dialog and reflective remote-call
 * support as BaseActivity. Subclasses build their layout with setContentViewIncludeTopBar. onStart
 * looks up the bar's views and applies the title stored through setTitleText or setTitle(int).
 * HessianTask shows the loading dialog when isNeedShowLoading allows, calls a named method by
 * reflection in the background, then hides the dialog and posts the String result to handler,
 * keyed by the method name's hash. Most view helpers catch and print exceptions, so a view missing
 * from the layout is logged instead of ending the activity.
 */
package com.cymetro.common.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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

/**
 * 根Activity基类
 */

@SuppressLint("NewApi")
public class BaseSupportActivity extends FragmentActivity {

    /**
     * Created in onCreate through createHandler. It receives one message for each finished
     * HessianTask.
     */
    protected Handler handler;

    protected String title = "";

    protected ImageButton leftImageButton;

    protected ImageButton rightImageButton;

    protected ProgressBar progressBar;

    protected RelativeLayout titleBarLayout;

    protected Button rightBtn;

    /**
     * Set by showLoading when it hides a visible text button, and cleared by dismisLoading once it
     * restores that button.
     */
    private boolean isRightTextBtnShow = false;

    /**
     * Set only by showRightImageButton and dismissRightImageButton; showLoading leaves it alone.
     */
    private boolean isRightImageBtnShow = false;

    /**
     * Read through isNeedShowLoading before each HessianTask starts.
     */
    protected boolean needShowLoading = true;

    // 请求超时时是否提示
    protected boolean showTimeoutTip = false;

    protected TextView titleView;
	protected LoadingDialog myProgressDialog;
	
	public void showLoading() {
		try {

			if (null == myProgressDialog) {
				myProgressDialog = new LoadingDialog(this);
			}
			if (!myProgressDialog.isShowing()) {
				myProgressDialog.show();
			}
			// Recording the flag here lets dismisLoading bring the text button back. A visible
			// image button is hidden below without any flag, so it returns only if
			// showRightImageButton had set isRightImageBtnShow.
			if (rightBtn != null && rightBtn.getVisibility() == View.VISIBLE) {
				isRightTextBtnShow = true;
				rightBtn.setVisibility(View.GONE);
			}
			if (rightImageButton != null && rightImageButton.getVisibility() == View.VISIBLE) {
				rightImageButton.setVisibility(View.GONE);
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void dismisLoading() {
		try {

			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			if (isRightImageBtnShow) {
				rightImageButton.setVisibility(View.VISIBLE);
			}
			// Clearing the flag means a later dismisLoading will not show the text button again
			// unless showLoading records it anew.
			if (isRightTextBtnShow) {
				rightBtn.setVisibility(View.VISIBLE);
				isRightTextBtnShow = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The only view helper here without a try/catch, so a layout lacking base_right_imagebtn makes
	 * this call throw.
	 */
	protected void showRightImageButton() {
		if (null == rightImageButton) {
			rightImageButton = (ImageButton) findViewById(R.id.base_right_imagebtn);
		}
		rightImageButton.setVisibility(View.VISIBLE);
		isRightImageBtnShow = true;

	}

	protected void dismissRightImageButton() {
		try {
			if (null == rightImageButton) {
				rightImageButton = (ImageButton) findViewById(R.id.base_right_imagebtn);
			}
			rightImageButton.setVisibility(View.INVISIBLE);
			isRightImageBtnShow = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setRightImageBtnBg(int bgid) {
		try {
			if (null == rightImageButton) {
				rightImageButton = (ImageButton) findViewById(R.id.base_right_imagebtn);
			}
			rightImageButton.setImageDrawable(getResources().getDrawable(bgid));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void setLeftImageBtnBg(int bgid) {
		try {
			if (null == leftImageButton) {
				leftImageButton = (ImageButton) findViewById(R.id.base_left_imagebtn);
			}
			leftImageButton.setImageDrawable(getResources().getDrawable(bgid));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void setTitleBg(int bgid) {
		try {
			if (titleBarLayout == null) {
				titleBarLayout = (RelativeLayout) findViewById(R.id.base_titleView_top);
			}
			titleBarLayout.setBackground(this.getResources()
					.getDrawable(bgid));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    @Override
    public void finish() {

        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }

        super.finish();
    }

    protected void onTitleClick() {
    }


    /**
     * The title is stored first, so a call made before onStart, while titleView is null, takes
     * effect when onStart finds the view.
     */
    public void setTitleText(String text) {
        try {
            title = text;
            if (titleView != null) {
                titleView.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void onRightBtnClick() {
    }

    /**
     * Private, so onclick's left-button route can be changed only by overriding onBackPressed.
     * Exceptions from it are printed rather than rethrown.
     */
    @Deprecated
    private void onLeftBtnClick() {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRightImageBtnClick() {
    }

    protected Handler createHandler() {
        return new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        handler = createHandler();
    }

    @Override
    protected void onDestroy() {
        // Only the loading dialog is closed here, and it is cancelled before super.onDestroy.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looked up on each start, so a layout set during onCreate is found.
        findTopView();

        titleView = (TextView) findViewById(R.id.titleView);

        if (titleView != null) {
            titleView.setText(title);

        }
    }

    protected void findTopView() {
        leftImageButton = (ImageButton) findViewById(R.id.base_left_imagebtn);
        rightImageButton = (ImageButton) findViewById(R.id.base_right_imagebtn);
        progressBar = (ProgressBar) findViewById(R.id.base_progressBar);
        titleBarLayout = (RelativeLayout) findViewById(R.id.base_titleView_top);
    }

    protected void setContentViewIncludeTopBar(int resId) {
        // 框架
        ViewGroup activityBaseLayout = (ViewGroup) this.getLayoutInflater().inflate(R.layout.activity_base_top_title, null);
        // MainView
        this.getLayoutInflater().inflate(resId, activityBaseLayout, true);
        this.setContentView(activityBaseLayout);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Routes clicks by view id to the overridable hooks and ignores other ids. Its public
     * single-View signature suits an android:onClick attribute.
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

    /**
     * Overridable hook consulted by HessianTask.onPreExecute. By default it returns
     * needShowLoading.
     */
    protected boolean isNeedShowLoading() {//是否显示loading dialog

        return needShowLoading;
    }

    public class HessianTask extends AsyncTaskBase {

        @Override
        protected void onPreExecute() {
            if (isNeedShowLoading())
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
            // The last argument is the method name, and the rest are passed through in order. With
            // no arguments at all, index -1 throws before the try.
            String methodName = (String) params[params.length - 1];
            Object[] args = new Object[params.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = params[i];
            }
            try {

                Class<?> mCls = Class.forName("com.cymetro.mondeerscale.wankahessian.HessianUtil");

                java.lang.reflect.Method m_UService = mCls.getMethod("getUService");
                java.lang.reflect.Method m_RService = mCls.getMethod("getRService");

                // Each getter is invoked with a null receiver, so it must be static. The
                // getUService object is searched first, and the getRService object only when it
                // has no public method of that name. The first name match is taken without regard
                // to overloads.
                Object object = m_UService.invoke(null);
                for (java.lang.reflect.Method m : object.getClass().getMethods()) {
                    if (m.getName().equals(methodName)) {

                        String result = (String) m.invoke(object, args);
                        return new HessianResult(methodName, result);
                    }
                }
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

            // Any exception or an unmatched name yields "time_out", the same value handleResult
            // checks.
            return new HessianResult(methodName, "time_out");
        }

        /**
         * Runs on the main thread. The disconnect toast appears only when showTimeoutTip is true,
         * and it is false by default. Whenever handler exists, the message is sent with what set
         * to methodName.hashCode() and obj set to the result.
         */
        protected void handleResult(HessianResult result) {
            super.onPostExecute(result);
            dismisLoading();
            if ("time_out".equals(result.result)) {
                if (showTimeoutTip) {
                    Toast.makeText(BaseSupportActivity.this, R.string.internet_disconnect, Toast.LENGTH_SHORT).show();
                }
            }
            if (null != handler) {
                Message msg = Message.obtain();
                msg.what = result.methodName.hashCode();
                msg.obj = result.result;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
    }


    @Override
    public void setTitle(int resId) {
        // Besides the window title set by super, the resolved string also goes to the bar's
        // TextView through setTitleText.
        super.setTitle(resId);
        setTitleText(getString(resId));
    }

    private ProgressDialog baseProgressDialog = null;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Delegates to the three-argument form with null options.
        startActivityForResult(intent, requestCode, null);
    }
}
