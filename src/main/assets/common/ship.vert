varying vec3 varNormal;
varying vec3 varReflect;

void main() {
    vec4 world = UNI_World * vec4(ATTRIB_position, 1.0);
    varNormal = normalize((UNI_WorldInverseTranspose * vec4(ATTRIB_normal, 0.0)).xyz);
    varReflect = reflect(world.xyz - UNI_EyePosition.xyz, varNormal);
    gl_Position = UNI_ViewProjection * world;
}
