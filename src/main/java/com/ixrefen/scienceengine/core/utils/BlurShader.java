package com.ixrefen.scienceengine.core.utils;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Builds a single shared shader that draws sprites blurred: each pixel is the average of a 3x3
 * neighbourhood, u_radius texture units apart (default 1/512).
 */
public class BlurShader {
    private static final String VERT =
            "attribute vec4 a_position;\n" +
                    "attribute vec4 a_color;\n" +
                    "attribute vec2 a_texCoord0;\n" +
                    "uniform mat4 u_projTrans;\n" +
                    " \n" +
                    "varying vec4 vColor;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main() {\n" +
                    " vColor = a_color;\n" +
                    " vTexCoord = a_texCoord0;\n" +
                    " gl_Position =  u_projTrans * a_position;\n" +
                    "}";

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

    public void dispose() {
        if (shader != null) {
            shader.dispose();
        }
        shader = null;
    }

    public static ShaderProgram getShader() {
        if (shader != null)
            return shader;

        ShaderProgram.pedantic = false;
        shader = new ShaderProgram(VERT, FRAG);
        if (!shader.isCompiled()) {
            throw new GdxRuntimeException("Blur shader: " + shader.getLog());
        }
        if (shader.getLog().length() != 0) {
            System.out.println(shader.getLog());
        }
        return shader;
    }
}
