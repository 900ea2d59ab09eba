/*
 * Runs on the worker thread started by the listener. It calls generateReport with the dialog and
 * context that the listener holds.
 */
package com.selmeria.auto.dialog;

class ExportRunnable implements Runnable {

	final ExportClickListener listener;

	ExportRunnable(final ExportClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.owner.generateReport(this.listener.context);
	}

}
