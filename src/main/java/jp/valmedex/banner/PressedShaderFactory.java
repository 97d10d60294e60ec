/*
 * Builds the same four-stop vertical gradient as NormalShaderFactory from its own colors for
 * ButtonStyle's pressed state; ShapeDrawable calls resize again whenever the bounds change.
 */
package jp.valmedex.banner;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class PressedShaderFactory extends ShapeDrawable.ShaderFactory {

    private int[] colors;

    PressedShaderFactory(ButtonStyle owner, int[] colors) {
        this.colors = colors;
    }

    @Override
    public final Shader resize(int width, int height) {
        PressedShaderFactory factory = this;
        return new LinearGradient(0, 0, 0, height, factory.colors,
            new float[] { 0, 0.4F, 0.6F, 1 }, Shader.TileMode.REPEAT);
    }
}
