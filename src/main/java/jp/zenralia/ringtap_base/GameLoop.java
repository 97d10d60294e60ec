package jp.zenralia.ringtap_base;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs a status machine on its own thread. Per runStep: 2 goes to 3 or back to 1, 5 goes to 8, 8
 * goes to 2 or 7, and 6 and 7 end at 1. Status 4 is left only by resume() or reset().
 */
class GameLoop extends IndexHolder implements Runnable {

	private Thread thread;
	private Context context;
	private GameProgress model;
	private boolean stopRequested = false;
	private ReentrantLock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	private long nextTick;
	/**
	 * 1 is the inactive status. isActive() treats every other value as active.
	 */
	private int status = 1;
	private int savedStatus;
	private Vector listeners = new Vector();
	GameLoop(Context context, GameProgress model){
		new Handler();
		// The application context is kept so the loop never holds on to an Activity.
		this.context = context.getApplicationContext();
		this.model = model;
	}
	private void startThread(){
		if(thread == null){
			thread = new Thread(this);
			stopRequested = false;
			thread.start();
		}
	}
	/**
	 * wake() comes first so a thread waiting in pauseFor returns. join() then blocks the caller
	 * until run() has exited.
	 */
	private void stopThread(){
		if(thread != null){
			wake();
			try {
				thread.interrupt();
				stopRequested = true;
				thread.join();
			}
			catch (Exception ignore) { }
		}
	}
	final GameProgress getModel(){
		return this.model;
	}
	/**
	 * 0 returns at once, a negative value waits until wake() signals, and a positive value waits
	 * up to that many ms. The caller must hold lock; run() holds it for the whole loop.
	 */
	protected final void pauseFor(long paramLong)
		throws InterruptedException
		{
			if(paramLong != 0){
				if(paramLong < 0){
					condition.await();
				}else{
					condition.await(paramLong, TimeUnit.MILLISECONDS);
				}
			}
		}
	/**
	 * attach is called even for a listener already registered, but it is stored only once.
	 */
	final void addListener(GameLoopListener paramGameLoopListener) {
		paramGameLoopListener.attach(this);
		if (listeners.indexOf(paramGameLoopListener) >= 0)
			return;
		listeners.addElement(paramGameLoopListener);
	}
	final boolean waitBriefly(int paramInt) {
		int i = 0;
		try {
			condition.await(200, TimeUnit.MILLISECONDS);
			i = 1;
		} catch (InterruptedException localInterruptedException) {
		}
		return i != 0;
	}
	final int getStatus() {
		return status;
	}
	/**
	 * Equal values are a no-op. Otherwise the previous status goes to savedStatus for resume().
	 */
	void setStatus(int paramInt) {
		if (status == paramInt)
			return;
		// while paused, keep the requested status for resume()
		if ((status == 4) && (paramInt != 1)) {
			savedStatus = paramInt;
			return;
		}
		savedStatus = status;
		status = paramInt;
	}
	final boolean removeListener(GameLoopListener paramGameLoopListener) {
		return listeners.removeElement(paramGameLoopListener);
	}
	final boolean isActive() {
		return status != 1;
	}
	public boolean isAllowed(int paramInt) {
		return true;
	}
	void pause() {
		if (isActive()) {
			GameProgress.pauseMusic();
			setStatus(4);
			if (null != thread)
				stopThread();
		}
	}
	final void notifyListeners(int paramInt) {
		int i = listeners.size();
		for (int j = 0; j < i; j++)
			((GameLoopListener) listeners.elementAt(j))
					.onStateChanged(paramInt);
	}
	/**
	 * Returns -1 once the index would reach model.getStageCount().
	 */
	int nextIndex(int paramInt) {
		int i = paramInt + 1;
		if (i < model.getStageCount())
			return i;
		return -1;
	}
	/**
	 * Restores the status from before pause(), or the one requested while paused.
	 */
	void resume() {
		if (status == 4) {
			GameProgress.resumeMusic();
			status = savedStatus;
			if (null == thread)
				startThread();
			notifyListeners(0);
		}
	}
	final void reset() {
		if (isActive()) {
			GameProgress.releaseSounds();
			setStatus(1);
			if (null != thread)
				stopThread();
		}
	}
	boolean begin(int paramInt) {
		isAllowed(paramInt);
		setStatus(2);
		startThread();
		return true;
	}
	final boolean isStopped() {
		// Without a thread this is always false, so a stop request only counts for a running loop.
		return thread == null ? false : stopRequested;
	}
	protected boolean isReady() {
		return true;
	}
	protected boolean moveToNext() {
		int i = nextIndex(getIndex());
		if (i < 0)
			return false;
		if (i < model.getStageCount()) {
			isAllowed(i);
			return true;
		}
		return false;
	}
	/**
	 * Returning false ends the run() loop.
	 */
	protected boolean runStep() throws InterruptedException {
		boolean res = true;
		int st = status;
		switch (st) {
		case 2:
			notifyListeners(0);
			if (!isReady()) {
				setStatus(1);
				res = false;
			} else {
				setStatus(3);
			}
			break;
		case 3:
			notifyListeners(0);
			runPlayLoop();
			break;
		case 5:
			notifyListeners(0);
			onEnter();
			// onEnter may change status itself. Only an unchanged status advances to 8.
			if (status == 5)
				setStatus(8);
			break;
		case 6:
			notifyListeners(0);
			onExit();
			if (status == 6) {
				setStatus(1);
				res = false;
			}
			break;
		case 7:
			notifyListeners(0);
			if (status == 7)
				setStatus(1);
			res = false;
			break;
		case 1:
		case 4:
		default:
			res = false;
			break;
		case 8:
			// At the end of the model, status goes to 7, which then settles at 1.
			if (!moveToNext())
				setStatus(7);
			else
				setStatus(2);
			break;
		}
		return res;
	}
	/**
	 * Fixed-rate ticking. With interval 50, a tick ending 20 ms after nextTick waits 30. A tick
	 * ending 70 ms after it does not wait, and nextTick lands 20 ms before now, so the next wait
	 * shrinks by that lag.
	 */
	protected void runPlayLoop() throws InterruptedException {
		nextTick = new Date().getTime();
		while (true) {
			if (status != 3) {
				break;
			}
			if (isStopped()) {
				break;
			}
			onTick();
			if (status != 3) {
				break;
			}
			int interval = getInterval();
			if (interval > 0) {
				long time = new Date().getTime();
				int sleepTime = (int) (interval - (time - nextTick));
				if (sleepTime > 0) {
					pauseFor(sleepTime);
				}
				nextTick = time + sleepTime;
			} else {
				// An interval of 0 runs ticks back to back. A negative interval waits for wake()
				// after each tick.
				if (interval < 0) {
					pauseFor(-1);
				}
			}
		}
	}
	int getInterval() {
		return 50;
	}
	final void wake() {
		lock.lock();
		try {
			condition.signal();
		} catch (Exception e) {
		} finally {
			lock.unlock();
		}
	}

	protected void onTick() {
	}
	protected void onEnter() {
	}
	protected void onExit() {
	}

	final void checkSaveFile() {
		InputStream localInputStream = null;
		try {
			localInputStream = context
					.openFileInput("Game.dat");
			localInputStream.read();
		} catch (Exception localException) {
		} finally {
			if (localInputStream != null) {
				try {
					localInputStream.close();
				} catch (IOException localIOException2) {
				}
			}
		}
	}
	/**
	 * The lock is held throughout so the awaits in pauseFor are legal. await releases it, which
	 * lets wake() signal from another thread.
	 */
	public void run() {
		if (null == thread)
			return;
		lock.lock();
		try {
			for (;;) {
				if (!runStep())
					break;
				if (isStopped())
					break;
			}
		} catch (Exception localInterruptedException) {
		} finally {
			lock.unlock();
		}
		// Clearing thread lets startThread() create a new one.
		thread = null;
	}

}
