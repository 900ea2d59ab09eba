/*
 * Makes a click on the export button start a report export on a new thread. It passes the owning
 * dialog and context to ExportRunnable so the work runs off the UI thread.
 */
package com.selmeria.auto.dialog;

import android.content.Context;
import android.view.View;

class ExportClickListener implements View.OnClickListener {

	final Context context;
	final LogReportDialog owner;

	ExportClickListener(final LogReportDialog owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		new Thread(new ExportRunnable(this)).start();
	}
}
