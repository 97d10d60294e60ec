package jp.zenralia.ringtap_base;

final class RenderLoop implements Runnable {
	private RenderView view;
	RenderLoop(RenderView view) {
		this.view = view;
	}
	public final void run() {
		long startTime = System.currentTimeMillis();
		long frames = 0L;
		view.frameCount = 0;
		// A surface created again starts a new thread, and the old loop ends.
		while (Thread.currentThread() == view.renderThread) {
			frames += 1L;
			try {
				view.drawFrame();
				view.frameCount = (1 + view.frameCount);
				// Frame n is due at start + n * frameInterval, so delays do not accumulate. With
				// interval 16 and frame 3 done at 40 ms, it waits 8 ms.
				long waitTime = view.frameInterval() * frames
						- (System.currentTimeMillis() - startTime);
				if (0 < waitTime)
					view.pauseFor(waitTime);
			} catch (Exception e) {
			}
		}
	}
}
