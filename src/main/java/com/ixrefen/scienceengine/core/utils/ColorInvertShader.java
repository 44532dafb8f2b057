package com.ixrefen.scienceengine.core.utils;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Builds a single shared shader that draws sprites with their RGB channels inverted, for example a
 * red of 0.2 becomes 0.8, while alpha is left unchanged.
 */
public class ColorInvertShader {
    //the shaders themselves
    static final String VERT =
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
                    " gl_PointSize = 1.0;\n" +
                    "}";

    private static final String FRAG =
            //GL ES specific stuff
            "#ifdef GL_ES\n"
                    + "#define LOWP lowp\n"
                    + "precision mediump float;\n"
                    + "#else\n"
                    + "#define LOWP \n"
                    + "#endif\n" +
                    "varying LOWP vec4 vColor;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "uniform sampler2D u_texture;\n" +
                    "void main() {\n" +
                    " vec4 texColor = vColor * texture2D(u_texture, vTexCoord);\n" +
                    " \n" +
                    " texColor.rgb = 1.0 - texColor.rgb;\n" +
                    " \n" +
                    " gl_FragColor = texColor;\n" +
                    "}";

    /**
     * This field is static, so dispose on any instance releases the shader for every user, and the
     * next getShader call compiles a new one.
     */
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

        // This setting is global to ShaderProgram, so it also affects every shader compiled after
        // this one.
        ShaderProgram.pedantic = false; //we don't care about unused uniforms in LibGDX sprite batch
        shader = new ShaderProgram(VERT, FRAG);

        //if compilation failed, we'll handle it here
        //otherwise the shader is ready to go
        if (!shader.isCompiled()) {
            String log = shader.getLog();
            System.err.println(log);
            // A compile failure releases the shader and throws an exception the caller can handle.
            shader.dispose();
            shader = null;
            throw new IllegalStateException("ColorInvertShader failed to compile: " + log);
        }

        //again we'll handle warnings or debug output...
        if (shader.getLog().length() != 0) {
            System.out.println(shader.getLog());
        }
        return shader;
    }
}
