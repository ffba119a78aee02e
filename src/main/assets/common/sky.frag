varying vec3 varDirection;

void main() {
    gl_FragColor = textureCube(UNI_Tex0, varDirection);
}
