precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D tTextureY;
uniform sampler2D tTextureUV;
uniform mat4 tTextureUV_Matrix;

// NV21: a full-size luminance plane, then interleaved V and U at half size
// (V in the luminance channel, U in the alpha channel of the UV texture).
void main() {
    vec2 uvCoord = (tTextureUV_Matrix * vec4(vTexCoord, 0.0, 1.0)).xy;
    float y = texture2D(tTextureY, vTexCoord).r;
    vec4 vu = texture2D(tTextureUV, uvCoord);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
