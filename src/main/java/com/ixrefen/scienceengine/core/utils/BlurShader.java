/*
 * Lazily builds one ShaderProgram that all callers share. It pairs the sprite vertex shader of
 * ColorInvertShader with a fragment shader that averages nine texture samples. The first call
 * compiles the program and later calls return the same instance.
 */
package com.ixrefen.scienceengine.core.utils;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Builds a single shared shader that draws sprites blurred: each pixel is the average of a 3x3
 * neighbourhood, u_radius texture units apart (default 1/512).
 */
public class BlurShader {
    /**
     * Each tap is offset by -r, 0 or r on both axes, so with the default r of 1/512 on a 512-texel
     * texture the taps are neighbouring texels. Colour and alpha are both averaged, then tinted by
     * the vertex colour; a u_radius of zero or less falls back to the default.
     */
    private static final String FRAG =
            "#ifdef GL_ES\n"
                    + "#define LOWP lowp\n"
                    + "precision mediump float;\n"
                    + "#else\n"
                    + "#define LOWP \n"
                    + "#endif\n" +
                    "varying LOWP vec4 vColor;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "uniform sampler2D u_texture;\n" +
                    "uniform float u_radius;\n" +
                    "void main() {\n" +
                    " float r = u_radius > 0.0 ? u_radius : 1.0 / 512.0;\n" +
                    " vec4 sum = vec4(0.0);\n" +
                    " for (int i = -1; i <= 1; i++) {\n" +
                    "  for (int j = -1; j <= 1; j++) {\n" +
                    "   sum += texture2D(u_texture, vTexCoord + vec2(float(i), float(j)) * r);\n" +
                    "  }\n" +
                    " }\n" +
                    " gl_FragColor = vColor * (sum / 9.0);\n" +
                    "}";

    private static ShaderProgram shader;

    public static ShaderProgram getShader() {
        if (shader != null)
            return shader;

        // Turns off libGDX's pedantic mode for all shaders, so setting a uniform or attribute the
        // program does not declare does not throw.
        ShaderProgram.pedantic = false;
        // The sprite vertex shader of ColorInvertShader
        shader = new ShaderProgram(ColorInvertShader.VERT, FRAG);
        if (!shader.isCompiled()) {
            throw new GdxRuntimeException("Blur shader: " + shader.getLog());
        }
        // A compiled program can still have a non-empty log, such as warnings, which is printed.
        if (shader.getLog().length() != 0) {
            System.out.println(shader.getLog());
        }
        return shader;
    }
}
