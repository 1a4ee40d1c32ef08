package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;

/**
 * Touch points are drawn as round dots into a square offscreen mask. The blend pass then lowers
 * the texture's alpha wherever the mask is opaque.
 */
public class TouchTrailRenderer extends GridMeshRenderer implements Renderer {

    ArrayDeque<Vector3> trail = new ArrayDeque<Vector3>();
    ShaderProgram pointShader, blendShader;
    int positionHandle;
    Matrix4 pointTransform = new Matrix4();
    FrameBuffer frameBuffer;
    Texture texture;
    float pointSize = 50, aspect;

    Matrix4 projection = new Matrix4();
    /**
     * fadeProgress starts at 0.618 and only decreases. While it is above zero it is subtracted
     * from the texture alpha, so the texture starts dimmed.
     */
    float fadeProgress = 0.618f, lastX = 0, lastY = 0;

    public TouchTrailRenderer() {
        // With pedantic off, setting a uniform the compiled shader does not contain does not
        // throw.
        ShaderProgram.pedantic = false;
        pointShader = new ShaderProgram("precision mediump float;\n" +
                "attribute vec4 a_position;\n" +
                "attribute vec2 a_texCoord0;\n" +
                "varying float v_alpha;\n" +
                "uniform mat4 u_pointjTrans;\n" +
                "uniform float u_size;\n" +
                "void main() {\n" +
                "   v_alpha = a_position.z;\n" +
                "   gl_PointSize = u_size;\n" +
                "   gl_Position = a_position * u_pointjTrans ;\n" +
                "}", "precision mediump float;\n" +
                "varying float v_alpha;\n" +
                "varying vec2 v_texCoords;\n" +
                "void main() {\n" +
                "   float dist = distance(gl_PointCoord.xy, vec2(0.5,0.5));\n" +
                "   if (dist<0.5) gl_FragColor = vec4(0.0,0.0,0.0,v_alpha);\n" +
                "   else gl_FragColor = vec4(0.0,0.0,0.0,0.0);}");
        positionHandle = pointShader.getAttributeLocation("a_position");
        blendShader = new ShaderProgram("precision mediump float;\n" +
                "attribute vec4 a_position;\n" +
                "attribute vec2 a_texCoord0;\n" +
                "varying vec2 v_texCoord;\n" +
                "uniform mat4 u_projTrans;\n" +
                "void main(){\n" +
                "   v_texCoord = a_texCoord0;\n" +
                "   gl_Position = u_projTrans * a_position;\n" +
                "}", "precision mediump float;\n" +
                "varying vec2 v_texCoord;\n" +
                "uniform sampler2D u_texture0;\n" +
                "uniform sampler2D u_texture1;\n" +
                "uniform float u_progress;\n" +
                "void main() {\n" +
                "\tvec4 texColor0 = texture2D(u_texture0, v_texCoord);\n" +
                "\tfloat alpha =1.0 - texture2D(u_texture1, v_texCoord).a;\n" +
                "\ttexColor0.a =  texColor0.a * alpha - u_progress;\n" +
                "\tgl_FragColor = texColor0;\n" +
                "}");

        // The mask is square with side max(getWidth(), getHeight()), and aspect = min/max lies in (0, 1]. For
        // 1080 and 1920 this gives a 1920×1920 buffer and aspect 0.5625.
        int size = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        aspect = (float) Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) / size;
        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, size, size, false);
    }

    @Override
    public void render(float deltaX, float deltaY) {
        // Drops by getDeltaTime()/6 per frame. The uniform below is clamped at 0, because a negative value
        // would add alpha back.
        fadeProgress -= Gdx.graphics.getDeltaTime() / 6f;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // draw the touch points into the offscreen mask
        frameBuffer.begin();
        // The mask is redrawn from the trail each frame, so faded and removed dots leave it.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        pointShader.begin();

        // The count is taken before the loop because the loop can remove entries from the deque.
        int count = trail.size();
        // Three floats per point, matching size 3 and stride 0 below. The third component reaches
        // the fragment shader as the dot's alpha.
        FloatBuffer buffer = BufferUtils.newFloatBuffer(count * 3);
        for (Vector3 point : trail) {
            buffer.put(new float[]{point.x, point.y, point.z});
            point.add(0, 0, -0.001f);
            if (point.z <= 0) trail.removeFirst();
        }
        // The rewind is required: the puts advanced the position, and the attribute pointer reads
        // from the current position.
        buffer.position(0);
        pointShader.setUniformf("u_size", pointSize);
        pointShader.setUniformMatrix("u_pointjTrans", pointTransform);
        Gdx.gl.glEnableVertexAttribArray(positionHandle);
        Gdx.gl.glVertexAttribPointer(positionHandle, 3, GL20.GL_FLOAT, false, 0, buffer);
        Gdx.gl.glDrawArrays(GL20.GL_POINTS, 0, count);
        Gdx.gl.glDisableVertexAttribArray(positionHandle);
        pointShader.end();
        frameBuffer.end();

        // draw the texture, cut out by the mask
        blendShader.begin();
        blendShader.setUniformMatrix("u_projTrans", projection);
        frameBuffer.getColorBufferTexture().bind(1);
        texture.bind(0);
        blendShader.setUniformi("u_texture0", 0);
        blendShader.setUniformi("u_texture1", 1);
        blendShader.setUniformf("u_progress", fadeProgress > 0 ? fadeProgress : 0);
        // Draws the two triangles of the 1×1 grid built in resize.
        mesh.render(blendShader, GL20.GL_TRIANGLES);
        blendShader.end();
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        super.resize(width, height, transform);
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
            // Scales x by aspect when getWidth() < getHeight() and y otherwise. The matrix is diagonal, so the
            // shader's a_position * matrix order gives the same result as the usual order.
            float[] matrix = {aspect, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f};
            pointTransform.set(matrix);
        } else {
            float[] matrix = {1.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, aspect, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f};
            pointTransform.set(matrix);
        }
        // 8.4% of the larger of getWidth() and getHeight(); for 1920 that is about 161.3.
        pointSize = 0.084f * (Gdx.graphics.getWidth() < Gdx.graphics.getHeight() ? Gdx.graphics.getHeight() : Gdx.graphics.getWidth());

        // One quad is enough here: a 1×1 grid gives 4 vertices of 4 floats and 6 indices.
        this.cols = this.rows = 1;
        grid = new float[cols + 1][rows + 1];
        mesh = new Mesh(true, (cols + 1) * (rows + 1), cols * rows * 6, new VertexAttribute(Usage.Position, 2, "a_position"), VertexAttribute.TexCoords(0));
        vertices = new float[(cols + 1) * (rows + 1) * 4];

        updateGrid(grid, 0, 0);
        buildIndices();
    }

    @Override
    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    @Override
    public void setTransform(Matrix4 transform) {
    }

    @Override
    public void setOptions(String[] options) {
    }

    @Override
    public void onTouch(float x, float y) {
        // A point is added only after a move of more than a quarter of pointSize on either axis,
        // about 40 for pointSize 161.3. lastX and lastY start at 0, so a first touch that close to
        // (0, 0) is ignored.
        if (Math.abs(x - lastX) > pointSize * 0.25f || Math.abs(y - lastY) > pointSize * 0.25f) {
            // Maps 0..getWidth() and 0..getHeight() onto -1..1; y is not flipped. New points start with third
            // component 1.0, full dot alpha.
            float convertedX = x * 2f / Gdx.graphics.getWidth() - 1f;
            float convertedY = y * 2f / Gdx.graphics.getHeight() - 1f;
            trail.addLast(new Vector3(convertedX, convertedY, 1.0f));
            lastX = x;
            lastY = y;
        }
    }
}
