/*
 * Checks the effect classes on libGDX's headless backend: shader source assembly, colour swizzle
 * matrices, particle direction codes, velocities, touch pushes and edge wrapping, and grid mesh
 * cropping and indexing. device() runs once before every test and installs a 1080x1920
 * DeviceScreen, so all tests share that screen. ParticleEffects is read and set through static
 * members (minVelocityY, touched, pushX, landscape), so each call there changes state that later
 * calls and assertions see. The order of calls inside the particle test matters for that reason.
 */
package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zaldavia.wallpapers.effects2.ColorSwizzle;
import com.zaldavia.wallpapers.effects2.ParticleEffects;
import com.zaldavia.wallpapers.effects2.ParticleEffects.EffectType;
import com.zaldavia.wallpapers.effects2.SparkleSpawner;
import com.zaldavia.wallpapers.headless.DeviceScreen;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** What the effect classes' comments state, on libGDX's headless backend with a 1080x1920 device stand-in. */
public class EffectRulesTest {
    @BeforeClass
    public static void device() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A negative rate keeps the headless loop from calling render, so only the tests drive the
        // effect code.
        config.updatesPerSecond = -1;
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        new DeviceScreen(1080, 1920, 2f, 0f).install();
    }

    @Test
    public void shaderBuilderPutsDeclarationsAfterTheHeaderAndStatementsInMainInCallOrder() {
        // The builder gets COLOR, then WATER, then the WATER vertex effect; the assertions below
        // pin the declarations and main statements to that call order.
        ShaderBuilder builder = new ShaderBuilder();
        builder.applyEffect(ShaderBuilder.Effect.COLOR);
        builder.applyEffect(ShaderBuilder.Effect.WATER);
        builder.applyVertexEffect(ShaderBuilder.VertexEffect.WATER);
        // Each effect's uniform or varying comes after the texture sampler header and before main.
        // Its statement lands inside main in the same order as its declaration, and the final
        // gl_FragColor assignment closes main.
        inOrder(builder.buildFragmentShader(), "uniform sampler2D u_texture0;", "uniform mat4 u_color;",
                "varying float v_light;", "void main(){", "fragColor = texture2D(u_texture0, v_texCoord);",
                "fragColor *= u_color;", "fragColor += v_light;", "gl_FragColor = fragColor;}");
        // The vertex shader gets the projection uniform and a second texture coordinate attribute,
        // copies a_texCoord0 and assigns v_light for the fragment shader to add.
        inOrder(builder.buildVertexShader(), "uniform mat4 u_projTrans;", "attribute vec2 a_texCoord1;",
                "void main(){", "v_texCoord = a_texCoord0;", "v_light = ", "}");
        // A second COLOR call adds its uniform again. inOrder finds the second copy only because
        // it resumes searching just after the first match.
        builder.applyEffect(ShaderBuilder.Effect.COLOR);
        inOrder(builder.buildFragmentShader(), "uniform mat4 u_color;", "uniform mat4 u_color;", "void main(){", "}");
    }

    /**
     * Requires the parts to appear in the given order, each found at or after one character past
     * the previous match's start.
     */
    private static void inOrder(String source, String... parts) {
        int at = 0;
        for (String part : parts) {
            // When indexOf misses, it returns -1 and at becomes 0, which the next assertion
            // rejects. For a repeated part such as "uniform mat4 u_color;" found at index i, the
            // next search starts at i + 1 and needs a second copy.
            at = source.indexOf(part, at) + 1;
            assertTrue(part + " in " + source, at > 0);
        }
        // Besides the order, the last part must end the source exactly.
        assertTrue(source.endsWith(parts[parts.length - 1]));
    }

    @Test
    public void colorSwizzlePermutesOrInvertsTheChannelsAndFadesInOneSharedMatrix() {
        // Applied as the shader applies it (fragColor *= u_color); modes outside 0-5 give 0.
        float[][] out = {{.1f, .2f, .3f}, {.1f, .3f, .2f}, {.2f, .1f, .3f}, {.3f, .1f, .2f}, {.2f, .3f, .1f}, {.3f, .2f, .1f}};
        // Modes -1 and 6 are compared with out[0], the unchanged (.1, .2, .3). Mode 1, for
        // example, swaps green and blue to give (.1, .3, .2).
        for (int mode = -1; mode <= 6; mode++) {
            assertEquals(new Vector3(out[mode < 0 || mode > 5 ? 0 : mode]), shade(ColorSwizzle.createMatrix(mode, false, false), .1f, .2f, .3f));
        }
        // With the invert flag each channel becomes 1 minus itself: (.25, .5, 1) gives (.75, .5,
        // 0).
        assertEquals(new Vector3(.75f, .5f, 0), shade(ColorSwizzle.createMatrix(0, true, false), .25f, .5f, 1));
        // The fade starts at the identity whatever the mode (no frame time passes here).
        Matrix4 fade = ColorSwizzle.createMatrix(3, false, true);
        // With fading on, every call returns the same Matrix4 instance, whatever the mode.
        assertSame(fade, ColorSwizzle.createMatrix(0, false, true));
        assertArrayEquals(new Matrix4().val, fade.val, 0);
    }

    /**
     * Transposing makes Vector3.mul act as a row vector times the matrix, as GLSL's fragColor *=
     * u_color does. mul takes w as 1, as for a fully opaque pixel. cpy() matters because tra()
     * transposes in place and would otherwise alter the shared fade matrix.
     */
    private static Vector3 shade(Matrix4 color, float r, float g, float b) {
        return new Vector3(r, g, b).mul(color.cpy().tra());
    }

    @Test
    public void particleEffectsMapDirectionCodesScaleWithDensityPushTouchedSpritesAndWrapEvery40thCall() {
        StringBuilder codes = new StringBuilder();
        // Codes 0 to 7 name the eight directions; -1 and 8 both map to Stop.
        for (int code = -1; code <= 8; code++) {
            codes.append(ParticleEffects.toDirection(code)).append(' ');
        }
        assertEquals("Stop Bottom Top Left Right LeftBottom RightBottom LeftTop RightTop Stop ", codes.toString());
        // One sprite is enough for the wrap checks below, which move only sprites[0].
        SparkleSpawner pool = new SparkleSpawner(null, new Group());
        pool.sprites = new Image[]{new Image()};
        // Mode 0 with LIGHT sets the static vertical velocity range to 6 to 12.
        ParticleEffects.configure(pool, 0, EffectType.LIGHT);
        assertEquals(6f, ParticleEffects.minVelocityY, 0);
        assertEquals(12f, ParticleEffects.maxVelocityY, 0);

        // Within reach (0.3 of the shorter side, 300) a touch 100 away pushes to 340-460.
        ParticleEffects.setScreenSize(1000, 1600);
        // The reach is 0.3 × min(1000, 1600) = 300. A touch 100 away lies within it and sets
        // touched with a horizontal push between 340 and 460.
        ParticleEffects.applyTouch(0.3f, 0, 0, 100, 0);
        assertTrue(ParticleEffects.touched && ParticleEffects.pushX >= 340 && ParticleEffects.pushX <= 460);
        // At a distance of 400 the touch is beyond the 300 reach, so touched is cleared.
        ParticleEffects.applyTouch(0.3f, 0, 0, 400, 0);
        assertFalse(ParticleEffects.touched);

        // The first count depends on calls made before it and is discarded. The second starts
        // right after a wrap, so it measures the full 40-call period.
        callsUntilWrapped(pool);
        assertEquals(40, callsUntilWrapped(pool));
        // The wrapped sprite re-enters between 200 and 220, at or just above the top of the
        // 200-high area.
        assertTrue(pool.sprites[0].getY() >= 200 && pool.sprites[0].getY() <= 220);
        // Mode 1 with RAIN wraps on the very next call.
        ParticleEffects.configure(pool, 1, EffectType.RAIN);
        assertEquals(1, callsUntilWrapped(pool));
    }

    /** Calls until a sprite below the edge re-enters, for the Top direction on 100x200. */
    private static int callsUntilWrapped(SparkleSpawner pool) {
        int calls = 0;
        // The loop sets the start position once, 5 below the bottom edge, then counts calls until
        // the sprite's y is no longer negative.
        for (pool.sprites[0].setPosition(50, -5); pool.sprites[0].getY() < 0; calls++) {
            ParticleEffects.wrapParticles(true, pool, 100, 200, 1, 1);
        }
        return calls;
    }

    @Test
    public void gridMeshCropsTheTextureToTheScreenCentresItAndIndexesTwoTrianglesPerCell() {
        // The anonymous subclass exists only so the renderer can be created.
        GridMeshRenderer grid = new GridMeshRenderer() {
        };
        Matrix4 transform = new Matrix4();
        grid.resize(1024, 1024, transform);
        // A null transform keeps the one given by the earlier resize instead of replacing it.
        grid.resize(1024, 1024, null);
        assertSame(transform, grid.transform);
        // A square 1024 texture cropped to the 1080x1920 screen keeps a width of 1080 / 1920 =
        // 0.5625.
        assertEquals(0.5625f, grid.getWorldWidth(), 1e-6);
        // Centring puts the cropped left edge at (1 - 0.5625) / 2 = 0.21875.
        assertEquals(0.21875f, grid.toWorldX(0), 1e-6);
        assertEquals(-1f, grid.gridToNdcY(1), 0);

        // Four vertices and six indices make a single grid cell.
        grid.mesh = new Mesh(true, 4, 6, VertexAttribute.Position());
        grid.buildIndices();
        short[] indices = new short[6];
        grid.mesh.getIndices(indices);
        // That cell becomes triangles 3-2-0 and 0-1-3, which share the 0-3 diagonal.
        assertArrayEquals(new short[]{3, 2, 0, 0, 1, 3}, indices);
    }
}
