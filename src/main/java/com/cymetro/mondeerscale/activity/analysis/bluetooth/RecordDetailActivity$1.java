package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import com.cymetro.mondeerscale.activity.share.ShareDialog;

class RecordDetailActivity$1 implements ShareDialog.ShareRequestListener {
 	RecordDetailActivity activity;

	@Override
	public void onShareRequested() {
		// Share requests open the bound activity's more dialog.
		activity.moreDialog.show();
	}
}
