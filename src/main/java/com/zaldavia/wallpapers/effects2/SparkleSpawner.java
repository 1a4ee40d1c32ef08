/*
 * Creates a batch of tinted Image actors from a texture and adds them to a Group, varying their
 * scale in a repeating pattern of three. Each spawnSprites call replaces the sprites array but
 * only adds actors, so sprites from earlier calls stay in the group.
 */
package com.zaldavia.wallpapers.effects2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SparkleSpawner {
    public Image[] sprites;
    // region arrays allow for randomization (create a random sparkle from regions)
    private TextureRegion[] regions = null;
    private TextureRegion region = null;
    private Texture texture = null;

    /**
     * Because this field is static, constructing another spawner changes the group used by every
     * instance.
     */
    private static Group stage;

    public SparkleSpawner(Texture texture, Group stage) {
        this.texture = texture;
        SparkleSpawner.stage = stage;
    }

    public void spawnSprites(int numSprites, float startSize) {
        sprites = new Image[numSprites];
        // The image source is chosen in the order regions, region, then texture; with regions,
        // each sprite gets a randomly picked entry.
        if(regions != null)
            for(int i = 0; i < numSprites; i++)
                sprites[i] = new Image(regions[MathUtils.random(regions.length-1)]);
        else if(region != null)
            for(int i = 0; i < numSprites; i++)
                sprites[i] = new Image(region);
        else if(texture != null)
            for(int i = 0; i < numSprites; i++)
                sprites[i] = new Image(texture);

        float size = Gdx.graphics.getDensity() * startSize;
        for(int i = 0; i < sprites.length; i++) {
            float spriteSize;
            // Sizes cycle in threes. For example, density 2 and startSize 1.5 give a size of 3, so
            // sprite 0 scales to 2.4–2.7, sprite 1 to 3.3–3.6, and sprite 2 to exactly 3.
            switch(i%3) {
            case 0: spriteSize = MathUtils.random(0.8f, 0.9f) * size; break;
            case 1: spriteSize = MathUtils.random(1.1f, 1.2f) * size; break;
            default: spriteSize = size; break;
            }

            // tint the sprite
            sprites[i].setColor(240.0f / 255f, 222.0f / 255f, 91.0f / 255f, 1.0f);
            // Centering the origin makes the scale grow the sprite about its middle instead of its
            // lower-left corner.
            sprites[i].setOrigin(sprites[i].getWidth()/2, sprites[i].getHeight()/2);
            sprites[i].setScale(spriteSize);
            stage.addActor(sprites[i]);
        }
    }
}
