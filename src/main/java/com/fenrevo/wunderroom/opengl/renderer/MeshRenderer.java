/*
 * Base for renderers that draw one plane mesh through an orthographic camera, an optional model
 * matrix and a shader chosen by the subclass. initialize or initialize2 builds the mesh, its
 * attribute, the camera and 16.16 texture coordinates that cover only the image part of a
 * power-of-two texture. draw() then runs update, bind, draw and unbind on the mesh for each frame.
 */
package com.fenrevo.wunderroom.opengl.renderer;

import android.content.Context;
import android.opengl.Matrix;

import com.fenrevo.wunderroom.opengl.GL;
import com.fenrevo.wunderroom.opengl.GLCamera;
import com.fenrevo.wunderroom.opengl.GLMesh;
import com.fenrevo.wunderroom.opengl.GLMeshAttribute;
import com.fenrevo.wunderroom.opengl.GLShader;
import com.fenrevo.wunderroom.opengl.GLTexture;

import java.nio.IntBuffer;

public abstract class MeshRenderer {

    protected Context context;

    private final String TAG = MeshRenderer.class.getSimpleName();

    protected GLMesh glMesh;
    protected GLMeshAttribute glMeshAttribute;
    protected GLCamera glCamera;
    protected float[] meshMatrix;

    /**
     * This constructor does not initialize, so a subclass can create its own fields first and call
     * initialize itself.
     */
    protected MeshRenderer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * initialize runs here, before any subclass field initializers.
     */
    public MeshRenderer(Context context, int width, int height) {
        this.context = context.getApplicationContext();
        initialize(width, height);
    }

    abstract public GLShader getShader();

    public GLMesh getMesh() {
        return glMesh;
    }

    protected GLCamera createCamera(int width, int height) {
        GLCamera glCamera = new GLCamera();
        // Integer halving centres the camera on the mesh; a width of 641 gives -320 to 320.
        glCamera.ortho(-width / 2, width / 2, -height / 2, height / 2, -2, 5);
        return glCamera;
    }

    protected void initialize(int width, int height) {
        // Shifting into 16.16 fixed point limits width and height to below 32768.
        int surfaceWidth = width << 16;
        int surfaceHeight = height << 16;

        int textureWidth = GLTexture.powOf2(width);
        int textureHeight = GLTexture.powOf2(height);
        // For a width of 640, 41943040 / 1025 gives 40920, about 0.624 of the padded 1024-wide
        // texture.
        int texcoordValueX = surfaceWidth / (textureWidth + 1);
        int texcoordValueY = surfaceHeight / (textureHeight + 1);

        int[] baseTexcoord = new int[]{
                0, 0,
                0, texcoordValueY,
                texcoordValueX, 0,
                texcoordValueX, texcoordValueY
        };

        IntBuffer texcoord = IntBuffer.wrap(baseTexcoord);

        // The plane matches the pixel size and lies at the origin.
        glMesh = GLMesh.createPlaneMesh(0,0,0, width, height);
        glMeshAttribute = new GLMeshAttribute();
        glMesh.setAttribute(glMeshAttribute);
        glMesh.getVbo().setTexCoordBuffer(texcoord);

        glCamera = createCamera(width, height);
        glMesh.setCamera(glCamera);

    }

    /**
     * Builds a plane of size 1 at z -1 and rotates the texture image in steps of 90 degrees by
     * rotating the corner list.
     */
    protected void initialize2(int width, int height, int texRotateAngle) {

        int surfaceWidth = width << 16;
        int surfaceHeight = height << 16;
        int textureWidth = GLTexture.powOf2(width);
        int textureHeight = GLTexture.powOf2(height);
        int texcoordValueX = surfaceWidth / (textureWidth + 1);
        int texcoordValueY = surfaceHeight / (textureHeight + 1);

        glMesh = GLMesh.createPlaneMesh(0,0,-1, 1,1);

        int[] baseTexcoord = new int[]{
                0, texcoordValueY,
                texcoordValueX, texcoordValueY,
                texcoordValueX, 0,
                0, 0,
        };

        IntBuffer texcoord = IntBuffer.allocate(baseTexcoord.length);
        // Angles are truncated to whole quarter turns: 90 gives start 2, 135 also gives 2, and 270
        // gives 6. A negative angle skips the rotation, leaving the mesh's own texture
        // coordinates.
        int segs = texRotateAngle / 90;

        int start = 2 * segs;

        if (start >= 0) {
            texcoord.put(baseTexcoord, start, baseTexcoord.length - start);
            texcoord.put(baseTexcoord, 0, start);
            // Rewinding lets the mesh read the buffer from its first value.
            texcoord.rewind();

            glMesh.getVbo().setTexCoordBuffer(texcoord);
        }

        glMeshAttribute = new GLMeshAttribute();
        glMesh.setAttribute(glMeshAttribute);

        glCamera = new GLCamera();
        glCamera.ortho(-width, width, -height, height, 0, 5);
        glMesh.setCamera(glCamera);
    }

    /**
     * A GL failure is printed and the frame is skipped. meshMatrix stays null until setRotate or
     * setScale is called.
     */
    public void draw() {
        try {
            GLShader shader = getShader();

            glMesh.update(0);
            glMesh.bind(shader, meshMatrix);

            glMesh.draw(shader);
            glMesh.unbind(shader);

        } catch (GL.GLESException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        glMesh.release();
    }

    /**
     * Each setter replaces the whole matrix, so a rotation and a scale do not combine.
     */
    public void setRotate(float degree, float x, float y, float z) {
        if (meshMatrix == null) {
            meshMatrix = new float[16];
        }

        Matrix.setRotateM(meshMatrix, 0, degree, x, y, z);
    }

    public void setScale(float x, float y, float z) {
        if (meshMatrix == null) {
            meshMatrix = new float[16];
        }

        Matrix.setIdentityM(meshMatrix, 0);
        Matrix.scaleM(meshMatrix, 0, x, y, z);
    }
}
