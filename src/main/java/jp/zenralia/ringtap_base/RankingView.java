/*
 * Custom view that draws a centred top-five score table for one mode: a heading, then five rows
 * with the rank on the left and the score right-aligned. Sizes, colour and heading text are loaded
 * from resources in each constructor. Scores are read from
 * Application.getMainManager().getScores() on every draw, so invalidate is enough to show new
 * ones. getScore is called with mode, 0 and rank indices 0 to 4.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.zenralia.ringtap.R;

public class RankingView extends View {
  private float titleSize, textSize, margin, padding;
  private String rankingName;
  private int textColor;
  int mode;
  
  private void loadResources(Context context) {
    Resources r = context.getResources();
    float roundSize = r.getDimensionPixelSize(R.dimen.round_size);
    titleSize = r.getDimensionPixelSize(R.dimen.mode_select_title_size);
    textSize = r.getDimensionPixelSize(R.dimen.mode_select_text_size);
    margin = r.getDimensionPixelSize(R.dimen.mode_select_margin);
    padding = r.getDimensionPixelSize(R.dimen.button_padding_size);
    textColor = r.getColor(R.color.text);
    rankingName = r.getString(R.string.ranking_name);
    r.getInteger(R.integer.fig_score);
  }

  public RankingView(Context context) {
    super(context);
    loadResources(context);
  }

  public RankingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadResources(context);
  }

  public RankingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadResources(context);
  }

  protected void onDraw(Canvas canvas) {
    float hw, xx, yy;

    canvas.save();
    int w = getWidth(), h = getHeight();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(textColor);
    paint.setTextSize(textSize);
    // Block height is five rows of textSize with four margins between them, plus 2*textSize for
    // the heading and its gap. Example: textSize 20 and margin 10 give 5*30-10+40 = 180.
    float height = 5 * (textSize + margin) - margin + textSize * 2.0f;
    // The table is two thirds of the view width, computed in integer math: w=1000 gives 2000/3 =
    // 666.
    float width = (w << 1) / 3;
    paint.setTextSize(textSize);
    Paint.FontMetrics fm = paint.getFontMetrics();
    xx = (w - width) / 2.0f;
    // yy is a text baseline: the top of the centred block plus textSize, raised by the descent so
    // that descenders stay inside the first line.
    yy = (h - height) / 2.0f + textSize - fm.descent;
    paint.measureText(rankingName);
    canvas.drawText(rankingName, xx + (width - paint.measureText(rankingName)) / 2.0f, yy, paint);
    // The heading takes two text heights, and each row after it advances by textSize+margin.
    yy += textSize * 2.0f;

    ScoreStore r = Application.getMainManager().getScores();
    for (int i = 0; i < 5; i++) {
      canvas.drawText(Integer.toString(i + 1) + ".", xx, yy, paint);
      hr:
      {
        String num = Integer.toString(r.getScore(mode, 0, i));
        hw = paint.measureText(num);
        // The score is right-aligned: x is the table's right edge minus the measured text width.
        canvas.drawText(num, xx + width - hw, yy, paint);
      }
      yy += textSize + margin;
    }
    canvas.restore();
  }
}
