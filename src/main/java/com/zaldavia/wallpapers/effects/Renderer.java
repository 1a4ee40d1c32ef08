package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;

/**
 * Interface of a class that can render a background
 */
public interface Renderer {
    /**
     * Render
     */
    void render(float deltaX, float deltaY);

    /**
     * Notify of a resize with the new size and transformation matrix.
     * The transform can be null.
     */
    void resize(int width, int height, Matrix4 transform);

    /**
     * Set the background texture
     */
    void setTexture(Texture texture);

    /**
     * Set the transform
     */
    void setTransform(Matrix4 transform);

    /**
     * Set any options for special rendering
     */
    void setOptions(String[] options);

    /**
     * Notify of screen touches to allow for interactive renderers.
     */
    void onTouch(float x, float y);
}
