/*
 * Shows a logo on a light gray surface and fades it in on a thread started by the constructor and
 * stored in owner.loopThread. run draws once, waits 0.5 s, then raises the logo alpha while
 * advancing owner.stage until it passes 64. It then holds for 1.5 s and posts a LaunchTask to the
 * owner's handler unless the thread was interrupted. onSizeChanged centers the logo and records
 * the status bar height on the owner.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.Window;

import jp.zenralia.ringtap.R;

final class SplashView extends SurfaceView implements Runnable {
	Opening owner;  
	private Paint fillPaint = new Paint();
	private Paint alphaPaint = new Paint();
	private int width;
	private int height;
	Bitmap logo;
	private int logoX;
	private int logoY;
	
	//---------------------------------------------------------------------------
	public SplashView(Opening owner, Context c) {
		super(c);
		this.owner = owner;
		setFocusable(true);
		requestFocus();
		
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.rgb(240, 240, 240));

		logo = BitmapFactory.decodeResource(c.getResources(), R.drawable.zenralia);

		alphaPaint.setAlpha(0);

		// The thread may start before the surface exists; drawFrame draws nothing while lockCanvas
		// returns null.
		owner.loopThread = new Thread(this);
		owner.loopThread.start();
	}

	//---------------------------------------------------------------------------
	private void drawFrame() {
		Canvas canvas = null;
		try {
			if ((canvas = getHolder().lockCanvas()) != null) {
				canvas.drawRect(0, 0, width, height, fillPaint);
				canvas.drawBitmap(logo, logoX, logoY, alphaPaint);
			}  
		} finally {
			if (canvas != null) {
				getHolder().unlockCanvasAndPost(canvas);
			}
		}  
	}
	
	//---------------------------------------------------------------------------
	@Override
	protected final synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;

		logoX = (width - logo.getWidth()) / 2;
		logoY = (height - logo.getHeight()) / 2;

		//ステータスバーの高さを取得
		Rect rect = new Rect();
		Window window = owner.getWindow(); 
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// rect.top of the visible display frame is kept as owner.statusBarHeight.
		owner.statusBarHeight = rect.top;
	}

    //-------------------------------------------------------------------------
	@Override
    public final void run() {
		drawFrame();

		try {
			Thread.sleep(500L);
		} catch (Exception ex) {
			Thread.currentThread().interrupt();
		}

		// Ten more frames are drawn at once, with alpha still 0.
		for (int i = 0; i < 10; ++i) {
			drawFrame();
		}  
		
		do {
			try {
				//他のスレッドに処理を回す。
				Thread.sleep(0L);
			} catch (Exception ex) {
				Thread.currentThread().interrupt();
				break;
			}

			// Maps stage 0 to 64 onto alpha 0 to 255; stage 32 gives 127.
			int alpha = owner.stage * 255/64;
			alphaPaint.setAlpha(alpha);
			drawFrame();
			++owner.stage;
		} while (owner.stage <= 64);
		
		//最後はちょっとひっぱって時間を稼ぐ。
		try {
			Thread.sleep(1500L);
		} catch (Exception ex) {
			// Sleep clears the interrupt flag when it throws, so it is set again for the check below.
			Thread.currentThread().interrupt();
		}

		// Thread.interrupted also clears the flag. An interrupt during the fade or the final wait
		// cancels the launch.
		if (!Thread.interrupted()) {
			owner.handler.post(new LaunchTask(this));
		}
	}
}
