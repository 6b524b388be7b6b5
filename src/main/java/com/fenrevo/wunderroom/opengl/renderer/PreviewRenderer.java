/*
 * Draws camera preview frames as two textures sampled by a YUV fragment shader. Each frame holds a
 * full-size one-byte luminance plane followed by a chroma plane at half width and height with two
 * bytes per texel. Each draw(frame) rebuilds the image descriptions when the frame size changes,
 * points them at slices of the frame bytes and hands them to the textures. The base draw then
 * uploads the textures and renders them.
 */
package com.fenrevo.wunderroom.opengl.renderer;

import android.content.Context;
import android.graphics.PixelFormat;

import com.fenrevo.wunderroom.camera.CameraManager;
import com.fenrevo.wunderroom.opengl.GLImage;
import com.fenrevo.wunderroom.opengl.GLRawImage;
import com.fenrevo.wunderroom.opengl.GLShader;
import com.fenrevo.wunderroom.opengl.GLTexture;

import java.nio.ByteBuffer;

public class PreviewRenderer extends MeshRenderer {
	
	public static final String Y_TEXTURE = "tTextureY";
	public static final String UV_TEXTURE = "tTextureUV";
	
	private GLImage[] glImage;
	private GLTexture[] glTexture;
	private GLShader glShader;

	public PreviewRenderer(Context context, int width, int height) {
		// The protected constructor lets the arrays exist before initialize, which fills
		// glTexture.
		super(context);

		glImage = new GLImage[2];
		glTexture = new GLTexture[2];

		initialize(width, height);
	}
	
	@Override
	public GLShader getShader() {
		return glShader;
	}

    @Override
	protected void initialize(int width, int height) {
		super.initialize(width, height);
		
	    glShader = new GLShader(context,
	            "shader/vertex.glsl",
	            "shader/fragment_yuv.glsl"
	    );

	    for (int i = 0; i < glTexture.length; i++) {
	        glTexture[i] = new GLTexture();
	        glMesh.addTexture(glTexture[i], null);
	    }
	    
	    // The shader receives each texture under uniform names derived from these.
	    glTexture[0].setUniformName(Y_TEXTURE);
	    glTexture[1].setUniformName(UV_TEXTURE);
	}

    public GLTexture getTextureY() {
        return glTexture[0];
    }

    private void initTexture(int format, int width, int height) {
        GLRawImage textureY = new GLRawImage();
        textureY.width = width;
        textureY.height = height;
        textureY.setPixelFormat(PixelFormat.L_8);
        glImage[0] = textureY;

        GLRawImage textureUV = new GLRawImage();
        // A 640x480 frame gives 307200 luminance bytes and 320x240 chroma texels of two bytes,
        // 153600 bytes in all.
        textureUV.width = width / 2;
        textureUV.height = height / 2;
        textureUV.setPixelFormat(PixelFormat.LA_88);
        glImage[1] = textureUV;
    }

    private void updatePixels(CameraManager.PreviewFrame frame) {
        int width = frame.width;
        int height = frame.height;
        int ysize = width * height;

        // Slicing makes each plane start at position 0; the chroma buffer takes every byte after
        // the luminance plane.
        glImage[0].pixels = ByteBuffer.wrap(frame.data, 0, ysize).slice();
        glImage[1].pixels = ByteBuffer.wrap(frame.data, ysize, frame.data.length - ysize).slice();

        for (int i = 0; i < glTexture.length; i++) {
            // Every frame is flagged for re-upload, but storage is reallocated only when the
            // padded size changes.
            glTexture[i].setImage(glImage[i]);
        }
    }
    
    public void draw(CameraManager.PreviewFrame frame) {
        int width = frame.width;
        int height = frame.height;
        int format = frame.format;

        // New descriptions are made on the first frame and whenever the frame size changes.
        if (glImage[0] == null
        	|| glImage[0].width != width
        	|| glImage[0].height != height) 
        {

            initTexture(format, width, height);
        }

        updatePixels(frame);
        super.draw();
    }

    @Override
    public void release() {
        glMesh.release();
        glShader.release();

        super.release();
    }
}
