/*
 * Wraps a GLES 2.0 program built from vertex and fragment source, given directly or read from app
 * assets. The program is compiled and linked lazily on the first use(), and release deletes it so
 * the next use() rebuilds it. Uniforms are kept as named Param objects created on demand by the
 * getParam methods; setValue copies values into them, and applyParams resolves each location once
 * and uploads the values while the program is in use. Vertex attributes are looked up by name on
 * each call and fed as GL_FIXED data.
 */
package com.fenrevo.wunderroom.opengl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.velvirix.util.Logger;

public final class GLShader extends GLES20 {

    /**
     * PARAM_COLOR and ATTR_COLOR are the same string, so both names reach the same Param in
     * mParams.
     */
    public static final String PARAM_TEXTURE_UNIT = "tTexture";
    public static final String PARAM_COLOR = "tColor";
    public static final String ATTR_MODEL_MATRIX = "tModelMatrix";
    public static final String ATTR_TEX_MATRIX = "tTexMatrix";
    public static final String ATTR_PROJECTION_MATRIX = "tProjectionMatrix";
    public static final String ATTR_COLOR = "tColor";
    public static final String ATTR_TEXTURE_WIDTH = "tTextureWidth";
    public static final String ATTR_TEXTURE_HEIGHT = "tTextureHeight";
    public static final String ATTR_VERTEX_POINTER = "tVertexPointer";
    public static final String ATTR_TEXCOORD_POINTER = "tTexCoordPointer";
    public static final String ATTR_COLOR_POINTER = "tColorPointer";
    private final String TAG = GLShader.class.getSimpleName();
    private static final int INVALID_PROGRAM_ID = 0;
    /**
     * Zero means there is no linked program; use() tests this to decide whether to run setup.
     */
    private int mProgramId = INVALID_PROGRAM_ID;
    /**
     * Looked up by linear name search; every param created here stays for the shader's lifetime,
     * including across release.
     */
    private final ArrayList<Param> mParams = new ArrayList<Param>();
    private String mVertShaderSrc;
    private String mFragShaderSrc;

    public GLShader() {

    }

    public GLShader(Context context, String vertShaderFileName, String fragShaderFileName) {
        this.mVertShaderSrc = new String(readAssetFile(context, vertShaderFileName));
        this.mFragShaderSrc = new String(readAssetFile(context, fragShaderFileName));
    }

    public GLShader(String vertShaderSrc, String fragShaderSrc) {
        this.mVertShaderSrc = vertShaderSrc;
        this.mFragShaderSrc = fragShaderSrc;
    }

    /**
     * Both arguments must be non-null, since equals is called on them. A changed source deletes
     * the current program, so the next use() compiles the new source.
     */
    public void setShaderSource(String vertShaderSrc, String fragShaderSrc) {
        if (!vertShaderSrc.equals(this.mVertShaderSrc)) {
            release();
            this.mVertShaderSrc = vertShaderSrc;
        }

        if (!fragShaderSrc.equals(this.mFragShaderSrc)) {
            release();
            this.mFragShaderSrc = fragShaderSrc;
        }
    }

