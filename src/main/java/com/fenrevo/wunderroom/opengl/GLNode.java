/*
 * Wraps a figure and forwards update calls to it, logging any GLESException as a GL error instead
 * of passing it on.
 */
package com.fenrevo.wunderroom.opengl;

import jp.co.velvirix.util.Logger;

public class GLNode {

  private GLFigure figure;
  private final String TAG = GLNode.class.getSimpleName();

  public GLNode(GLFigure figure) {
    this.figure = figure;
  }

  public void update(long skipTime) {
    try {
      figure.update(skipTime);
    }
    catch (GL.GLESException e) {
      Logger.e(TAG, e, "GL ERROR");
    }
  }

}
