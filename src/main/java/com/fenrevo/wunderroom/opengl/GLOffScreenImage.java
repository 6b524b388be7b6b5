/*
 * Image type for off-screen use, given a pixel format and either a set size or a zero-by-zero
 * size.
 */
package com.fenrevo.wunderroom.opengl;

public class GLOffScreenImage extends GLImage {

  public GLOffScreenImage(int pixelFormat) {
    setSize(0, 0);
    setPixelFormat(pixelFormat);
  }

  public GLOffScreenImage(int width, int height, int pixelFormat) {
    setSize(width, height);
    setPixelFormat(pixelFormat);
  }

  @Override
  public void destroy() {
    /*
     * do nothing here
     */
  }

}
