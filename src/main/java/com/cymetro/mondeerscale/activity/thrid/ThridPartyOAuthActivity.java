/*
 * Provides one shared screen for every third-party bind page: an image, a reminder text and a
 * single button. onCreate finds these views and uses the thridParty extra to choose a fragment (2
 * gives WeChatFragment, anything else QqHealthFragment). It hands the fragment its own intent
 * extras as arguments. The fragment then sets what the page shows through applyState and receives
 * clicks that onClick forwards.
 */
package com.cymetro.mondeerscale.activity.thrid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.FragmentUtil;

/**
 * 与第三方平台的绑定页面。
 *
 *
 */
public class ThridPartyOAuthActivity extends BaseSupportActivity implements View.OnClickListener {
    /**
     * Describes one page look. text is a CharSequence so that WeChatFragment can pass a Spannable
     * that contains a clickable link.
     */
    static class BindState {
        int buttonTextRes;
        CharSequence text;
        int imageRes;
        int titleRes;

        public BindState(int title, int img, CharSequence text, int buttonText) {
            this.buttonTextRes = buttonText;
            this.text = text;
            imageRes = img;
            titleRes = title;
        }

        /**
         * Resolves the text resource at construction time through the application instance.
         */
        public BindState(int title, int img, int textRes, int buttonText) {
            this(title, img, App.getInstance().getText(textRes), buttonText);
        }
    }

    private ImageView image;
    private TextView remindText;
    private Button bindButton;


    /**
     * Relies on the views found in onCreate, so fragments call it only from onActivityCreated
     * onward.
     */
    public void applyState(BindState state) {
        setTitle(state.titleRes);
        image.setImageResource(state.imageRes);
        remindText.setText(state.text);
        bindButton.setText(state.buttonTextRes);
    }

    @Override
    public void onClick(View v) {
        //为fragment转发点击事件。
        for (Fragment fragment : FragmentUtil.getFragments(getSupportFragmentManager())) {
            // Every attached fragment that is a click listener receives the click and checks the
            // view id itself.
            if (fragment instanceof View.OnClickListener) {
                ((View.OnClickListener) fragment).onClick(v);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewIncludeTopBar(R.layout.activity_qq_health);

        bindButton = (Button) findViewById(R.id.btn_bind_unbind);
        remindText = (TextView) findViewById(R.id.tv_remind);
        image = (ImageView) findViewById(R.id.iv_img);
        // Needed so that a ClickableSpan in the reminder text, such as the one WeChatFragment
        // builds, responds to taps.
        remindText.setMovementMethod(LinkMovementMethod.getInstance());

        Class<? extends Fragment> clazz;
        switch (getIntent().getIntExtra("thridParty", 1)) {
            case 2:
                clazz = WeChatFragment.class;
                break;

            case 1:
            default:
                clazz = QqHealthFragment.class;
                break;
        }

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would create a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(Fragment.instantiate(this, clazz.getName(), getIntent().getExtras()), clazz.getSimpleName()).
                    commit();
        }
    }
}
