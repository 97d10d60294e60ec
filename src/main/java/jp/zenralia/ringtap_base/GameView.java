/*
 * Renders the play field every 166 ms and turns touches into ring spawns. Game positions lie in a
 * 400 by 400 world square, which surfaceChanged fits to the shorter side of the surface and
 * centres with offsetX and offsetY. draw holds the shared RingGame's lock for the whole frame. In
 * world coordinates it draws the background flash, a rotating emblem, rings, target points and
 * effects. It then draws the score boxes and status telop in screen pixels. onStateChanged clears
 * the touched ring or starts a ten-frame flash, and touches place rings only while status is 3.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import jp.zenralia.ringtap.R;

public class GameView extends RenderView implements GameLoopListener {

	/**
	 * World-to-screen factor from surfaceChanged: the shorter surface side divided by 400.
	 */
	private float scale = 1f;
	private float offsetX, offsetY;
	private float infoTextSize, infoMargin;
	private GradientDrawable backgroundGradient;

	// 操作スキーム
	private GestureDetector gestureDetector;

	// 定数
	private int fieldBgColor, scoreColor, hiscoreColor;
	private float lineWidth, telopTextSize, telopStrokeWidth;
	private int scoreDigits;
	private int telopColor, telopMaskColor;
	/**
	 * Width of each score box, computed once in init: scoreDigits zeros at infoTextSize, plus
	 * infoMargin, plus hiscoreName measured at half that size.
	 */
	private float scoreWidth;
	private String hiscoreName, scoreName;
	private String gameOverText, pauseText;
	private Drawable playIcon;

	// メンバ
	private RingGame engine;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 塗りブラシ
	/**
	 * Set by selectRingAt and cleared on ACTION_UP, or when onStateChanged gets 0 while status is
	 * 2. draw highlights its point and never hides it behind another ring at the same spot.
	 */
	private Ring touchedRing = null; // タッチされたリング
	private int flashUntil = 0; // 背景点滅を終了するフレーム
	/** 表示画像を管理するオブジェクト */
	private ResultPainter ringRenderer;

	/** タッチ・フリック判定リスナ */
	private final GestureDetector.SimpleOnGestureListener gestureListener
			= new FlingListener(this);

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public GameView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * コンストラクタ共通初期化処理
	 * 
	 * @param context コンテキスト
	 */
	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		ringRenderer = new ResultPainter(context);
		Resources res = context.getResources();
		infoTextSize = res.getDimension(R.dimen.game_info_text_size);
		infoMargin = res.getDimension(R.dimen.game_info_margin);
		lineWidth = res.getDimension(R.dimen.line_width);
		telopTextSize = res.getDimension(R.dimen.telop_text_size);
		telopStrokeWidth = res.getDimension(R.dimen.telop_text_stroke);
		fieldBgColor = res.getColor(R.color.field_bg);
		scoreColor = res.getColor(R.color.score);
		hiscoreColor = res.getColor(R.color.hiscore);
		telopColor = res.getColor(R.color.telop);
		telopMaskColor = res.getColor(R.color.telop_mask);
		scoreDigits = res.getInteger(R.integer.fig_score);
		gameOverText = res.getString(R.string.telop_game_over);
		pauseText = res.getString(R.string.telop_pause);
		playIcon = res.getDrawable(R.drawable.icon_play_telop);
		hiscoreName = res.getString(R.string.hiscore_name);
		scoreName = res.getString(R.string.score_name);

		paint.setTextSize(infoTextSize);
		paint.setStrokeWidth(lineWidth);
		String strDigits = "";
		for (int i = 0; i < scoreDigits; ++i) {
			strDigits += "0";
		}
		scoreWidth = paint.measureText(strDigits) + infoMargin;
		paint.setTextSize(infoTextSize / 2f);
		scoreWidth += paint.measureText(hiscoreName);
		
		// The flash gradient runs from result_best at the bottom to the field colour at the top.
		// surfaceChanged bounds it to the lower half of the surface, before the world translation
		// applies.
		int bgColors[] = new int[2];
		bgColors[0] = res.getColor(R.color.result_best);
		bgColors[1] = fieldBgColor;
		backgroundGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				bgColors);
	}

	/**
	 * 座標を画面上の点からゲームフィールドに変換して選択する
	 * 
	 * @param x X座標
	 * @param y Y座標
	 * @return 正常に変換できた場合はtrue
	 */
	private boolean selectRingAt(float x, float y) {
		RingGame game = Application.getMainManager().getGame();
		Point pt = new Point();
		// Undoes the surfaceChanged mapping. Example: on 1080x1920, scale is 2.7 and offsetY is
		// 420, so a touch at (540, 960) becomes world (200, 200).
		pt.x = (int) ((x - offsetX) / scale);
		pt.y = (int) ((y - offsetY) / scale);
		// Whatever spawnRing returns becomes touchedRing, and the method returns true in every
		// case.
		touchedRing = game.spawnRing(pt.x, pt.y, -1);
		return true;
	}

	@Override
	final long frameInterval() {
		return 166L;
	}

	@Override
	public final void onStateChanged(int secondary) {
		RingGame game = Application.getMainManager().getGame();
		// Only secondary 0 arriving while status is 2 drops the touched ring.
		if (secondary == 0
				&& game.getStatus() == 2) {
			touchedRing = null;
		}
		if (secondary == 3) {
			// draw fades the flash over these 10 frames. Example: with 5 frames left, alpha is
			// 255*5/10 = 127.
			flashUntil = frameCount + 10;
		}
	}

	@Override
	public final void attach(GameLoop owner) {
		engine = (RingGame) owner;
	}

	@Override
	public void draw(Canvas canvas) {
		RingGame game;
		int status = Application.getMainManager().getGame().getStatus();

		// The whole frame is drawn holding the RingGame's monitor, so any code synchronizing on
		// the same object waits until drawing ends.
		synchronized (Application.getMainManager().getGame()) {
			// フィールドの描画
			canvas.drawColor(fieldBgColor);
			if (flashUntil > frameCount) {
				// 点滅ゲーム時
				backgroundGradient.setAlpha(
						255 * (flashUntil - frameCount) / 10);
				backgroundGradient.draw(canvas);
			}

			game = Application.getMainManager().getGame();

			// リングの傷跡・リザルトの描画
			canvas.save();
			canvas.translate(offsetX, offsetY);
			
			// フィールド背景の回転
			{
				// Integer math: frameCount % 100 of 25 gives (100-25)*360/100 = 270 degrees. The
				// angle falls by about 3.6 each frame and completes a turn every 100 frames.
				float angle = (100 - frameCount % 100) * 360 / 100;
				// The centre (200, 100) and size 120 are world units, scaled like every other
				// world position.
				float ofX = 200f * scale;//中心x座標
				float ofY = 100f * scale;//中心y座標
				float scaledSize = 120f * scale;//サイズ縮尺
				canvas.save();
				canvas.rotate(angle, ofX, ofY);
				ringRenderer.background.setBounds(
						(int) (ofX - scaledSize / 2f), (int) (ofY - scaledSize / 2f),
						(int) (ofX + scaledSize / 2f), (int) (ofY + scaledSize / 2f));
				ringRenderer.background.draw(canvas);
				canvas.restore();
			}

			// リングと点の描画
			{
				// 代表で最初に見つかったリング
				Ring firstRing = null;
				int rcount = game.getRingCount();
				// Rings are drawn from the last index down to the first, so lower indices end up
				// on top. Type 1 uses drawSpike, and other types use drawRing with their lane.
				for (int i = rcount - 1; i >= 0; --i) {
					Ring ring = game.getRing(i);
					if (!ring.isActive()) {
						continue;
					}
					float cx = ring.getDrawX();
					float cy = ring.getDrawY();
					float diameter = ring.getDrawSize();
					float rwidth = ring.getDrawWidth();
					int alpha = ring.getAlpha();
					int lane = ring.getLane();
					if (ring.getType() == 1) {
						ringRenderer.drawSpike(canvas, cx * scale, cy * scale,
								diameter * scale, rwidth * scale,
								alpha, true);
					} else {
						ringRenderer.drawRing(canvas, cx * scale, cy * scale,
								diameter * scale, rwidth * scale, lane,
								alpha, true);
					}
				}
				// Target points are drawn in index order. firstRing is the first active ring, and
				// every point at its exact position is drawn with isFirst set.
				for (int i = 0; i < rcount; ++i) {
					Ring ring = game.getRing(i);
					if (!ring.isActive()) {
						continue;
					}
					if (firstRing == null) {
						firstRing = ring;
					}
					float rx = ring.getX();
					float ry = ring.getY();
					int lane = ring.getLane();
					// Rings other than the touched one need state 0 to show a point. An earlier
					// active ring at exactly the same coordinates hides that point if it is
					// touched or in state 0, so stacked rings show one point.
					if (ring != touchedRing) {
						// 前にあるリングと同じ位置の点は描かない
						if (!ring.isActive() || ring.getState() != 0) {
							continue;
						}
						boolean intersect = false;
						for (int j = i - 1; j >= 0; --j) {
							Ring frontRing = game.getRing(j);
							if (!frontRing.isActive()) {
								continue;
							}
							if (frontRing == touchedRing
									|| frontRing.getState()
										== 0 ) {
								if (rx == frontRing.getX()
										&& ry == frontRing.getY()) {
									intersect = true;
									break;
								}
							}
						}
						if (intersect) {
							continue;
						}
					}
					boolean isFirst = false; // 代表点フラグ
					if (firstRing != null) {
						if (rx == firstRing.getX() && ry == firstRing.getY()) {
							isFirst = true;
						}
					}
					boolean isTouched = (ring == touchedRing); // 選択状態
					ringRenderer.drawTarget(canvas, rx * scale, ry * scale,
							84f * scale, 28f * scale, lane, isTouched,
							isFirst);
				}
				
				// 結果の描画
				int sparkCount = game.getEffectCount();
				for (int i = 0; i < sparkCount; ++i) {
					Spark spark = engine.getEffect(i);
					float x = spark.getX();
					float y = spark.getY();
					byte type = spark.getType();
					int hitScore = spark.getScore();
					int combo = spark.getCombo();
					int step = spark.getAge();
					ringRenderer.drawResult(canvas, x * scale, y * scale,
							type, hitScore, combo, step);
				}
			}
			
			canvas.restore();
		
			// HUDの描画
			{
				// 点はワールド座標に描くが、それ以外はスクリーン座標
				RingGame game2 = Application.getMainManager().getGame();
				int vsize = getWidth();
				
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(infoTextSize);
				paint.setStrokeWidth(lineWidth);
				Paint.FontMetrics fm = paint.getFontMetrics();

				String strScore = Integer.toString(game2.getScore());
				String strHiscore = Integer.toString(game2.getBestScore());
				// 左上にハイスコア、右上にスコアの枠を描く
				float hiboxleft = infoMargin;
				// The score box is right-aligned. Example: width 1080, margin 20 and scoreWidth
				// 300 put its left edge at 760.
				float boxleft = vsize - infoMargin - scoreWidth;
				float boxtop = infoMargin;
				// Baseline offset that centres text vertically within a line of height
				// infoTextSize, since fm.top is negative and fm.bottom positive.
				float midHeight = (infoTextSize - (fm.bottom + fm.top)) / 2;
				float binfoTop = boxtop + midHeight;
				// ハイスコアの描画
				paint.setColor(hiscoreColor);

				// ハイスコアの数値の描画
				paint.setTextSize(infoTextSize);
				// Numbers are right-aligned to the box's right edge by subtracting their measured
				// width. Each label sits at the box's left edge, at half size, on the same
				// baseline.
				canvas.drawText(strHiscore, scoreWidth + hiboxleft - paint.measureText(strHiscore),
						binfoTop, paint);
				// ハイスコアの項目名の描画
				paint.setTextSize(infoTextSize / 2);
				canvas.drawText(hiscoreName, hiboxleft,
						binfoTop, paint);
				// ハイスコアの下線描画
				canvas.drawLine(hiboxleft,
						boxtop + infoTextSize,
						hiboxleft + scoreWidth,
						boxtop + infoTextSize,
						paint);

				// スコアの描画
				paint.setColor(scoreColor);

				// スコアの数値の描画
				paint.setTextSize(infoTextSize);
				canvas.drawText(strScore, boxleft + scoreWidth - paint.measureText(strScore),
						binfoTop, paint);
				// スコアの項目名の描画
				paint.setTextSize(infoTextSize / 2);
				canvas.drawText(scoreName, boxleft,
						binfoTop, paint);
				// スコアの下線描画
				canvas.drawLine(boxleft,
						boxtop + infoTextSize,
						boxleft + scoreWidth,
						boxtop + infoTextSize,
						paint);
				
				// テロップの描画≫ゲーム時テロップ
				String telopText = null;
				int telopClr = telopColor;
				// step 24 is the telop's final position; only status 6 takes step from
				// game.getStep(), so the game-over text moves as step rises toward 24.
				int step = 24;
				game = Application.getMainManager().getGame();
				status = game.getStatus();
				switch (status) {
				case 6:
					// ゲームオーバー
					telopText = gameOverText;
					// ステップ
					step = game.getStep();
					break;
				}
				// Example: on 1080x1920 with telopTextSize 96, the play icon is 96 pixels square
				// with its top-left corner at (492, 1392), below the centred pause text.
				if (status == 4) {
					// ポーズ
					telopText = pauseText;
					paint.setColor(telopMaskColor);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					canvas.drawPaint(paint);

					int drSz = (int) telopTextSize;
					int olx = (getWidth() - drSz) / 2;
					int oly = (getHeight() * 3) / 4 - drSz / 2;
					playIcon.setBounds(olx, oly,
							olx + drSz, oly + drSz);
					playIcon.draw(canvas);
					step = 24;
				}
				if (telopText != null) {
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setColor(telopClr);
					paint.setStrokeWidth(telopStrokeWidth);
					paint.setTextSize(telopTextSize);
					Paint.FontMetrics fm2 = paint.getFontMetrics();
					float slen = paint.measureText(telopText);
					float tx = (getWidth() - slen) / 2f;
					// Example with height 1920 and telopTextSize 96: step 0 gives ty = -48, above
					// the top edge, and step 24 gives (1920+96)/2 - 48 = 960, the centre. The
					// font-metric shift then centres the glyphs on ty.
					float ty = step * ((getHeight() + telopTextSize) / 2f)
							/ 24f - telopTextSize / 2f;
					canvas.drawText(telopText, tx,
							ty - (fm2.top + fm2.bottom) / 2, paint);
				}
			}
		} // synchronized
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside status 3, touches go to the inherited handling. In status 3, events the
		// GestureDetector reports as handled are dropped, and other down events place a ring.
		boolean result = true;

		int status = Application.getMainManager().getGame().getStatus();
		if (status != 3) {
			result = super.onTouchEvent(event);
		} else {
			// 一般的なフリックもサポートする
			if (gestureDetector.onTouchEvent(event)) {
				// 捨てる
				return true;
			} else {
				// 押されたポインタの位置でリングを選択する
				int action = event.getAction();
				if ((action & MotionEvent.ACTION_MASK)
						== MotionEvent.ACTION_POINTER_DOWN
						|| (action & MotionEvent.ACTION_MASK)
							== MotionEvent.ACTION_DOWN) {
					int cnt = event.getPointerCount();
					// The mask-and-shift pulls the pointer index out of the action. The pointer ID
					// found for that index is then used as the index for getX and getY, and only
					// when it is below the pointer count.
					int id = (action >> 8) & 0xff;
					int evid = event.getPointerId(id);
					if (evid < cnt) {
						float x = event.getX(evid);
						float y = event.getY(evid);
						selectRingAt(x, y);
					}
				} else if ((action & MotionEvent.ACTION_MASK)
						== MotionEvent.ACTION_DOWN) {
					// 最初に1つ
					float x = event.getX();
					float y = event.getY();
					result = selectRingAt(x, y);
				} else if ((action & MotionEvent.ACTION_MASK)
						== MotionEvent.ACTION_UP) {
					// リングタッチ解除
					touchedRing = null;
				} else {
					// ACTION_POINTER_UP and moves land here and report false; only ACTION_UP, when
					// the last finger lifts, clears touchedRing.
					result = false;
				}
			} // gestureDetector.onTouchEvent
		}

		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		// Fits the 400-unit field to the shorter side and centres it. Example: 1080x1920 gives
		// size 1080, scale 2.7, offsetX 0 and offsetY 420.
		int size = Math.min(width, height);
		scale = size / 400f;
		offsetX = (width - size) / 2;
		offsetY = (height - size) / 2;
		backgroundGradient.setBounds(
				0, height / 2,
				width, height);
	}
}
