/*
 * Stand-in for GPUImage 1.x (not served by any registry). GPUImage renders on the GPU, which this
 * host lacks, so this stand-in renders nothing: it only holds what the app configures.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private int program;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, "");
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    /**
     * Always 0 here, since no GL program is ever linked; the library's is nonzero after init.
     */
    public int getProgram() {
        return program;
    }

    protected void setFloatVec3(int location, float[] values) {
    }

    protected void setFloatVec4(int location, float[] values) {
    }
}
