/*
 * Keeps one GL 2D texture whose storage is padded to the next power of two in each dimension and
 * filled lazily from an attached image. setImage records the pending work as bit flags. update()
 * then creates the texture name if there is none, reallocates storage when the padded size
 * changed, and uploads the pixels into the top-left corner. bind() selects a texture unit and
 * applies the sampling state; on ES 2 and later it also feeds shader uniforms. A reference count
 * gates release(), and the GL calls need a current context on the calling thread.
 */
package com.fenrevo.wunderroom.opengl;

import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import jp.co.velvirix.util.Logger;

public class GLTexture extends GLObject {
    private final String TAG = GLTexture.class.getSimpleName();

    /**
     * texId holds this value until createTexture runs and again after the last release.
     */
    public static final int INVALID_TEX_ID = -1;

    /**
     * Sampling state supplied on each bind: linear filtering, clamp-to-edge wrapping and an
     * identity 4x4 matrix by default, the matrix being handed to the shader unchanged.
     */
    public static class BindParameter {

		public int minFilter = GL_LINEAR;
        public int magFilter = GL_LINEAR;
        public int wrapS = GL_CLAMP_TO_EDGE;
        public int wrapT = GL_CLAMP_TO_EDGE;

        public float[] textureMatrix = { 
        		1.0f, 0.0f, 0.0f, 0.0f, 
        		0.0f, 1.0f, 0.0f, 0.0f, 
        		0.0f, 0.0f, 1.0f, 0.0f, 
        		0.0f, 0.0f, 0.0f, 1.0f 
    	};

        @Override
        public String toString() {
            return "BindParameter [minFilter=" + minFilter + ", magFilter="
                    + magFilter + ", wrapS=" + wrapS + ", wrapT=" + wrapT + "]";
        }
    }

    /**
     * Flags in invalidated: IMAGE means the pixels must be uploaded again, SIZE means the storage
     * must be reallocated first.
     */
    private static final int INVALIDATED_IMAGE = 1;
    private static final int INVALIDATED_SIZE = 2;

    private int texId = INVALID_TEX_ID;
    /**
     * Counts addRef calls; release() frees the GL texture only when its decrement reaches exactly
     * zero.
     */
    private int reference;
    private GLImage image = null;
    /**
     * Padded size of the GL storage, for example 1024x512 for a 640x480 image.
     */
    private int texWidth;
    private int texHeight;
    private String uniformName;

    private int invalidated = 0;

    public GLTexture() {
    }

    public int getTextureWidth() {
        return texWidth;
    }

    public int getTextureHeight() {
        return texHeight;
    }

    public void setImage(GLImage image) {
        this.image = image;

        // Clearing the image drops pending work but keeps the GL texture and its padded size.
        if (image == null) {
            invalidated = 0;
        } else {
            invalidated |= INVALIDATED_IMAGE;

            int w = powOf2(image.width);
            int h = powOf2(image.height);

            // Storage is reallocated only when the padded size changes, so an image that grows
            // from 600 to 640 wide stays at 1024 and is only re-uploaded.
            if (w != texWidth || h != texHeight) {
                invalidated |= INVALIDATED_SIZE;
                texWidth = w;
                texHeight = h;
            }
        }
    }

    public void setUniformName(String newUniformName) {
        uniformName = newUniformName;
    }

    public String getUniformName() {
        return uniformName;
    }

    public GLImage getImage() {
        return image;
    }

    public void invalidate() {
        invalidated |= INVALIDATED_IMAGE;
    }

    public int getTextureId() {
        return texId;
    }

    public void addRef() {
        reference++;
    }

