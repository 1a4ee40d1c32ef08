package com.zaldavia.wallpapers.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.f;
import com.badlogic.gdx.graphics.k;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.a_2;

/**
 * Spawns a pooled particle effect at each touch and draws the active ones every frame. No texture,
 * transform or options are used.
 */
public class ParticleWallpaper implements Renderer {

    f batch;
    a_2<ParticleEffectPool.PooledEffect> effects;
    ParticleEffectPool effectPool;

    public ParticleWallpaper() {
        ParticleEffect baseEffect = new ParticleEffect();
        baseEffect.a(Gdx.e.a("item/item.p"), Gdx.e.a("item"));
        batch = new f();
        // The pool starts with room for 5 effects and keeps at most 20 free ones for reuse.
        effectPool = new ParticleEffectPool(baseEffect, 5, 20);
        effects = new a_2<ParticleEffectPool.PooledEffect>();
    }

    @Override
    public void render(float deltaX, float deltaY) {
        // Nothing is drawn while effects.b is zero.
        if (effects.b != 0) {
            batch.d();
            for (ParticleEffectPool.PooledEffect effect : effects) {
                effect.a(batch, Gdx.b.e());
                if (effect.a()) {
                    effects.c(effect, true);
                    effect.d();
                }
            }
            batch.e();
        }
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        batch.g().a(0, 0, Gdx.b.a(), Gdx.b.b());
    }

    @Override
    public void setTexture(k texture) {

    }

    @Override
    public void setTransform(Matrix4 matrix) {

    }

    @Override
    public void setOptions(String[] options) {

    }

    @Override
    public void onTouch(float x, float y) {
        ParticleEffectPool.PooledEffect effect = effectPool.c();
        // The touch y is subtracted from Gdx.b.b(), so the vertical axis is flipped before the
        // effect is placed.
        effect.a(x, Gdx.b.b() - y);
        effects.a(effect);
    }
}
