/*
 * Shows a points or reward notice whose content comes from the launching intent's extras. These
 * are an optional "+N" points line, a content text, an icon and a button label, and each resource
 * falls back to a default. The button closes the screen; other screens opened from here fade in,
 * and closing runs no animation.
 */
package com.cymetro.mondeerscale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;

/**
 * 用于提示积分一类的
 */
public class PointRemindActivity extends BaseActivity {

    private TextView pointsView;
    private TextView contentView;
    private ImageView iconView;
    private TextView okView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_remind_dialog_layout);
        setupViews();
    }

    private void setupViews() {
        // The launching intent must carry extras; without them getExtras returns null and the
        // reads below throw.
        Bundle bundle = getIntent().getExtras();
        bundle.getInt("totalPoints", -1);
        int addPoint = bundle.getInt("addPoint", -1);
        int contextStrRes = bundle.getInt("contextStrResId", R.string.points_remind_context);
        int iconRes = bundle.getInt("iconResId", R.drawable.medal_bright);
        int okStrRes = bundle.getInt("okStrResId", R.string.points_remind_ok);

        iconView = (ImageView) findViewById(R.id.iv_icon_pointsRemind);
        pointsView = (TextView) findViewById(R.id.tv_points_pointsRemind);
        contentView = (TextView) findViewById(R.id.tv_content_pointsRemind);
        okView = (TextView) findViewById(R.id.tv_ok_pointsRemind);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointRemindActivity.this.finish();
            }
        });

        // -1 means no points were passed, and the line is hidden; for example, addPoint 5 shows "+
        // 5" followed by the suffix string.
        if (addPoint != -1) {
            pointsView.setText(String.format("+ %d"+getString(R.string.wanka_43), addPoint));
        } else {
            pointsView.setVisibility(View.GONE);
        }
        contentView.setText(contextStrRes);
        iconView.setImageResource(iconRes);
        okView.setText(okStrRes);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

}
