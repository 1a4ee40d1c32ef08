/*
 * Assembles GLSL vertex and fragment shader source from fixed string pieces. The constructor
 * starts each shader with its header declarations and the opening of main; applyEffect and
 * applyVertexEffect append declarations to the header part and statements to the main body, in
 * call order; the build methods join header, body and a footer that closes main. In the fragment
 * shader fragColor starts as the u_texture0 sample, each applied effect changes it, and the footer
 * writes it to gl_FragColor. Applying an effect twice appends its declarations twice.
 */
package com.zaldavia.wallpapers.effects;

public class ShaderBuilder {
    /**
     * The water vertex code sets v_light to 4y minus (3y)² from a_texCoord1.y, clamped to -0.2..1:
     * y 0.2 gives 0.44, y 0.5 gives -0.25, clamped to -0.2; the water fragment code adds it to
     * every fragColor component.
     */
    private String vertexSource, vertexHeader = "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord0;\n" +
            "varying vec2 v_texCoord;\n" +
            "uniform mat4 u_projTrans;\n",
            vertexBody,
            vertexMain = "void main(){\n" +
                    "   v_texCoord = a_texCoord0;\n" +
                    "   gl_Position = u_projTrans * a_position;\n",
            vertexFooter = "}",
            fragSource, fragHeader = "precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "uniform sampler2D u_texture0;",
            fragBody, fragMain = "void main(){" +
            "    vec4 fragColor;" +
            "   fragColor = texture2D(u_texture0, v_texCoord);", fragFooter = "gl_FragColor = fragColor;}",
            waterVertexDecl = "attribute vec2 a_texCoord1;\n" +
                    "varying float v_light;",
            waterVertexBody = "   v_light = (a_texCoord1.y * 4.0) - pow(a_texCoord1.y * 3.0, 2.0); \n" +
                    "   v_light = v_light < -0.2 ? -0.2 : v_light > 1.0 ? 1.0 : v_light; \n",
            waterFragDecl = "varying float v_light;",
            waterFragBody = "fragColor += v_light;",
            slideshowDecl = "uniform sampler2D u_texture1;" +
                    "uniform float u_progress;\n" +
                    "uniform int u_mode;" +
                    "const vec2 min_d = vec2(0.0, 0.0);\n" +
                    "const vec2 max_d = vec2(1.0, 1.0);\n" +
                    "\n" +
                    "bool checkBound (vec2 p) {\n" +
                    "  return all(lessThan(min_d, p)) && all(lessThan(p, max_d)); " +
                    "}\n" +
                    "const vec2 GRID = vec2(10.,15.);" +
                    "const float TIME = 0.1;" +
                    "float rand(vec2 co) {" +
                    "   return fract(sin(dot(co.xy, vec2(12.9898, 78.233)))); " +
                    "}",
            slideshowBody = "   if(u_mode == 1){" +
                    "       vec2 f_texCoord = vec2(-1.);\n" +
                    "       float middle = 2.0 * abs(v_texCoord.x-0.5) - u_progress;\n" +
                    "       if (middle > 0.0) {\n" +
                    "           f_texCoord = v_texCoord + (v_texCoord.x > 0.5 ? -1.0 : 1.0) * vec2(0.5*u_progress, 0.0);\n" +
                    "       }\n" +
                    "       vec4 to = texture2D(u_texture1, v_texCoord);\n" +
                    "       vec4 from = texture2D(u_texture0, f_texCoord);\n" +
                    "       fragColor  = mix (from, to, checkBound(f_texCoord) ? 0. : 1.);" +
                    "}else if(u_mode == 2){" +
                    "       float r = rand(floor(v_texCoord * GRID));\n" +
                    "       vec4 from = texture2D(u_texture0, v_texCoord);\n" +
                    "       vec4 to = texture2D(u_texture1, v_texCoord);\n" +
                    "       fragColor = mix(from, to, smoothstep(0.0, -TIME, r - (u_progress*(1.0 + TIME))));\n" +
                    "}else if(u_mode == 3){" +
                    "       vec4 from = texture2D(u_texture0, v_texCoord);\n" +
                    "       vec4 to = texture2D(u_texture1, v_texCoord);\n" +
                    "       fragColor = mix(from , to, smoothstep(0., v_texCoord.x, u_progress));\n" +
                    "}else if(u_mode == 4){" +
                    "       vec4 from = texture2D(u_texture1, v_texCoord);\n" +
                    "       vec4 to = texture2D(u_texture0, v_texCoord);\n" +
                    "       fragColor  = mix (from, to, step(0.,v_texCoord.x -u_progress ));\n" +
                    "   }else{" +
                    "       vec4 from = texture2D(u_texture0, v_texCoord);\n" +
                    "       vec4 to = texture2D(u_texture1, v_texCoord);\n" +
                    "       fragColor = mix(from,to,u_progress); \n" +
                    "   }\n",
            colorDecl = "uniform mat4 u_color;\n",
            colorBody = "fragColor *= u_color; \n";

    public ShaderBuilder() {
        vertexSource = vertexHeader;
        vertexBody = vertexMain;
        fragSource = fragHeader;
        fragBody = fragMain;
    }

    public String buildVertexShader() {
        return vertexSource + vertexBody + vertexFooter;
    }

    public void applyEffect(Effect effect) {
        switch (effect) {
            case WATER:
                // v_light is written only by the vertex WATER code, so this needs
                // applyVertexEffect(WATER) on the same builder.
                fragSource += waterFragDecl;
                fragBody += waterFragBody;
                break;
            case SLIDESHOW:
                // Blends u_texture0 into u_texture1 by u_progress, chosen by u_mode: 1 splits the
                // old image at the centre and slides the halves outward, showing the new one in
                // the gap; 2 switches 10×15 cells in a pseudo-random order; 3 fades by smoothstep
                // against x; 4 is a hard wipe where x below u_progress shows u_texture1; any other
                // value is a plain crossfade.
                fragSource += slideshowDecl;
                fragBody += slideshowBody;
                break;
            case COLOR:
                // Multiplies fragColor, as a row vector, by the u_color matrix, so channels can be
                // scaled and mixed.
                fragSource += colorDecl;
                fragBody += colorBody;
                break;
            default:
                break;
        }
    }

    public void applyVertexEffect(VertexEffect effect) {
        switch (effect) {
            case WATER:
                vertexSource += waterVertexDecl;
                vertexBody += waterVertexBody;
                break;
        }
    }

    public String buildFragmentShader() {
        return fragSource + fragBody + fragFooter;
    }

    public enum Effect {
        WATER, SLIDESHOW, COLOR
    }

    public enum VertexEffect {
        WATER
    }
}
