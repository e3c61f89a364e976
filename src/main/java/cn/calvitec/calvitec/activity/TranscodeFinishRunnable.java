/*
 * Calls CalviTec.showPrompt with 1 for the activity through runOnUiThread, so run may be invoked
 * from a worker thread.
 */
package cn.calvitec.calvitec.activity;

class TranscodeFinishRunnable implements Runnable {

	private final VidTransActivity activity;

	public TranscodeFinishRunnable(VidTransActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CalviTec.showPrompt(activity, 1);
      }
    });
	}

}
