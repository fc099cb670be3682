/*
 * Shows system notices in a list, one row per SocialMessage, with the type label, the text and the
 * time. Below them a row shows either an action button or the operation text, never both.
 * setMessages replaces the list and redraws it through setItems. The listener may be set at any
 * time, because the button reads it only when pressed.
 */
package com.cymetro.mondeerscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.SocialMessage;

import java.util.ArrayList;

/**
 * System notices: type label, text and time. A notice with a pending action and no recorded
 * operation shows a button that hands it to the ItemActionListener; a processed one shows its
 * operation text instead.
 */
public class MessageAdapter extends ListItemsAdapter<SocialMessage> {

    private Context context;
    private ItemActionListener listener;

    public MessageAdapter(Context context, ArrayList<SocialMessage> messages) {
        super(messages);
        this.context = context;
    }

    public void setMessages(ArrayList<SocialMessage> messages) {
        setItems(messages);
    }

    public void setOnItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_row, parent, false);
        }
        // Final so the click handler below can capture the row's own message.
        final SocialMessage message = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_message_type)).setText(message.getTypeLabel());
        ((TextView) convertView.findViewById(R.id.tv_message_text)).setText(message.getDisplayText());
        ((TextView) convertView.findViewById(R.id.tv_message_time)).setText(message.getCreateTime());
        TextView operationView = (TextView) convertView.findViewById(R.id.tv_message_operation);
        Button actionButton = (Button) convertView.findViewById(R.id.btn_message_action);
        String operation = message.getOperationType();
        // The button needs both a pending action and an empty operation. A pending notice whose
        // operation is null or "" gets the button; one whose operation is "agreed" shows that text
        // instead.
        if (message.hasPendingAction() && (operation == null || "".equals(operation))) {
            // Both views are set on every call, because a recycled row may come in with the other
            // view visible.
            operationView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            // A new handler is set on each bind, so a recycled button always hands over the
            // message now in its row.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when pressed; with none set, a press does nothing.
                    if (listener != null) {
                        listener.onAction(message);
                    }
                }
            });
        } else {
            actionButton.setVisibility(View.GONE);
            operationView.setVisibility(View.VISIBLE);
            operationView.setText(operation);
        }
        return convertView;
    }
}
