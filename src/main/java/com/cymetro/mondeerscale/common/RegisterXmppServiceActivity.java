/*
 * Base activity that binds to XmppConnectionService for its whole lifetime and exposes it to
 * subclasses through xmppService. The field stays null until the binding delivers the service. At
 * that point onXmppConnected runs, and subclasses override it to start their XMPP work.
 */
package com.cymetro.mondeerscale.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.XMPP.XmppConnectionService;

public class RegisterXmppServiceActivity extends BaseActivity {
	protected XmppConnectionService xmppService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, XmppConnectionService.class), serviceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding pairs with the bind in onCreate so the activity does not leak the connection.
		unbindService(serviceConnection);
	}
	protected void onXmppConnected(){};
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on the service returning its LocalBinder to a client in the same
			// process.
			xmppService = ((XmppConnectionService.LocalBinder) service).getService();
			onXmppConnected();
		}
	};

}