    @Override
    public void update(long skipTime) throws GL.GLESException {
        if (image != null) {
            if (texId == INVALID_TEX_ID) {
                createTexture();
            }

            // Storage must exist before the sub-image upload below, which is why the size step
            // runs first.
            if ((invalidated & INVALIDATED_SIZE) != 0) {
                Logger.d(TAG, "update texture: %sx%s", texWidth, texHeight);
                GLES10.glBindTexture(GL_TEXTURE_2D, texId);
                // Null data allocates the padded storage without filling it; pixelType serves as
                // both internal and upload format.
                GLES10.glTexImage2D(GL_TEXTURE_2D, 0, image.pixelType,
                        texWidth, texHeight, 0,
                        image.pixelType, GL_UNSIGNED_BYTE, null);

                invalidated &= ~INVALIDATED_SIZE;
            }

            if ((invalidated & INVALIDATED_IMAGE) != 0) {
                glBindTexture(GL_TEXTURE_2D, texId);

                // An image of any other type gets no upload, but the flag is still cleared below.
                if (image instanceof GLBitmapImage) {
                    GLUtils.texSubImage2D(GL_TEXTURE_2D, 0, 0, 0,
                            ((GLBitmapImage) image).get());
                } else if (image instanceof GLRawImage) {
                    // Only the image's own width and height are written, at the origin, so the
                    // padded remainder of the storage holds no image data.
                    glTexSubImage2D(GL_TEXTURE_2D, 0,
                            0, 0, image.width, image.height,
                            image.pixelType, GL_UNSIGNED_BYTE,
                            ((GLRawImage) image).get());
                }

                invalidated &= ~INVALIDATED_IMAGE;
            }
        }
    }

    /**
     * Does nothing until update() has created the texture. On ES 2 and later, while an image is
     * set, the shader receives the unit index, the unpadded image size and the texture matrix,
     * under either the default ordinal-suffixed names or the names derived from uniformName.
     */
    public void bind(GLShader shader, int ordinal, BindParameter parameter) {
        if (texId != INVALID_TEX_ID) {
            // The ordinal picks the texture unit, so several textures can be bound at once under
            // different ordinals.
            glActiveTexture(GL_TEXTURE0 + ordinal);
            glBindTexture(GL_TEXTURE_2D, texId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, parameter.minFilter);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, parameter.magFilter);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, parameter.wrapS);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, parameter.wrapT);

            // Below 2000 the fixed-function path enables texturing and modulates the texture with
            // the vertex colour.
            if (ES_VERSION < 2000) {
                glEnable(GL_TEXTURE_2D);
                GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV,
                        GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
            } else if (shader != null && image != null) {
                if (uniformName == null) {

                    shader.getParamMatrix(GLShader.ATTR_TEX_MATRIX).setValue(parameter.textureMatrix);
                    shader.getParamI(GLShader.PARAM_TEXTURE_UNIT + "_" + ordinal).setValue(ordinal);
                    shader.getParamF(GLShader.ATTR_TEXTURE_WIDTH + "_" + ordinal).setValue(image.width);
                    shader.getParamF(GLShader.ATTR_TEXTURE_HEIGHT + "_" + ordinal).setValue(image.height);
                } else {
                    shader.getParamI(uniformName).setValue(ordinal);
                    shader.getParamF(uniformName + "_Width").setValue(image.width);
                    shader.getParamF(uniformName + "_Height").setValue(image.height);
                    shader.getParamMatrix(uniformName + "_Matrix").setValue(parameter.textureMatrix);
                }
            }
        }
    }

    /**
     * Only the GL binding on the unit is cleared; shader uniforms set by bind stay as they were.
     */
    public void unbind(GLShader shader, int ordinal) {
        GLES10.glActiveTexture(GL_TEXTURE0 + ordinal);
        GLES10.glBindTexture(GL_TEXTURE_2D, 0);
        if (ES_VERSION < 2000) {
            GLES10.glDisable(GL_TEXTURE_2D);
        }
    }

    @Override
    public void release() {
        if (--reference == 0) {
            invalidated = 0;

            if (texId != INVALID_TEX_ID) {
                // The image is destroyed only if a texture was ever created, so an image that
                // update() never reached survives the last release.
                GLES10.glDeleteTextures(1, new int[]{texId}, 0);
                texId = INVALID_TEX_ID;
                texHeight = texWidth = 0;
                if (image != null) {
                    image.destroy();
                    image = null;
                }
            }
        }
    }

    /**
     * Spreads the highest set bit of value-1 into every lower bit, then adds one. For example, 480
     * becomes 479, which fills to 511 and returns 512, while 512 stays 512; 0 returns 0.
     */
    public static int powOf2(int value) {
        value--;
        value |= value >> 1;
        value |= value >> 2;
        value |= value >> 4;
        value |= value >> 8;
        value |= value >> 16;
        return value + 1;
    }

    protected void createTexture() throws GL.GLESException {
        int[] textures = { INVALID_TEX_ID };

        GLES10.glGenTextures(1, textures, 0);
        texId = textures[0];
        // A fresh texture name has no storage yet, so the size flag forces the allocation in
        // update().
        invalidated |= INVALIDATED_SIZE;
    }

}
