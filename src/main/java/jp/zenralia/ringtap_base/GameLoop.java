/*
 * Drives a game through integer statuses on one worker thread. begin() sets status 2 and starts
 * the thread. Its run() holds the lock and calls runStep() until a step returns false or a stop is
 * requested, and status 3 calls onTick() paced by getInterval(). pause() and reset() stop the
 * thread, resume() restarts it with the saved status, and wake() signals the condition to end a
 * wait early. Statuses 2, 3, 5, 6 and 7 notify listeners each step, and subclasses hook in through
 * onTick, onEnter, onExit, isReady and getInterval.
 */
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

class GameLoop extends IndexHolder implements Runnable {

	private Thread thread;
	private Context context;
	private GameProgress model;
	private boolean stopRequested = false;
	private ReentrantLock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	private long nextTick;
	private int status = 1;
	private int savedStatus;
	private Vector listeners = new Vector();
	GameLoop(Context context, GameProgress model){
		new Handler();
		this.context = context.getApplicationContext();
		this.model = model;
	}
	/**
	 * This is a no-op while thread is set. run() clears thread on exit, so a new thread starts
	 * only after the old one has ended.
	 */
	private void startThread(){
		if(thread == null){
			thread = new Thread(this);
			stopRequested = false;
			thread.start();
		}
	}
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
	 * Called with lock held, from within run(); the await releases the lock so that wake() can
	 * signal. Zero returns at once, and a negative value waits for a signal.
	 */
	protected final void pauseFor(long millis)
		throws InterruptedException
		{
			if(millis != 0){
				if(millis < 0){
					condition.await();
				}else{
					condition.await(millis, TimeUnit.MILLISECONDS);
				}
			}
		}
	/**
	 * attach() runs on every call, but a listener that is already listed is not added a second
	 * time.
	 */
	final void addListener(GameLoopListener listener) {
		listener.attach(this);
		if (listeners.indexOf(listener) >= 0)
			return;
		listeners.addElement(listener);
	}
	/**
	 * Needs lock held. Returns true both on a signal and after the 200 ms timeout; it returns
	 * false only when interrupted.
	 */
	final boolean waitBriefly(int unused) {
		boolean signalled = false;
		try {
			condition.await(200, TimeUnit.MILLISECONDS);
			signalled = true;
		} catch (InterruptedException ignore) {
		}
		return signalled;
	}
	final int getStatus() {
		return status;
	}
	/**
	 * Example: while at 4, setStatus(3) stores 3 in savedStatus and stays at 4, so resume() later
	 * continues at 3. Through setStatus, only 1 leaves 4 directly.
	 */
	void setStatus(int newStatus) {
		if (status == newStatus)
			return;
		// while paused, keep the requested status for resume()
		if ((status == 4) && (newStatus != 1)) {
			savedStatus = newStatus;
			return;
		}
		savedStatus = status;
		status = newStatus;
	}
	final boolean removeListener(GameLoopListener listener) {
		return listeners.removeElement(listener);
	}
	final boolean isActive() {
		return status != 1;
	}
	public boolean isAllowed(int index) {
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
	final void notifyListeners(int secondary) {
		int count = listeners.size();
		for (int j = 0; j < count; j++)
			((GameLoopListener) listeners.elementAt(j))
					.onStateChanged(secondary);
	}
	/**
	 * Returns -1 once the index would reach model.getStageCount().
	 */
	int nextIndex(int index) {
		int next = index + 1;
		if (next < model.getStageCount())
			return next;
		return -1;
	}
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
	boolean begin(int index) {
		isAllowed(index);
		setStatus(2);
		startThread();
		return true;
	}
	final boolean isStopped() {
		return thread == null ? false : stopRequested;
	}
	protected boolean isReady() {
		return true;
	}
	protected boolean moveToNext() {
		int next = nextIndex(getIndex());
		if (next < 0)
			return false;
		if (next < model.getStageCount()) {
			isAllowed(next);
			return true;
		}
		return false;
	}
	/**
	 * Returning false ends run(). Status 2 moves to 3 if isReady(), else to 1. Status 5 runs
	 * onEnter() then moves to 8, and 6 runs onExit() then moves to 1, unless the hook changed the
	 * status. Status 7 moves to 1. Status 8 moves to 2 if moveToNext() succeeds, else to 7.
	 * Statuses 1 and 4 stop.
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
			if (!moveToNext())
				setStatus(7);
			else
				setStatus(2);
			break;
		}
		return res;
	}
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
				// With interval 50 and nextTick 1000, a tick ending at 1020 sleeps 30 and sets
				// nextTick to 1050. A tick ending at 1080 instead gives -30, skips the sleep and
				// leaves nextTick at 1050, so the following tick catches up.
				int sleepTime = (int) (interval - (time - nextTick));
				if (sleepTime > 0) {
					pauseFor(sleepTime);
				}
				nextTick = time + sleepTime;
			} else {
				if (interval < 0) {
					pauseFor(-1);
				}
			}
		}
	}
	/**
	 * A positive value paces ticks in milliseconds, zero runs them back to back, and a negative
	 * value waits for wake() before each next tick.
	 */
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
		InputStream input = null;
		try {
			input = context
					.openFileInput("Game.dat");
			input.read();
		} catch (Exception ignore) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
	/**
	 * Any exception ends the loop, including the InterruptedException from stopThread(). Clearing
	 * thread afterwards lets startThread() create a new one.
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
		} catch (Exception ignore) {
		} finally {
			lock.unlock();
		}
		thread = null;
	}

}
