/*
 * GLSurfaceView plug-in that picks the EGL config and also creates and destroys the context. The
 * channel sizes and client version given to the constructor drive both steps. chooseConfig asks
 * EGL for configs with those sizes and a renderable type matching the version. createContext
 * requests that same client version, so the chosen config supports the context it later creates.
 */
package com.fenrevo.wunderroom.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an EGL config with the given channel sizes and creates contexts of the given client
 * version.
 */
public class EglContextCreator implements GLSurfaceView.EGLConfigChooser, GLSurfaceView.EGLContextFactory {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int red, green, blue, alpha, depth, stencil, clientVersion;

    public EglContextCreator(int red, int green, int blue, int alpha, int depth, int stencil, int clientVersion) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.depth = depth;
        this.stencil = stencil;
        this.clientVersion = clientVersion;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Key/value pairs ended by EGL_NONE; EGL treats the sizes as minimums when matching.
        int[] attribs = {
                EGL10.EGL_RED_SIZE, red,
                EGL10.EGL_GREEN_SIZE, green,
                EGL10.EGL_BLUE_SIZE, blue,
                EGL10.EGL_ALPHA_SIZE, alpha,
                EGL10.EGL_DEPTH_SIZE, depth,
                EGL10.EGL_STENCIL_SIZE, stencil,
                EGL10.EGL_RENDERABLE_TYPE, clientVersion >= 2 ? EGL_OPENGL_ES2_BIT : 1,
                EGL10.EGL_NONE
        };
        int[] count = new int[1];
        // The first call passes no array and only learns how many configs match; the second call
        // fills an array of that size.
        egl.eglChooseConfig(display, attribs, null, 0, count);
        if (count[0] <= 0) {
            // Throws instead of returning null when the device has no config with these sizes.
            throw new IllegalArgumentException("no EGL config matches");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, attribs, configs, configs.length, count);
        // Takes the first match from EGL's sorted result, which need not have exactly the
        // requested sizes.
        return configs[0];
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] attribs = {EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
        // No shared context; clientVersion must agree with the renderable type requested in
        // chooseConfig.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
