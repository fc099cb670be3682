/*
 * Shows the record_detail layout in a full-width dialog styled with more_dialog and its own window
 * animation; the button with id ibutton closes it through onClick.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;

import com.cymetro.mondeerscale.R;

public class RecordDetailDialog extends Dialog implements View.OnClickListener {
    private ImageButton closeButton;

    public RecordDetailDialog(Context context) {
        super(context, R.style.more_dialog);
        setContentView(R.layout.record_detail);

        Window window = this.getWindow();

        // 宽度填满。
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_window_animation);

        closeButton = (ImageButton) findViewById(R.id.ibutton);
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Any view that routes a click here closes the dialog; only the close button is registered
        // with this listener.
        dismiss();
    }
}
