package jp.zenralia.ringtap_base;

final class RenderLoop implements Runnable {
	private RenderView view;
	RenderLoop(RenderView paramRenderView) {
		view = paramRenderView;
	}
	public final void run() {
		long l1 = System.currentTimeMillis();
		long l2 = 0L;
		view.frameCount = 0;
		// A surface created again starts a new thread, and the old loop ends.
		while (Thread.currentThread() == view.renderThread) {
			l2 += 1L;
			try {
				RenderView localRenderView = view;
				localRenderView.drawFrame();
				localRenderView.frameCount = (1 + view.frameCount);
				// Frame n is due at start + n * frameInterval, so delays do not accumulate. With
				// interval 16 and frame 3 done at 40 ms, it waits 8 ms.
				long l5 = view.frameInterval() * l2
						- (System.currentTimeMillis() - l1);
				if (0 < l5)
					view.pauseFor(l5);
			} catch (Exception localException) {
			}
		}
	}
}
