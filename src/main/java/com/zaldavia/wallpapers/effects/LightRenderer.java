/*
 * Draws textured sprites, spawned by SparkleSpawner into a scene2d Group, that ParticleEffects
 * moves each frame and pushes away from touches. setTexture and setOptions must come before
 * resize, because resize spawns the sprites from texture, lightCount, spread and effectType;
 * render and onTouch use lightScene, which exists only after resize. The group is drawn shifted by
 * the centring offsets minus the scroll deltas.
 */
package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zaldavia.wallpapers.effects2.ParticleEffects;
import com.zaldavia.wallpapers.effects2.SparkleSpawner;

public class LightRenderer implements Renderer {
    SparkleSpawner lightScene;
    Texture texture;
    int effectType;
    int lightCount = 50;
    /**
     * These defaults hold until setOptions replaces effectType, lightCount, spread and
     * lightRadius.
     */
    float width, height, lightRadius = 5, intensity = 1, spread = 1, offsetX = 0, offsetY = 0;

    SpriteBatch batch = new SpriteBatch();
    Group stage = new Group();

    @Override
    public void render(float deltaX, float deltaY) {
        stage.setPosition(offsetX - deltaX, offsetY - deltaY);
        // act advances the moveTo actions that onTouch adds to the sprites.
        stage.act(Gdx.graphics.getDeltaTime());
        ParticleEffects.wrapParticles(true, lightScene, width, height, intensity, effectType);
        batch.begin();
        stage.draw(batch, 1f);
        batch.end();
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        this.width = width;
        this.height = height;
        lightScene = new SparkleSpawner(texture, stage);
        lightScene.spawnSprites(lightCount, spread);
        ParticleEffects.configure(lightScene, effectType, ParticleEffects.EffectType.LIGHT);
        ParticleEffects.updateParticles(this.width, this.height, 3f, 0.3f, lightRadius);
        ParticleEffects.setScreenSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Half the difference between screen and given size; getWidth() 1080 and width 1000 give 40.
        offsetX = (Gdx.graphics.getWidth() - this.width) / 2f;
        offsetY = (Gdx.graphics.getHeight() - this.height) / 2f;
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
        // options needs at least four numeric entries in this order; fewer throw
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        this.effectType = Integer.parseInt(options[0]);
        this.lightCount = Integer.parseInt(options[1]);
        this.spread = Float.parseFloat(options[2]);
        this.lightRadius = Float.parseFloat(options[3]);
    }

    @Override
    public void onTouch(float x, float y) {
        for (Image sprite : lightScene.sprites) {
            // Touch y is flipped from top-down screen coordinates, and both axes are made relative
            // to the group so they compare with each sprite's centre.
            ParticleEffects.applyTouch(0.2f,
                    x -stage.getX(), Gdx.graphics.getHeight() -y - stage.getY(),
                    sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + sprite.getHeight() / 2f);
            // touched, pushX and pushY are read straight after each applyTouch call, so they hold
            // this sprite's result.
            if (ParticleEffects.touched) {
                // Duration is lightRadius × 4 × getDeltaTime(); with the default radius 5 that is 20 × getDeltaTime().
                sprite.addAction(Actions.moveTo(ParticleEffects.pushX - sprite.getWidth() / 2f, ParticleEffects.pushY - sprite.getHeight() / 2f, (lightRadius * 4) * Gdx.graphics.getDeltaTime()));
            }
        }
    }
}
