/*
 * Checks the name and the connection state, builds a JSON request from the three inputs and the
 * current user, then shows a loading state until a reply arrives. The receiver lives from onCreate
 * to onDestroy, so a reply that lands while the screen is paused still reaches the handler. Both
 * reply paths dismiss the loading state, and only a reply that parses stores the circle, records
 * the user's relation to it and closes the screen.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.XMPP.XmppManager;
import com.cymetro.mondeerscale.XMPP.XmppStatus;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.sql.dao.CircleStore;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Creates a circle of a chosen type with a name and a slogan. The request goes through XMPP; the
 * ACTION_INTENT_CREATE_GROUP reply carries the created circle's JSON, which is stored as one of my
 * circles before the screen closes ("500" arrives as what 500 and keeps the screen open).
 */
public class CreateCircleForTypeActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText sloganEdit;
    private Spinner typeSpinner;
    private MessageBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_circle_create_for_type);
        setTitle(getString(R.string.create_circle_title));
        nameEdit = (EditText) findViewById(R.id.et_circle_name);
        sloganEdit = (EditText) findViewById(R.id.et_circle_slogan);
        typeSpinner = (Spinner) findViewById(R.id.sp_circle_type);
        ((Button) findViewById(R.id.btn_circle_create)).setOnClickListener(this);
        receiver = new MessageBroadcastReceiver(mHandler);
        // Registered here rather than in onResume, to match the unregister in onDestroy; each
        // register needs exactly one matching unregister.
        App.registerPrivateReceiver(this, receiver, new IntentFilter("ACTION_INTENT_CREATE_GROUP"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.create_circle_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!XmppStatus.getInstance().isOnline()) {
            Toast.makeText(this, R.string.wanka_226, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject circle = new JSONObject();
        try {
            circle.put("groupName", name);
            circle.put("groupSlogan", sloganEdit.getText().toString());
            // The type sent is the spinner's index, so reordering the spinner's entries changes
            // which type is created.
            circle.put("groupType", typeSpinner.getSelectedItemPosition());
            circle.put("groupOwner", App.getCurrentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        XmppManager.getInstance().with(this, true).sendCreateCircle(circle.toString());
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 500) {
                    dismisLoading();
                    Toast.makeText(CreateCircleForTypeActivity.this, R.string.ModifiPersonalDataActivity_serverAbnormal, Toast.LENGTH_SHORT).show();
                } else if (msg.what == "ACTION_INTENT_CREATE_GROUP".hashCode()) {
                    dismisLoading();
                    try {
                        ArrayList<CircleInfo> created = CircleInfo.fromJsonArray(
                                new JSONArray().put(new JSONObject((String) msg.obj)));
                        CircleStore.saveAllCircles(created);
                        UserRelationTable.updateMemberRelations(created, 4);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
