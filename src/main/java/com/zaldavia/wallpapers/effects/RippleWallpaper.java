/*
 * Draws a texture on a grid mesh that can distort it with a water-ripple simulation, with optional
 * slideshow blending and color-matrix effects chosen once in the constructor, which also builds
 * the shader from them. resize sets the grid size and allocates the height arrays and the mesh, so
 * it must run before render. Each render steps the waves at a fixed 1/32 s rate, swapping grid and
 * previous after each step. It then interpolates the two into blended, rebuilds vertices from it
 * and draws. Touches and randomly timed drops push cells down in the height field.
 */
package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.zaldavia.wallpapers.effects2.ColorSwizzle;

import java.util.Random;

public class RippleWallpaper extends GridMeshRenderer implements Renderer {

    /**
     * Every simulation step multiplies each height by this factor, so at 32 steps per second an
     * undisturbed wave falls to about 0.86^32, roughly 0.8%, in one second.
     */
    private final float damping = 0.86f;

    Texture texture;
    private int mode;

    private float accumulator;
    private float progress;
    private Matrix4 colorTransform;

    /**
     * Heights clamp to between -60 and 60 after a drop; -60 is also the depth at a drop's centre.
     */
    private final float minHeight = -60f;
    private final int spread = 2;

    private final float timeStep = 1f / 32;
    float[][] previous;
    float[][] blended;

    Vector3 touchPoint;
    int modeIndex = 0;
    int[] modes = new int[]{1, 2, 3, 4};
    float cellSize = 30f;

    private float elapsed = 0f;
    private float nextDrop = 0f;
    private Random random = new Random();
    ShaderProgram shader;
    boolean slideshow;
    boolean colorEnabled;
    boolean waterEnabled;

    public RippleWallpaper(boolean slideshowMode, boolean isColorEnabled, boolean isWaterEnabled) {
        touchPoint = new Vector3();
        mode = 0;
        colorTransform = ColorSwizzle.createMatrix(0, false, false);

        slideshow = slideshowMode;
        colorEnabled = isColorEnabled;
        waterEnabled = isWaterEnabled;

        ShaderBuilder shaderBuilder = new ShaderBuilder();

        if (slideshow) {
            shaderBuilder.applyEffect(ShaderBuilder.Effect.SLIDESHOW);
        }
        if (colorEnabled) {
            shaderBuilder.applyEffect(ShaderBuilder.Effect.COLOR);
        }
        if (waterEnabled) {
            shaderBuilder.applyEffect(ShaderBuilder.Effect.WATER);
            shaderBuilder.applyVertexEffect(ShaderBuilder.VertexEffect.WATER);
        }
        // With pedantic off, setting a uniform that the built shader lacks is ignored instead of
        // throwing.
        ShaderProgram.pedantic = false;
        shader = new ShaderProgram(shaderBuilder.buildVertexShader(), shaderBuilder.buildFragmentShader());
        // A shader that fails to compile stops construction, with shader.getLog() as the message.
        if (!shader.isCompiled()) {
            throw new IllegalStateException(shader.getLog());
        }
    }

    private void addDrop(Vector3 touchPoint) {
        // Covers cells from touch - spread to touch + spread - 1, clipped to the grid; e.g. a
        // touch at (5.4, 3.7) with spread 2 visits x 3 to 6 and y 1 to 4.
        for (int y = Math.max(0, (int) touchPoint.y - spread); y < Math.min(rows, (int) touchPoint.y + spread); ++y) {
            for (int x = Math.max(0, (int) touchPoint.x - spread); x < Math.min(cols, (int) touchPoint.x + spread); ++x) {
                // The cosine of distance over spread is 1 at the centre and 0 at distance spread,
                // and negative values beyond are dropped by max; e.g. distance 1 gives cos(pi/4),
                // about 0.707, lowering the height by about 42.4.
                float dropSize = (float) Math.cos(Math.PI / 2 * Math.sqrt(touchPoint.dst2(x, y, 0f)) / spread);
                grid[x][y] += Math.max(0f, dropSize) * minHeight;
                if (grid[x][y] < minHeight) {
                    grid[x][y] = minHeight;
                } else if (grid[x][y] > 60f) {
                    grid[x][y] = 60f;
                }
            }
        }
    }

    private void applyUniforms(boolean slideshow) {
        if (slideshow) {
            shader.setUniformi("u_texture1", 1);
            shader.setUniformi("u_texture0", 0);
            shader.setUniformf("u_progress", progress);
            shader.setUniformi("u_mode", mode);
        } else {
            texture.bind();
            shader.setUniformi("u_texture0", 0);
        }
    }

    private void blend(float alpha) {
        int y = 0;

        for (int lastY = rows; y < lastY; ++y) {
            int x = 0;

            for (int lastX = cols; x < lastX; ++x) {
                // After the swap in render, previous holds the newest step and grid the one
                // before, so alpha 1 shows the newest state and alpha 0.5 averages the two
                // equally.
                blended[x][y] = previous[x][y] * alpha + grid[x][y] * (1f - alpha);
            }
        }
    }

