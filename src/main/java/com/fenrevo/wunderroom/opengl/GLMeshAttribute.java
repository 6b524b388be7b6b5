/*
 * Holds a mesh's material state and pushes it to GL: a flat colour when lighting is off, or
 * front-face ambient, diffuse, specular, emission and shininess when it is on. Below ES_VERSION
 * 2000, bind and unbind use fixed-function GLES 1.x calls; at 2000 or above, only the colour path
 * applies, through the shader's tColor uniform. The setters store the given buffers and array by
 * reference.
 */
package com.fenrevo.wunderroom.opengl;

import android.opengl.GLES10;
import android.opengl.GLES11;

import java.nio.FloatBuffer;
import java.util.Arrays;

public class GLMeshAttribute extends GL {

    private FloatBuffer ambient;
    private FloatBuffer emission;
    private FloatBuffer diffuse;
    private FloatBuffer specular;
    private float shininess;
    /**
     * Defaults to four zeros; setColor keeps the caller's array, so later edits to that array
     * change the next bind.
     */
    private float[] color = {0.0f, 0.0f, 0.0f, 0.0f};
    private boolean colorEnabled;
    private boolean lightEnabled;

    public FloatBuffer getAmbient() {
        return ambient;
    }

    public void setAmbient(FloatBuffer ambient) {
        this.ambient = ambient;
    }

    public FloatBuffer getDiffuse() {
        return diffuse;
    }

    public void setDiffuse(FloatBuffer diffuse) {
        this.diffuse = diffuse;
    }

    public FloatBuffer getSpecular() {
        return specular;
    }

    public void setSpecular(FloatBuffer specular) {
        this.specular = specular;
    }

    public FloatBuffer getEmission() {
        return emission;
    }

    public void setEmission(FloatBuffer emission) {
        this.emission = emission;
    }

    public float getShininess() {
        return shininess;
    }

    public void setShininess(float shininess) {
        this.shininess = shininess;
    }

    public float[] getColor() {
        return color;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public boolean isColorEnabled() {
        return colorEnabled;
    }

    public void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    public boolean isLightEnabled() {
        return lightEnabled;
    }

    public void setLightEnabled(boolean lightEnabled) {
        this.lightEnabled = lightEnabled;
    }

    /**
     * With lighting off, colour is applied only when colorEnabled is set; with lighting on,
     * materials are set only below ES_VERSION 2000, so on a 2.0 path a lit mesh binds nothing
     * here.
     */
    public void bind(GLShader shader) {
        if (!lightEnabled) {
            if (colorEnabled) {
                if (ES_VERSION < 2000) {
                    GLES11.glColor4f(color[0], color[1], color[2], color[3]);
                }
                else {
                    // A four-element colour makes ParamF upload it with glUniform4f when the
                    // shader next applies its parameters.
                    shader.getParamF(GLShader.ATTR_COLOR).setValue(color);
                }
            }
        }
        else {
            if (ES_VERSION < 2000) {
                GLES10.glMaterialfv(GLES10.GL_FRONT, GLES10.GL_AMBIENT, ambient);
                GLES10.glMaterialfv(GLES10.GL_FRONT, GLES10.GL_DIFFUSE, diffuse);
                GLES10.glMaterialfv(GLES10.GL_FRONT, GLES10.GL_SPECULAR, specular);
                GLES10.glMaterialfv(GLES10.GL_FRONT, GLES10.GL_EMISSION, emission);
                GLES10.glMaterialf(GLES10.GL_FRONT, GLES10.GL_SHININESS, shininess);
            }
        }
    }

    /**
     * Does nothing at ES_VERSION 2000 or above. Below it, the current colour goes back to opaque
     * white when lighting is off, and GL_COLOR_MATERIAL is disabled in both cases.
     */
    public void unbind(GLShader shader) {
        if (ES_VERSION < 2000) {
            if (!lightEnabled) {
                GLES11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            }
            GLES10.glDisable(GLES10.GL_COLOR_MATERIAL);
        }
    }

    @Override
    public String toString() {
        return "GLMeshAttribute [ambient=" + ambient + ", diffuse=" + diffuse
                + ", specular=" + specular + ", emission=" + emission
                + ", shininess=" + shininess + ", color="
                + Arrays.toString(color) + ", colorEnabled=" + colorEnabled
                + ", lightEnabled=" + lightEnabled + "]";
    }
}
