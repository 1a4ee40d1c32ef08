/*
 * Renderer that spawns a pooled particle effect at each touch and draws every live effect each
 * frame until it completes, then returns it to the pool. The effect template is loaded once from
 * item/item.p, with its images looked up in the item folder. The pool starts with room for 5
 * effects and keeps at most 20 free ones. The texture, transform and option setters have empty
 * bodies.
 */
package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

public class ParticleWallpaper implements Renderer {

    SpriteBatch batch;
    Array<ParticleEffectPool.PooledEffect> effects;
    ParticleEffectPool effectPool;

    public ParticleWallpaper() {
        ParticleEffect baseEffect = new ParticleEffect();
        baseEffect.load(Gdx.files.internal("item/item.p"), Gdx.files.internal("item"));
        batch = new SpriteBatch();
        effectPool = new ParticleEffectPool(baseEffect, 5, 20);
        effects = new Array<ParticleEffectPool.PooledEffect>();
    }

    @Override
    public void render(float deltaX, float deltaY) {
        // Nothing is drawn while effects.size is zero.
        if (effects.size != 0) {
            batch.begin();
            // Indexed, so removing a completed effect does not skip the one after it.
            for (int i = 0; i < effects.size; i++) {
                ParticleEffectPool.PooledEffect effect = effects.get(i);
                // Effects advance by the Gdx frame delta, independent of render's deltaX and
                // deltaY.
                effect.draw(batch, Gdx.graphics.getDeltaTime());
                if (effect.isComplete()) {
                    effects.removeIndex(i--);
                    // Hands the finished effect back to effectPool so a later touch can reuse it.
                    effect.free();
                }
            }
            batch.end();
        }
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        // Sets a pixel projection with the origin at bottom-left, sized from Gdx.graphics rather
        // than from the width, height and transform arguments.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void setTexture(Texture texture) {

    }

    @Override
    public void setTransform(Matrix4 matrix) {

    }

    @Override
    public void setOptions(String[] options) {

    }

    @Override
    public void onTouch(float x, float y) {
        ParticleEffectPool.PooledEffect effect = effectPool.obtain();
        // The touch y is subtracted from Gdx.graphics.getHeight(), so the vertical axis is flipped before the
        // effect is placed.
        effect.setPosition(x, Gdx.graphics.getHeight() - y);
        effects.add(effect);
    }
}
