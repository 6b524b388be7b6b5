attribute vec4 tVertexPointer;
attribute vec4 tTexCoordPointer;
uniform mat4 tModelMatrix;
uniform mat4 tProjectionMatrix;
uniform mat4 tTextureY_Matrix;
varying vec2 vTexCoord;

void main() {
    gl_Position = tProjectionMatrix * tModelMatrix * tVertexPointer;
    vTexCoord = (tTextureY_Matrix * tTexCoordPointer).xy;
}
