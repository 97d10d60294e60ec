/*
 * Base SurfaceView that draws from its own thread. surfaceCreated() starts a RenderLoop when none
 * is running. surfaceDestroyed() clears renderThread, which makes that loop's thread check fail so
 * it ends. Subclasses supply frameInterval() and draw the frame in draw(Canvas), which drawFrame()
 * calls while holding a lock on the surface holder.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

abstract class RenderView extends SurfaceView implements
		SurfaceHolder.Callback {
	/**
	 * Volatile so that the render thread sees the null written by surfaceDestroyed() from another
	 * thread.
	 */
	protected volatile Thread renderThread;
	protected boolean running = false;
	private ReentrantLock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	int frameCount;

	abstract long frameInterval();

	public RenderView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public RenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public RenderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	/**
	 * Zero returns at once, a negative value waits until the condition is signalled, and a
	 * positive value waits at most that many milliseconds.
	 */
	protected final void pauseFor(long millis) throws InterruptedException {
		if (millis != 0) {
			lock.lock();
			try {
				if (millis < 0)
					condition.await();
				else
					condition.await(millis, TimeUnit.MILLISECONDS);
			} finally {
				lock.unlock();
			}
		}
	}
	protected final void drawFrame() {
		Canvas canvas = null;
		SurfaceHolder holder = getHolder();
		try {
			canvas = holder.lockCanvas();
			// lockCanvas() gives null when the surface is not ready, and that frame is then
			// skipped.
			if (canvas == null)
				return;

			synchronized (holder) {
				draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}
	public void surfaceCreated(SurfaceHolder holder) {
		if (renderThread == null) {
			running = false;
			renderThread = new Thread(new RenderLoop(this));
			renderThread.start();
		}
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread = null;
	}
}
