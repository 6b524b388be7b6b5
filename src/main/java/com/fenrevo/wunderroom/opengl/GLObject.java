/*
 * Base for GL-backed objects that the code updates with an elapsed-time value and later releases.
 */
package com.fenrevo.wunderroom.opengl;

public abstract class GLObject extends GL {

    public abstract void update(long skipTime) throws GLESException;

    public abstract void release();
}
