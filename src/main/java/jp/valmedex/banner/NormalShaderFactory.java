/*
 * Makes a vertical LinearGradient over the shape's height with stops at 0, 0.4, 0.6 and 1, so
 * colors must hold exactly four values; ButtonStyle uses it for the not-pressed state.
 */
package jp.valmedex.banner;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class NormalShaderFactory extends ShapeDrawable.ShaderFactory {

    private int[] colors;

    NormalShaderFactory(ButtonStyle owner, int[] colors) {
        this.colors = colors;
    }

    @Override
    public final Shader resize(int width, int height) {
        NormalShaderFactory factory = this;
        return new LinearGradient(0, 0, 0, height, factory.colors,
            new float[] { 0, 0.4F, 0.6F, 1 }, Shader.TileMode.REPEAT);
    }
}
