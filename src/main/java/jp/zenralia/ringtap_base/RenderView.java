package jp.zenralia.ringtap_base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A SurfaceView that runs a RenderLoop while the surface exists. Clearing renderThread ends the
 * loop after its current frame.
 */
abstract class RenderView extends SurfaceView implements
		SurfaceHolder.Callback {
	protected volatile Thread renderThread;
	protected boolean running = false;
	private ReentrantLock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	int frameCount;

	abstract long frameInterval();

	public RenderView(Context paramContext) {
		super(paramContext);
		getHolder().addCallback(this);
	}

	public RenderView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		getHolder().addCallback(this);
	}

	public RenderView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		getHolder().addCallback(this);
	}

	/**
	 * 0 returns at once, a negative value waits for a signal, and a positive value waits up to
	 * that many ms.
	 */
	protected final void pauseFor(long paramLong) throws InterruptedException {
		if (paramLong != 0) {
			lock.lock();
			try {
				if (paramLong < 0)
					condition.await();
				else
					condition.await(paramLong, TimeUnit.MILLISECONDS);
			} finally {
				lock.unlock();
			}
		}
	}
	/**
	 * lockCanvas gives null while the surface is not ready, and the frame is then skipped. The
	 * finally posts the canvas even if draw throws, so the surface never stays locked.
	 */
	protected final void drawFrame() {
		Canvas localCanvas = null;
		SurfaceHolder localSurfaceHolder = getHolder();
		try {
			localCanvas = localSurfaceHolder.lockCanvas();
			if (localCanvas == null)
				return;

			synchronized (localSurfaceHolder) {
				draw(localCanvas);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			return;
		} finally {
			if (localCanvas != null)
				localSurfaceHolder.unlockCanvasAndPost(localCanvas);
		}
	}
	public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1,
			int paramInt2, int paramInt3) {
		int i = getContext().getResources().getConfiguration().orientation;
	}
	public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		// At most one render thread is started per view.
		if (renderThread == null) {
			running = false;
			renderThread = new Thread(new RenderLoop(this));
			renderThread.start();
		}
	}
	public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		renderThread = null;
	}
}
