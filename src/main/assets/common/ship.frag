varying vec3 varNormal;
varying vec3 varReflect;

void main() {
    float light = max(dot(varNormal, normalize(UNI_sunDirection.xyz)), 0.0);
    vec3 color = UNI_Color.rgb * UNI_sunColor.rgb * (0.3 + 0.7 * light);
    gl_FragColor = vec4(color + 0.3 * textureCube(UNI_Tex0, varReflect).rgb, UNI_Color.a);
}
