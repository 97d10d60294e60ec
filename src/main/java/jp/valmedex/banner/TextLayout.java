/*
 * Lays out the text-only variant: a centered quit question above a row holding quit and cancel
 * buttons of equal width. AdDialog uses it for ad types other than Exit and Optional and for an
 * Exit ad without JSON. buildView and buildAltView build the same stack and ignore their location,
 * isApp and text arguments.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import jp.a.a.web.AdUtil;

public class TextLayout extends BaseBannerLayout {

    final String tag = TextLayout.class.getSimpleName();

    private static TextView createQuestionText(Context context) {
        TextView view = new TextView(context);
        // Id 4 makes the question reachable through findViewById on the dialog.
        view.setId(4);
        view.setGravity(Gravity.CENTER);
        final CharSequence quitText = LocalizedText.getText(TextKey.QuitText);
        view.setText(quitText);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16f);
        int m = AdUtil.dpToPx(context, 10);
        view.setPadding(m, m, m, m);
        return view;
    }

    private LinearLayout createButtonRow(Context context) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Zero width with weight 1 on both buttons splits the row exactly in half, whatever the
        // text lengths.
        LinearLayout.LayoutParams quitParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);
        Button quitButton = createQuitButton(context, false);
        rowLayout.addView(quitButton, quitParams);

        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);
        Button cancelButton = createCancelButton(context, false);
        rowLayout.addView(cancelButton, cancelParams);

        return rowLayout;
    }

    @Override
    protected final float getRatio(Context context) {
        // Returns 0 in both orientations, unlike ImageLayout's 0.55 or 0.6.
        return 0f;
    }

    @Override
    final View buildView(Context context, String str,
            boolean isApp, String s) {
        LinearLayout layout = createLayout(context);

        LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

        // Overrides the MATCH_PARENT width with the value from AdUtil.dpToPx(context, 300). The
        // weight of 1 is kept.
        params.width = AdUtil.dpToPx(context, 300);

        // Centers the question and the button row within the stack.
        layout.setGravity(Gravity.CENTER);

        // text
        View text = createQuestionText(context);
        // Only the question carries a weight, so any spare space along the stack goes to it rather
        // than to the button row.
        layout.addView(text, params);

        // row
        LinearLayout row2 = createButtonRow(context);
        layout.addView(row2);

        return layout;
    }

    @Override
    final View buildAltView(Context context, String location,
            boolean isApp, String s) {
        LinearLayout layout = this.createLayout(context);

        LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

        // Same width override as in buildView; the weight of 1 is kept here too.
        params.width = AdUtil.dpToPx(context, 300);

        layout.setGravity(Gravity.CENTER);

        // text
        View text = createQuestionText(context);
        layout.addView(text, params);

        // row
        LinearLayout row2 = createButtonRow(context);
        layout.addView(row2);

        return layout;
    }
}