    /**
     * Reads as many bytes as available() reports in one read call and turns any IOException into a
     * RuntimeException; the caller decodes the bytes with the platform default charset.
     */
    private byte[] readAssetFile(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            try {
                byte[] data = new byte[is.available()];
                is.read(data);
                return data;
            }
            finally {
                is.close();
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Needs a current GLES 2.0 context on the calling thread.
     */
    private void setup() {
        final int[] status = new int[1];

        int vshaderId, fshaderId;

        vshaderId = glCreateShader(GL_VERTEX_SHADER);
        glShaderSource(vshaderId, mVertShaderSrc);
        glCompileShader(vshaderId);
        glGetShaderiv(vshaderId, GL_COMPILE_STATUS, status, 0);
        // A failed compile is only logged; setup still goes on to create and link the program.
        if (status[0] == GL_FALSE) {
            printShaderInfoLog(vshaderId);
        }

        fshaderId = glCreateShader(GL_FRAGMENT_SHADER);
        glShaderSource(fshaderId, mFragShaderSrc);
        glCompileShader(fshaderId);
        glGetShaderiv(fshaderId, GL_COMPILE_STATUS, status, 0);
        if (status[0] == GL_FALSE) {
            printShaderInfoLog(fshaderId);
        }

        mProgramId = glCreateProgram();
        glAttachShader(mProgramId, fshaderId);
        Logger.d(TAG, "attach (frag) = [%s]", glGetProgramInfoLog(mProgramId));
        glAttachShader(mProgramId, vshaderId);
        Logger.d(TAG, "attach (vert) = [%s]", glGetProgramInfoLog(mProgramId));
        // Deleting attached shaders only flags them in GL; they are freed when the program itself
        // is deleted.
        glDeleteShader(vshaderId);
        glDeleteShader(fshaderId);

        glLinkProgram(mProgramId);

        // Link status is read into status but not checked; only the program info log is written
        // out.
        glGetProgramiv(mProgramId, GL_LINK_STATUS, status, 0);
        Logger.d(TAG, "attach (link) = [%s]", glGetProgramInfoLog(mProgramId));
    }

    public void release() {
        releaseResources();
    }

    /**
     * After the program is deleted, every cached uniform location is reset to -1 so applyParams
     * looks them up again against the rebuilt program. Stored values are kept and uploaded again.
     */
    void releaseResources() {
        if (mProgramId != INVALID_PROGRAM_ID) {
            glDeleteProgram(mProgramId);
            mProgramId = INVALID_PROGRAM_ID;

            final int num = mParams.size();
            for (int i = 0; i < num; i++) {
                mParams.get(i).mLocation = -1;
            }
        }
    }

    /**
     * The first call, or the first after release, compiles and links before binding the program.
     */
    void use() {
        if (mProgramId == INVALID_PROGRAM_ID) {
            setup();
        }

        glUseProgram(mProgramId);
    }

    /**
     * Binding program 0 leaves no program active.
     */
    void unuse() {
        glUseProgram(INVALID_PROGRAM_ID);
    }

    private void printShaderInfoLog(int shaderId) {
        final String log = glGetShaderInfoLog(shaderId);
        Logger.w(TAG, "shader-log: [%s]", log);
    }

    /**
     * Before the first use() the program id is 0, so the lookup gives -1 and nothing is enabled. A
     * name that is missing or inactive in the linked program is skipped the same way. Data is read
     * as non-normalised GL_FIXED values.
     */
    public void setAttributex(String name, int size, int stride, int offset) {
        final int location = glGetAttribLocation(mProgramId, name);
        if (location != -1) {
            glEnableVertexAttribArray(location);
            glVertexAttribPointer(location, size, GLES20.GL_FIXED, false, stride, offset);
        }
    }

    public void disableAttribute(String name) {
        final int location = glGetAttribLocation(mProgramId, name);
        if (location != -1) {
            glDisableVertexAttribArray(location);
        }
    }

    /**
     * Must run while this program is current, since glUniform calls act on the active program.
     */
    void applyParams() {
        for (int i = 0, num = mParams.size(); i < num; i++) {
            final Param param = mParams.get(i);

            // A location that resolves to -1 stays -1, so a uniform absent from the program is
            // queried again on every call.
            if (param.mLocation == -1)
                param.mLocation = glGetUniformLocation(mProgramId, param.mName);

            // Params that have never been given a value are skipped.
            if (param.mLocation != -1 && param.mValue != null) {
                param.applyValue(param.mLocation);
            }
        }
    }

    private Param findParam(String name) {
        for (int i = 0, num = mParams.size(); i < num; i++) {
            final Param param = mParams.get(i);
            if (param.mName.equals(name)) {
                return param;
            }
        }
        return null;
    }

    /**
     * Creates and registers the param on first request. If the name was first registered as a
     * different Param kind, the cast throws ClassCastException.
     */
    public ParamI getParamI(String name) {
        Param param = findParam(name);
        if (param == null) {
            param = new ParamI(name);
            mParams.add(param);
        }
        return (ParamI) param;
    }

    public ParamF getParamF(String name) {
        Param param = findParam(name);
        if (param == null) {
            param = new ParamF(name);
            mParams.add(param);
        }
        return (ParamF) param;
    }

    public ParamMatrix getParamMatrix(String name) {
        Param param = findParam(name);
        if (param == null) {
            param = new ParamMatrix(name);
            mParams.add(param);
        }
        return (ParamMatrix) param;
    }

    /**
     * Subclasses choose the glUniform call from the length of mValue; a length with no matching
     * case uploads nothing.
     */
    public static abstract class Param {

        private final String mName;
        /**
         * -1 means the uniform location is not resolved yet.
         */
        private int mLocation = -1;
        float[] mValue;

        Param(String name) {
            mName = name;
        }

        /**
         * Copies the caller's array and reallocates only when the length changes, so later edits
         * to the caller's array have no effect until setValue is called again.
         */
        public void setValue(float[] value) {
            if (mValue == null || mValue.length != value.length) {
                mValue = new float[value.length];
            }
            System.arraycopy(value, 0, mValue, 0, value.length);
        }

        public void setValue(float value) {
            if (mValue == null || mValue.length != 1) {
                mValue = new float[1];
            }
            mValue[0] = value;
        }

        abstract void applyValue(int location);

        @Override
        public String toString() {
            return "Param [mName=" + mName + ", mLocation=" + mLocation + ", mValue=" + Arrays.toString(mValue) + "]";
        }
    }

    public final static class ParamI extends Param {

        private ParamI(String name) {
            super(name);
        }

        @Override
        void applyValue(int location) {
            // Only one-element values are uploaded, truncated toward zero: 2.7f is sent as 2.
            switch (mValue.length) {
                case 1:
                    glUniform1i(location, (int) mValue[0]);
                    break;
            }
        }
    }

    public final static class ParamF extends Param {

        private ParamF(String name) {
            super(name);
        }

        @Override
        void applyValue(int location) {
            // Lengths 1 to 4 map to glUniform1f through glUniform4f; a four-element colour goes
            // through glUniform4f.
            switch (mValue.length) {
                case 1:
                    glUniform1f(location, mValue[0]);
                    break;
                case 2:
                    glUniform2f(location, mValue[0], mValue[1]);
                    break;
                case 3:
                    glUniform3f(location, mValue[0], mValue[1], mValue[2]);
                    break;
                case 4:
                    glUniform4f(location, mValue[0], mValue[1], mValue[2], mValue[3]);
                    break;
            }
        }
    }

    public final static class ParamMatrix extends Param {

        private ParamMatrix(String name) {
            super(name);
        }

        @Override
        void applyValue(int location) {
            // Lengths 4, 9 and 16 upload one 2x2, 3x3 or 4x4 matrix. Transpose is false, so the
            // array is read in column-major order.
            switch (mValue.length) {
                case 4:
                    glUniformMatrix2fv(location, 1, false, mValue, 0);
                    break;
                case 9:
                    glUniformMatrix3fv(location, 1, false, mValue, 0);
                    break;
                case 16:
                    glUniformMatrix4fv(location, 1, false, mValue, 0);
                    break;
            }
        }
    }
}
