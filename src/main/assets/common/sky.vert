varying vec3 varDirection;

void main() {
    vec4 far = UNI_ViewProjectionInverse * vec4(ATTRIB_position.xy, 1.0, 1.0);
    varDirection = far.xyz / far.w - UNI_EyePosition.xyz;
    gl_Position = vec4(ATTRIB_position.xy, 0.999, 1.0);
}
