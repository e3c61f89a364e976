/*
 * Posts, from whatever thread runs it, a call to CalviTec.showPrompt with code 1 onto the
 * activity's UI thread.
 */
package cn.calvitec.calvitec.activity;

class SambaActivityRunnable implements Runnable {
	private final SambaActivity activity;

	public SambaActivityRunnable(SambaActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				CalviTec.showPrompt(SambaActivityRunnable.this.activity, 1);
			}
		});
	}
}
