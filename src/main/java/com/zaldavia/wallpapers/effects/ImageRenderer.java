package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Renders background as a static image on the screen
 */
public class ImageRenderer implements Renderer {

    // The image to render
    Image scene;
    SpriteBatch batch = new SpriteBatch();

    @Override
    public void render(float deltaX, float deltaY) {
        batch.begin();
        scene.draw(batch, 1f);
        batch.end();
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        // The image is always sized with the shorter side as width and the longer as height.
        // Landscape is handled by rotation, not by resizing.
        float w = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        float h = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        scene.setWidth(w);
        scene.setHeight(h);
        if (Gdx.graphics.getHeight() > Gdx.graphics.getWidth()) {
            scene.setPosition(0, 0);
            scene.setRotation(0);
        } else {
            // landscape: rotate the portrait-sized image to cover the screen
            scene.setPosition(0, Gdx.graphics.getHeight());
            scene.setRotation(-90);
        }
    }

    @Override
    public void setTexture(Texture texture) {
        // Replaces the image, so resize must run again to restore size and rotation. scene is null
        // until this runs, and render and resize both use it.
        scene = new Image(texture);
    }


    /**
     * Other not implemented or not necessary abstracted methods
     */

    @Override
    public void setTransform(Matrix4 transform) {
    }

    @Override
    public void setOptions(String[] options) {
    }

    @Override
    public void onTouch(float x, float y) {

    }
}
