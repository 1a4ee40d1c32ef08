package com.zaldavia.wallpapers.effects2;

import com.badlogic.gdx.f_2;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.graphics.k;

public class SparkleSpawner {
    public com.badlogic.gdx.f.a.b.a_2[] sprites;
    // region arrays allow for randomization (create a random sparkle from regions)
    private g[] regions = null;
    private g region = null;
    private k texture = null;

    /**
     * Static, so constructing another spawner replaces the stage for every instance.
     */
    private static com.badlogic.gdx.f.a.e stage;

    public SparkleSpawner(k texture, com.badlogic.gdx.f.a.e stage) {
        this.texture = texture;
        SparkleSpawner.stage = stage;
    }

    public void spawnSprites(int numSprites, float startSize) {
        // Each call replaces the previous array. Sprites already added to the stage stay there.
        sprites = new com.badlogic.gdx.f.a.b.a_2[numSprites];
        // Source priority is regions, then region, then texture.
        if(regions != null)
            for(int i = 0; i < numSprites; i++)
                sprites[i] = new com.badlogic.gdx.f.a.b.a_2(regions[com.badlogic.gdx.math.c.a(regions.length-1)]);
        else if(region != null)
            for(int i = 0; i < numSprites; i++)
                sprites[i] = new com.badlogic.gdx.f.a.b.a_2(region);
        else if(texture != null)
            for(int i = 0; i < numSprites; i++)
                sprites[i] = new com.badlogic.gdx.f.a.b.a_2(texture);

        float size = f_2.b.f() * startSize;
        for(int i = 0; i < sprites.length; i++) {
            float spriteSize;
            // Sizes cycle by index mod 3. Indices 2, 5, 8 and so on keep the base size.
            switch(i%3) {
            case 0: spriteSize = com.badlogic.gdx.math.c.a(0.8f, 0.9f) * size; break;
            case 1: spriteSize = com.badlogic.gdx.math.c.a(1.1f, 1.2f) * size; break;
            default: spriteSize = size; break;
            }

            // tint the sprite
            sprites[i].a(240.0f, 222.0f, 91.0f, 1.0f);
            sprites[i].d(sprites[i].j()/2, sprites[i].k()/2);
            sprites[i].d(spriteSize);
            stage.b(sprites[i]);
        }
    }
}
