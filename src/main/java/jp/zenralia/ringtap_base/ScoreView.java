/*
 * Animated results panel on a SurfaceView. It shows the last game's score, then slides in the
 * ranking heading and five ranking rows one after another from the right. A thread started in
 * surfaceCreated steps phase from 0 to 7, and within each phase steps row from 0 to 15, redrawing
 * after each step. surfaceChanged computes all positions for landscape or portrait before the
 * first frame. Clearing drawThread, by a touch or when the surface is destroyed, makes the loop
 * draw one final frame with everything in place and then stop.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.zenralia.ringtap.R;

public class ScoreView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
  /**
   * Top y of each of the five ranking rows; drawYBase is added to get the text baseline.
   */
  private float[] rowY = new float[5];
  private float listX, listY, listWidth;
  private float rankX, titleY; 
  private float scoreOffsetX, scoreWidth;
  private float textSize, margin, strokeWidth;
  private int digitCount, bgColor, textColor, rankColor;
  private String scoreName, rankingName;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * phase sets how many elements are visible, and row (0..15) is the slide step inside the current
   * phase. Both are written by the animation thread and read in draw.
   */
  private int phase, row;
  /**
   * volatile so that a null written on the UI thread, by a touch or surfaceDestroyed, is seen by
   * the loop on its next step.
   */
  private volatile Thread drawThread;
  
  private void drawFrame() {
    Canvas canvas = null;

    SurfaceHolder cvsHolder = getHolder();
    try {
      // lockCanvas returns null when the surface is not ready, and that frame is skipped.
      if ((canvas = cvsHolder.lockCanvas()) == null) {
        return;
      }
      synchronized (cvsHolder) {
        draw(canvas);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The canvas is unlocked even if draw throws, so the surface is not left locked.
      if (canvas != null) {
        cvsHolder.unlockCanvasAndPost(canvas);
      }
    }
  }  

  private void loadResources(Context context) {
    getHolder().addCallback(this);
    Resources r = context.getResources();
    digitCount = r.getInteger(R.integer.fig_score);
    textSize = r.getDimension(R.dimen.score_text_size);
    strokeWidth = r.getDimension(R.dimen.score_text_stroke);
    margin = r.getDimension(R.dimen.score_margin);
    bgColor = r.getColor(R.color.bg);
    textColor = r.getColor(R.color.text);
    rankColor = r.getColor(R.color.score_rank_text);
    scoreName = r.getString(R.string.score_name);
    rankingName = r.getString(R.string.ranking_name);
    paint.setStrokeWidth(strokeWidth);
    paint.setTextSize(textSize);
  }

  public ScoreView(Context context) {
    super(context);
    loadResources(context);
  }

  public ScoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadResources(context);
  }

  public ScoreView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadResources(context);
  }

  public void draw(Canvas canvas) {
    RingGame game = Application.getMainManager().getGame();
    ScoreStore scores = Application.getMainManager().getScores();
    canvas.drawColor(bgColor);
    float x;
    int width = getWidth();
    getHeight();
    Paint.FontMetrics fm = paint.getFontMetrics();
    // Offset from a row's top y to its baseline: textSize down, minus the font descent.
    float drawYBase = -fm.descent+textSize;
    if (phase >= 1) {
      paint.setColor(textColor);
      // The slide offset starts at (width - rankX), the right edge, and shrinks by 1/15 per row
      // step, reaching 0 at row 15 and in later phases. Example: width 720 and rankX 120 at row 5
      // give 600*10/15 = 400.
      x = (phase == 1)?
        (width - rankX) * (15 - row) / 15.0f: 0f;
      canvas.drawText(scoreName,
                      rankX + x, drawYBase + titleY,
                      paint);
      String num = Integer.toString(game.getScore());
      // The score is right-aligned to the end of the digitCount-wide field after the label and
      // slides by the same x.
      canvas.drawText(num,
                      x + (scoreOffsetX + scoreWidth - paint.measureText(num)),
                      drawYBase + titleY, paint);
    }
    if (phase >= 2) {
      paint.setColor(textColor);
      x = (phase == 2)?
        (width - listX) * (15 - row) / 15.0f: 0f;
      canvas.drawText(rankingName,
                      listX + x, drawYBase + listY,
                      paint);
    }
    for (int i = 0; i < rowY.length; i++) {
      // The row whose index equals getLastRank is drawn in rankColor. A value outside 0..4 leaves
      // every row in textColor.
      int tap = game.getLastRank();
      // Row i appears at phase i+3, so rows 0..4 slide in during phases 3..7.
      if (phase >= i + 3) {
        paint.setColor((i == tap)? rankColor: textColor);
        x = (phase == i + 3)?
          (width - listX) * (15 - row) / 15.0f: 0f;
        canvas.drawText(Integer.toString(i + 1) + ".",
                        listX + x, drawYBase + rowY[i],
                        paint);
        hr: {
          String num = Integer.toString(scores.getScore(game.getMode(), 0, i));
          canvas.drawText(num,
                          listX + listWidth - paint.measureText(num) + x,
                          drawYBase + rowY[i],
                          paint);
        }
      }
    }
  }

  // SurfaceHolder.Callback
  public void surfaceChanged(SurfaceHolder holder, int f,
                             int w, int h) {
    String template = "";
    // The width of digitCount zeros sets the score field width, so scores of up to that many
    // digits line up.
    for (int i = 0; i < digitCount; i++) {
      template += "0";
    }
    scoreWidth = paint.measureText(template);
    float tagWidth = paint.measureText(scoreName);
    listWidth = scoreWidth + tagWidth;
    // Landscape: the score line is centred in the left half and the list in the right half. Both
    // are centred vertically over rowY.length+1 slots of textSize+margin (heading plus five rows).
    // w / 2 is integer division.
    if (w > h) {
      rankX = (w / 2 - tagWidth - scoreWidth) / 2.0f;
      titleY = listY = (h - (rowY.length + 1) * (textSize + margin) + margin) / 2.0f;
      listX = w / 2 + (w / 2 - listWidth) / 2.0f;
    } else {
      // Portrait: the layout is stacked and centred over rowY.length+4 slots. The heading sits two
      // slots below the score line, and the first row one slot below the heading.
      rankX = (w - tagWidth - scoreWidth) / 2.0f;
      titleY = (h - (rowY.length + 4) * (textSize + margin) + margin) / 2.0f;
      listX = (w - listWidth) / 2.0f;
      listY = titleY + (textSize + margin) * 2.0f;
    }

    // The score field starts right after the label.
    scoreOffsetX = tagWidth + rankX;
    rowY[0] = listY + textSize + margin;
    for (int i = 1; i < rowY.length; i++) {
      rowY[i] = rowY[0] + (textSize + margin) * i;
    }
    // Draws one frame at once so the surface has content at its new size.
    drawFrame();
  }

  // SurfaceHolder.Callback
  public void surfaceCreated(SurfaceHolder holder) {
    // Each new surface starts a new thread, and run() restarts the animation from phase 0.
    drawThread = new Thread(this);
    drawThread.start();
  }

  // SurfaceHolder.Callback
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Clearing the field makes run() draw its final frame and return at its next check.
    drawThread = null;
  }

  // Runnable
  public void run() {
    try {
      for (phase = 0; phase < 8;) {
        for (row = 0; row <= 15;) {
          // When cancelled, the loop jumps to the end state so every element is drawn in place,
          // then stops.
          if (drawThread == null) {
            phase = 8;
            row = 15;
            drawFrame();
            return;
          }
          drawFrame();
          Thread.sleep(5);
          row++;
        }
        // Pause between one element finishing its slide and the next one starting.
        Thread.sleep(300);
        phase++;
      }
      // Marks the animation as done, so later touches go to super.onTouchEvent.
      drawThread = null;
    } catch (Exception e) {
    }
  }

  public boolean onTouchEvent (MotionEvent event) {
    boolean result;
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      // The first tap during the animation only skips it. Once drawThread is null, taps go to the
      // normal handling, which can reach a click listener.
      if (drawThread != null) {
        drawThread = null;
        result = true;
      } else {
        result = super.onTouchEvent(event);
      }
      break;
    default:
      result = super.onTouchEvent(event);
      break;
    }
    return result;
  }
}