    private void simulate() {
        int y = 0;

        for (int lastY = rows + 1; y < lastY; ++y) {
            int x = 0;

            for (int lastX = cols + 1; x < lastX; ++x) {
                // Interior cells take half the sum of their four neighbours in previous minus
                // their own older height; border cells are only damped.
                if (x > 0 && x < cols && y > 0 && y < rows) {
                    grid[x][y] = ((previous[x - 1][y] + previous[x + 1][y] + previous[x][y + 1] + previous[x][y - 1]) / 2f - grid[x][y]);
                    // Only upward heights are capped, at 10; negative heights stay as computed.
                    if (grid[x][y] > 10f) {
                        grid[x][y] = 10f;
                    }
                }
                grid[x][y] *= damping;
            }
        }
    }

    @Override
    public void render(float deltaX, float deltaY) {
        if (waterEnabled) {
            this.elapsed += Gdx.graphics.getDeltaTime();
            if (this.elapsed > this.nextDrop) {
                this.elapsed = 0f;
                // The next random drop comes 2 to 4 seconds after this one.
                this.nextDrop = random.nextFloat() * 2.0f + 2.0f;
                this.addDrop(new Vector3(random.nextInt(cols), random.nextInt(rows), 0f));
            }

            this.accumulator += Gdx.graphics.getDeltaTime();

            // Runs as many fixed steps as the frame time covers; e.g. a 0.05 s frame with an empty
            // accumulator runs one step and leaves 0.01875 s, blending at alpha 0.6.
            while (this.accumulator > this.timeStep) {
                this.simulate();
                float[][] temp = this.grid;
                this.grid = this.previous;
                this.previous = temp;
                this.accumulator -= this.timeStep;
            }

            this.blend(this.accumulator / this.timeStep);
        }
        this.updateGrid(this.blended, deltaX, deltaY);
        shader.begin();
        shader.setUniformMatrix("u_projTrans", transform);
        applyUniforms(slideshow);
        if (colorEnabled) {
            shader.setUniformMatrix("u_color", colorTransform);
        }
        mesh.render(shader, GL20.GL_TRIANGLES);
        shader.end();
    }

    @Override
    public void resize(int width, int height, Matrix4 matrix) {
        super.resize(width, height, matrix);
        VertexAttribute[] attributes;
        if (waterEnabled) {
            // Grid size is the screen size in whole cells; e.g. 1080 x 1920 with cellSize 30 gives
            // 36 x 64 cells and 37 x 65 vertices of six floats each: position, texture coordinate
            // 0 and texture coordinate 1.
            cols = (short) (Gdx.graphics.getWidth() / cellSize);
            rows = (short) (Gdx.graphics.getHeight() / cellSize);
            vertices = new float[(cols + 1) * (rows + 1) * 6];
            attributes = new VertexAttribute[]{new VertexAttribute(Usage.Position, 2, "a_position"), VertexAttribute.TexCoords(0), VertexAttribute.TexCoords(1)};
        } else {
            cols = 1;
            rows = 1;
            // Without water a single cell of four vertices, four floats each, is enough since
            // nothing deforms.
            vertices = new float[(cols + 1) * (rows + 1) * 4];
            attributes = new VertexAttribute[]{new VertexAttribute(Usage.Position, 2, "a_position"), VertexAttribute.TexCoords(0)};
        }
        previous = new float[cols + 1][rows + 1];
        grid = new float[cols + 1][rows + 1];
        blended = new float[cols + 1][rows + 1];
        this.mesh = new Mesh(true, (cols + 1) * (rows + 1), cols * rows * 6, attributes);
        updateGrid(grid, 0f, 0f);
        buildIndices();
    }

    @Override
    public void setTexture(Texture texture) {
        this.texture = texture;
        this.texture.bind(0);
    }

    @Override
    public void setTransform(Matrix4 matrix) {
        colorTransform = matrix;
    }

    @Override
    public void setOptions(String[] options) {
        // Only the first option is read, as an integer cell size in pixels; grid dimensions change
        // only at the next resize, while onTouch uses the new value at once.
        this.cellSize = Integer.parseInt(options[0]);
    }

    @Override
    public void updateGrid(float[][] grid, float offsetWorldX, float offsetWorldY) {
        if (waterEnabled) {
            int i = 0;

            for (int y = 0; y <= rows; ++y) {
                for (int x = 0; x <= cols; ++x) {
                    float dX = 0, dY = 0;
                    // The offset is the height difference across each axis's two neighbours, so
                    // slopes shift the sampled texture; border vertices stay undistorted.
                    if (x > 0 && x < cols && y > 0 && y < rows) {
                        dX = grid[x - 1][y] - grid[x + 1][y];
                        dY = grid[x][y - 1] - grid[x][y + 1];
                    }
                    vertices[i++] = gridToNdcX(x);
                    vertices[i++] = gridToNdcY(y);
                    vertices[i++] = toWorldX(x + dX) - offsetWorldX;
                    vertices[i++] = toWorldY(y + dY) + offsetWorldY;
                    vertices[i++] = dX / cols;
                    vertices[i++] = dY / rows;
                }
            }

            this.mesh.setVertices(vertices);
        } else {
            super.updateGrid(grid, offsetWorldX, offsetWorldY);
        }
    }

    @Override
    public void onTouch(float x, float y) {
        if (waterEnabled) {
            // Touch pixels are divided by cellSize to get grid coordinates, and y is used as
            // given, without flipping.
            addDrop(touchPoint.set(x / cellSize, y / cellSize, 0f));
        }
    }
}
