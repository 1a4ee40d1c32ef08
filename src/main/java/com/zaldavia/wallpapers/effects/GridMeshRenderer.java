/*
 * Base for renderers that draw a texture through a cols × rows grid of quads. A subclass calls
 * resize, which stores the reference size and disposes the old mesh, then creates mesh, grid and a
 * vertices array of (cols+1)×(rows+1)×4 floats, and fills them with updateGrid and buildIndices.
 * Each vertex holds a position in normalized device coordinates followed by a texture coordinate.
 */
package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Matrix4;

public abstract class GridMeshRenderer {
    short cols = 1, rows = 1;
    float refWidth = 1024, refHeight = 1024;
    Matrix4 transform = new Matrix4();
    Mesh mesh;
    float[] vertices;
    float[][] grid;

    public float toWorldX(float x) {
        // Maps grid column x to a texture coordinate centred on 0.5; with cols 1 and world width
        // 0.5625, x 0 gives 0.21875 and x 1 gives 0.78125.
        return (x / cols - 0.5f) * getWorldWidth() + 0.5f;
    }

    public float gridToNdcX(int x) {
        return (x * 2f / cols - 1f);
    }

    public void buildIndices() {
        short[] indices = new short[cols * rows * 6];
        int pointer = 0;
        for (int row = 0; row < rows; row++) {
            // index of the first vertex of this row
            short base = (short) ((cols + 1) * row);
            for (int col = 0; col < cols; col++) {
                // With rows of cols+1 vertices, base is the cell's top-left, base+1 its top-right,
                // cols+base+1 its bottom-left and cols+base+2 its bottom-right; for cols 1 and row
                // 0 this yields 3,2,0 and 0,1,3.
                indices[pointer++] = (short) (cols + base + 2);
                indices[pointer++] = (short) (cols + base + 1);
                indices[pointer++] = base;
                indices[pointer++] = base;
                indices[pointer++] = (short) (base + 1);
                indices[pointer++] = (short) (cols + base + 2);
                base++;
            }
        }
        mesh.setIndices(indices);
    }

    public void resize(int width, int height, Matrix4 transform) {
        if (transform != null) {
            this.transform = transform;
        }
        refWidth = width;
        refHeight = height;
        // Subclasses build a new mesh after this call, so the previous one is released here.
        if (mesh != null) {
            mesh.dispose();
        }
    }

    public void updateGrid(float[][] grid, float ox, float oy) {
        int pointer = 0;
        for (int j = 0; j <= rows; j++) {
            for (int i = 0; i <= cols; i++) {
                float tx, ty;
                // Only interior vertices are displaced, by the difference of their neighbours'
                // grid values, so the border stays fixed; grid[0][1] 0.2 and grid[2][1] 0 give tx
                // 0.2.
                if (i > 0 && j > 0 && i < cols && j < rows) {
                    tx = grid[i - 1][j] - grid[i + 1][j];
                    ty = grid[i][j - 1] - grid[i][j + 1];
                } else {
                    tx = ty = 0;
                }
                vertices[pointer++] = gridToNdcX(i);
                vertices[pointer++] = gridToNdcY(j);
                vertices[pointer++] = toWorldX(i + tx) - ox;
                vertices[pointer++] = toWorldY(j + ty) + oy;
            }
        }
        mesh.setVertices(vertices);
    }

    public float toWorldY(float y) {
        return (y / rows - 0.5f) * getWorldHeight() + 0.5f;
    }

    public float gridToNdcY(int y) {
        // Row 0 maps to 1, the top, and row rows maps to -1.
        return (1 - 2 * (float) y / rows);
    }

    public float getWorldWidth() {
        float scaleX = 1f * Gdx.graphics.getWidth() / refWidth;
        float scaleY = 1f * Gdx.graphics.getHeight() / refHeight;
        // The larger scale ratio wins, so one axis gets world size 1 and the other at most 1,
        // cropping the texture. For ref 1024×1024, getWidth() 1080 and getHeight() 1920: scale is 1920, width
        // 0.5625, height 1.
        float scale = scaleX > scaleY ? scaleX * refWidth : refWidth * scaleY;
        return 1f * Gdx.graphics.getWidth() / scale;
    }

    public float getWorldHeight() {
        float scaleX = 1f * Gdx.graphics.getWidth() / refWidth;
        float scaleY = 1f * Gdx.graphics.getHeight() / refHeight;
        float scale = scaleX > scaleY ? scaleX * refHeight : refHeight * scaleY;
        return 1f * Gdx.graphics.getHeight() / scale;
    }
}
