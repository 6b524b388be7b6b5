/*
 * Describes a drawable mesh as a vertex buffer, an index buffer, a list of textures with bind
 * parameters, an optional material attribute and an optional camera, and drives their GL
 * lifecycle. Each new mesh starts as a one-unit square plane centred on the origin, made from
 * shared default buffers, and createPlaneMesh swaps in a sized vertex buffer. update first
 * releases textures queued by removeTexture, then updates the buffers and textures. bind binds
 * vertices, textures, attribute, model matrix, indices and camera into the shader, and draw then
 * applies the shader's uniforms and issues the indexed draw. release frees the buffers and every
 * texture the mesh still holds or has queued.
 */
package com.fenrevo.wunderroom.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class GLMesh extends GLFigure {

    /**
     * Shared by every Texture entry created with a null parameter, so those entries all bind with
     * the same parameter object.
     */
    private static final GLTexture.BindParameter TEXTURE_PARAM = new GLTexture.BindParameter();
    private static final GLCamera DEFAULT_CAMERA = new GLCamera();
    /**
     * Built from createPlaneVertices(0, 0, 0, FIXED_1, FIXED_1), so the corners lie at plus or
     * minus FIXED_1 / 2 on x and y with z = 0.
     */
    private static final IntBuffer DEFAULT_VERTEX_BUFFER = BufferFactory
            .createIntBuffer(createPlaneVertices(0, 0, 0, FIXED_1, FIXED_1));
    /**
     * Four indices that visit the four plane corners in the order createPlaneVertices emits them.
     */
    private static final ByteBuffer DEFAULT_INDEX_BUFFER = BufferFactory.createByteBuffer((byte) 0, (byte) 1, (byte) 2,
            (byte) 3);
    /**
     * Column-major 4x4 identity that bind uses as the model matrix when no matrix is given; its 16
     * floats make ParamMatrix upload it with glUniformMatrix4fv.
     */
    private static final float[] IDENTITY = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    /**
     * One (s, t) pair per plane vertex: top-left gets (0, 0), bottom-left (0, FIXED_1), top-right
     * (FIXED_1, 0) and bottom-right (FIXED_1, FIXED_1), so t grows downward across the plane.
     */
    private static final IntBuffer DEFAULT_TEX_COORD_BUFFER = BufferFactory.createIntBuffer(
            0, 0, 0, FIXED_1, FIXED_1, 0, FIXED_1, FIXED_1);

    private GLVertexBufferObject vbo;
    private GLIndexBufferObject ibo;
    private List<Texture> textures;
    private GLMeshAttribute attr;
    private GLCamera camera;
    private int textureUnit;
    private int frontFace;
    /**
     * Textures taken out by removeTexture but not yet released; it stays null while nothing is
     * pending.
     */
    private List<GLTexture> removeTextures;

    /**
     * Starts every mesh on the shared default buffers, so a mesh with no further setup draws the
     * unit plane, with texture binding from unit 0 and counter-clockwise front faces.
     */
    public GLMesh() {
        vbo = new GLVertexBufferObject();
        ibo = new GLIndexBufferObject();
        textures = new ArrayList<GLMesh.Texture>();
        textureUnit = 0;
        frontFace = GL_CCW;

        vbo.setVertexBuffer(DEFAULT_VERTEX_BUFFER);
        vbo.setTexCoordBuffer(DEFAULT_TEX_COORD_BUFFER);
        ibo.setIndexBuffer(DEFAULT_INDEX_BUFFER);
    }

    /**
     * Integer halving drops odd remainders: with x = 0, wd = 3, wd / 2 is 1, so x0 = -1 and x1 = 1
     * and the plane is only 2 units wide. The vertex order is top-left, bottom-left, top-right,
     * bottom-right.
     */
    private static int[] createPlaneVertices(int x, int y, int z, int wd, int ht) {
        final int x0 = x - wd / 2;
        final int x1 = x + wd / 2;
        final int y0 = y - ht / 2;
        final int y1 = y + ht / 2;
        return new int[] {
                x0, y1, z,
                x0, y0, z,
                x1, y1, z,
                x1, y0, z
        };
    }

    /**
     * Inputs are in float units; each is scaled by FIXED_1 and truncated toward zero before the
     * corners are built. Only the vertex buffer is replaced, so the mesh keeps the default texture
     * coordinates and indices.
     */
    public static GLMesh createPlaneMesh(float x, float y, float z, float wd, float ht) {
        final GLMesh mesh = new GLMesh();

        final int[] vertices = createPlaneVertices(
                (int) (FIXED_1 * x),
                (int) (FIXED_1 * y),
                (int) (FIXED_1 * z),
                (int) (FIXED_1 * wd),
                (int) (FIXED_1 * ht));

        final IntBuffer vbuf = IntBuffer.wrap(vertices);
        // Calling rewind through Buffer binds to the method that returns Buffer, which exists on
        // every Java runtime; the buffer is then cast back to IntBuffer.
        mesh.vbo.setVertexBuffer((IntBuffer) ((Buffer) vbuf).rewind());

        return mesh;
    }

    public GLVertexBufferObject getVbo() {
        return vbo;
    }

    public void setVbo(GLVertexBufferObject vbo) {
        this.vbo = vbo;
    }

    public GLIndexBufferObject getIbo() {
        return ibo;
    }

    public void setIbo(GLIndexBufferObject ibo) {
        this.ibo = ibo;
    }

    public List<GLMesh.Texture> getTextures() {
        return textures;
    }

    public void setTextures(List<GLMesh.Texture> textures) {
        this.textures = textures;
    }

    public int getFrontFace() {
        return frontFace;
    }

    public void setFrontFace(int frontFace) {
        this.frontFace = frontFace;
    }

    /**
     * The Texture constructor takes the mesh's reference, which removal or release drops.
     */
    public void addTexture(GLTexture texture, GLTexture.BindParameter parameter) {
        textures.add(new GLMesh.Texture(texture, parameter));
    }

    public void setAttribute(GLMeshAttribute attr) {
        this.attr = attr;
    }

    public void setCamera(GLCamera camera) {
        this.camera = camera;
    }

    public void setTextureUnit(int unit) {
        this.textureUnit = unit;
    }

    /**
     * Compares by reference and returns the first match, so a texture added twice is found at its
     * earlier position.
     */
    public int indexOfTexture(GLTexture texture) {
        int index = 0;
        for (GLMesh.Texture tex : textures) {
            if (tex.texture == texture)
                return index;
            index++;
        }
        return -1;
    }

    /**
     * Removes only the first matching entry. The texture is not released here; it is queued and
     * released by the next update or release call.
     */
    public void removeTexture(GLTexture texture) {
        final int index = indexOfTexture(texture);
        if (index >= 0) {
            textures.remove(index);
            if (removeTextures == null) {
                removeTextures = new ArrayList<GLTexture>();
            }
            removeTextures.add(texture);
        }
    }

    /**
     * Queued textures are released before the buffers and the remaining textures are updated.
     */
    @Override
    public void update(long skipTime) throws GLESException {
        releaseRemovedTextures();
        updateBuffer(skipTime);
        updateTexture(skipTime);
    }

    /**
     * shader.use() builds the program if needed. applyParams then uploads uniform values stored
     * earlier, such as the model matrix set in bind, before the front-face winding is set and the
     * index buffer draws.
     */
    @Override
    public void draw(GLShader shader) throws GLESException {
        shader.use();
        {
            shader.applyParams();
            glFrontFace(frontFace);
            ibo.draw(shader);
        }
        shader.unuse();
    }

    /**
     * Releases current textures and clears the list before also releasing any that removeTexture
     * queued.
     */
    @Override
    public void release() {
        vbo.release();
        ibo.release();
        for (GLMesh.Texture tex : textures) {
            tex.texture.release();
        }
        textures.clear();
        releaseRemovedTextures();
    }

    /**
     * Setting the queue back to null lets the next removeTexture start a new list.
     */
    private void releaseRemovedTextures() {
        if (removeTextures != null) {
            for (GLTexture t : removeTextures) {
                t.release();
            }
            removeTextures = null;
        }
    }

    /**
     * Binds in a fixed order: vertices, then textures, then the optional attribute, then the model
     * matrix and index buffer, and last the camera. When camera is null, the shared default camera
     * is bound instead.
     */
    public void bind(GLShader shader, float[] m) throws GLESException {
        vbo.bind(shader);
        bindTexture(shader);
        if (attr != null) {
            attr.bind(shader);
        }

        // Resets the GL_ARRAY_BUFFER binding to none once the vertex, texture and attribute binds
        // are done, before the index buffer is bound.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        // The matrix is stored in the shader parameter by copy, and it reaches GL only when draw
        // calls applyParams.
        final float[] fs = m != null ? m : IDENTITY;
        shader.getParamMatrix(GLShader.ATTR_MODEL_MATRIX).setValue(fs);
        ibo.bind(shader);

        if (camera != null) {
            camera.bind(shader);
        }
        else {
            DEFAULT_CAMERA.bind(shader);
        }
    }

    /**
     * Unbinds in the reverse order of bind for the attribute and textures, then the vertex and
     * index buffers; the camera is not unbound.
     */
    public void unbind(GLShader shader) throws GLESException {
        if (attr != null) {
            attr.unbind(shader);
        }
        unbindTexture(shader);
        vbo.unbind(shader);
        ibo.unbind(shader);
    }

    protected void updateBuffer(long skipTime) throws GLESException {
        vbo.update(skipTime);
        ibo.update(skipTime);
    }

    protected void updateTexture(long skipTime) throws GLESException {
        if (textures == null || textures.isEmpty()) {
            return;
        }

        for (GLMesh.Texture tex : textures) {
            tex.texture.update(skipTime);
        }
    }

    /**
     * Textures take consecutive units starting at textureUnit: with textureUnit 1 and three
     * textures, they bind to units 1, 2 and 3 in list order.
     */
    protected void bindTexture(GLShader shader) throws GLESException {
        if (textures == null || textures.isEmpty()) {
            return;
        }

        int unit = textureUnit;
        for (GLMesh.Texture tex : textures) {
            tex.texture.bind(shader, unit++, tex.parameter);
        }
    }

    /**
     * Uses the same unit numbering as bindTexture, so the list must not change between bind and
     * unbind or the wrong units are cleared.
     */
    protected void unbindTexture(GLShader shader) throws GLESException {
        if (textures == null || textures.isEmpty()) {
            return;
        }

        int unit = textureUnit;
        for (GLMesh.Texture tex : textures) {
            tex.texture.unbind(shader, unit++);
        }
    }

    /**
     * Pairs a texture with the parameter used to bind it; the constructor adds a reference on a
     * non-null texture.
     */
    public static class Texture {

        private GLTexture texture;
        private GLTexture.BindParameter parameter;

        public Texture(GLTexture texture, GLTexture.BindParameter parameter) {
            this.texture = texture;
            // A null parameter falls back to the shared default.
            if (parameter == null) {
                this.parameter = TEXTURE_PARAM;
            } else {
                this.parameter = parameter;
            }
            if (texture != null) {
                texture.addRef();
            }
        }

        public GLTexture getTexture() {
            return texture;
        }

        public GLTexture.BindParameter getBindParameter() {
            return parameter;
        }
    }
}
