package com.fenrevo.wunderroom.opengl;

/**
 * A GL object that can draw itself with a shader.
 */
public abstract class GLFigure extends GLObject {

    /**
     * Draws with the given shader.
     */
    public abstract void draw(GLShader shader) throws GLESException;
}
