/*
 * Animates an array of libGDX scene2d Images as a full-screen particle layer and keeps the
 * particles cycling across the screen. configure takes the sprite array from a SparkleSpawner,
 * maps an integer to a Direction and sets per-step velocity ranges scaled by screen density.
 * updateParticles then replaces each sprite's actions for the chosen effect type and scatters the
 * sprites over the given area. wrapParticles is called repeatedly afterwards and moves sprites
 * that have left the far edge back to the entry edge. All state is static, so configure must run
 * before updateParticles, and applyTouch reads the minSide value that setScreenSize stores.
 */
package com.zaldavia.wallpapers.effects2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public final class ParticleEffects
{
    /**
     * This is the pool's own sprites array, assigned by reference in configure, so updateParticles
     * and wrapParticles (which reads pool.sprites) act on the same Images when given the same
     * pool.
     */
    public static Image[] particles;
    /**
     * These are bounds for each particle's random displacement per 1/60 s moveBy step, set by
     * configure. Some pairs run from smaller to larger magnitude, e.g. Top sets Y from -3 to -6
     * times density. MathUtils.random interpolates from its first argument to its second, so each
     * draw still falls between the two.
     */
    public static float minVelocityX, maxVelocityX, minVelocityY, maxVelocityY;
    public static Direction direction;
    public static EffectType effectType;
    //screen parameters
    static boolean portrait;
    public static boolean landscape;
    public static int screenWidth, screenHeight, minSide, maxSide;
    public static boolean paused;
    /**
     * applyTouch writes these. pushX and pushY lie on the ray from the center through the touch,
     * pushScale times the touch distance beyond the touch point.
     */
    public static float pushScale, pushX, pushY;
    public static boolean enabled;
    public static boolean touched;
    /**
     * This is the throttle counter for wrapParticles. It starts at 1 and is reset to 1 each time a
     * wrap pass runs.
     */
    static int frameCounter = 1;


    public static enum Direction
    {
        Stop, Top, Bottom, Left, Right, LeftBottom, RightBottom, LeftTop, RightTop
    }

    public static enum EffectType
    {
        LIGHT, SNOW, RAIN, STAR
    }

    static
    {
        paused = false;
        enabled = true;
        touched = false;
    }

    /**
     * The index order differs from the enum declaration: 0 gives Bottom and 1 gives Top. Every
     * value outside 0 to 7, negatives included, gives Stop.
     */
    public static Direction toDirection (int i)
    {
        switch (i)
        {
            case 0:
                return Direction.Bottom;
            case 1:
                return Direction.Top;
            case 2:
                return Direction.Left;
            case 3:
                return Direction.Right;
            case 4:
                return Direction.LeftBottom;
            case 5:
                return Direction.RightBottom;
            case 6:
                return Direction.LeftTop;
            case 7:
                return Direction.RightTop;
            default:
                return Direction.Stop;
        }
    }

    /**
     * Rebuilds every particle's actions from scratch and scatters the particles over width by
     * height. velocityScale divides the per-step displacement. For example, density 2 with Bottom
     * and velocityScale 2 gives Y steps between 3 and 6 units per 1/60 s.
     */
    public static void updateParticles (float width, float height, float randomRotation, float randomSpread, float velocityScale)
    {
        float depth;
        switch (effectType)
        {
            case LIGHT:
                for (final Image p: particles)
                {
                    // depth is drawn per particle between 1 and 4 s. It is the duration of each
                    // half of both the scale cycle and the fade cycle, so a full pulse lasts 2 to
                    // 8 s and scale and alpha stay in step.
                    depth = MathUtils.random(1f, 4f);
                    // Forever actions never finish, so without clearing, each call would stack
                    // another full set of actions on the sprite.
                    p.clearActions();
                    // The rotation amount is drawn once per particle from -randomRotation to
                    // randomRotation and is repeated without end, so its sign fixes the spin
                    // direction.
                    p.addAction(Actions.forever(Actions.rotateBy(MathUtils.random(-randomRotation, randomRotation))));
                    // The same depth feeds both scale bounds and the following call. A
                    // randomSpread of 0.2 gives bounds of 0.8 and 1.2 times p.getScaleX() and p.getScaleY().
                    p.addAction(Actions.forever(Actions.sequence(
                            Actions.scaleTo(p.getScaleX() * (1 - randomSpread), p.getScaleY() * (1 - randomSpread), depth),
                            Actions.scaleTo(p.getScaleX() * (1 + randomSpread), p.getScaleY() * (1 + randomSpread), depth))));
                    // Alpha falls to 0 over depth seconds, rises back to 1 over the same time, and
                    // repeats.
                    p.addAction(Actions.forever(
                            Actions.sequence(Actions.fadeOut(depth), Actions.fadeIn(depth))));
                    // This sets the start point only; all movement afterwards is relative through
                    // moveBy.
                    p.setPosition(MathUtils.random(0f, width), MathUtils.random(0f, height));
                    // Each moveBy step lasts 1/60 s and repeats forever. For example, a drawn
                    // velocity of 4 with velocityScale 2 moves 2 units per step, about 120 units
                    // per second.
                    p.addAction(Actions.forever(Actions.moveBy(MathUtils.random(minVelocityX, maxVelocityX) * 1 / velocityScale, MathUtils.random(minVelocityY, maxVelocityY) * 1 / velocityScale, 1 / 60f)));
                }
                return;
            // SNOW builds the same rotation, scale pulse, fade pulse and drift as LIGHT.
            case SNOW:
                for (final Image p: particles)
                {
                    depth = MathUtils.random(1f, 4f);
                    p.clearActions();
                    p.addAction(Actions.forever(Actions.rotateBy(MathUtils.random(-randomRotation, randomRotation))));
                    // The bounds use p.getScaleX() as it stands at this call. After clearActions,
                    // a repeated call therefore starts from whatever scale the previous pulse had
                    // reached.
                    p.addAction(Actions.forever(Actions.sequence(
                            Actions.scaleTo(p.getScaleX() * (1 - randomSpread), p.getScaleY() * (1 - randomSpread), depth),
                            Actions.scaleTo(p.getScaleX() * (1 + randomSpread), p.getScaleY() * (1 + randomSpread), depth))));
                    p.addAction(Actions.forever(
                            Actions.sequence(Actions.fadeOut(depth), Actions.fadeIn(depth))));
                    p.setPosition(MathUtils.random(0f, width), MathUtils.random(0f, height));
                    p.addAction(Actions.forever(Actions.moveBy(MathUtils.random(minVelocityX, maxVelocityX) * 1 / velocityScale, MathUtils.random(minVelocityY, maxVelocityY) * 1 / velocityScale, 1 / 60f)));
                }
                return;
            // RAIN adds no rotation, scale or fade. Only the Y range is used, times ten, so a Y
            // range of 6 to 12 with velocityScale 2 gives 30 to 60 units per step.
            case RAIN:
                for (final Image p: particles)
                {
                    p.clearActions();
                    p.setPosition(MathUtils.random(0f, width), MathUtils.random(0f, height));
                    p.addAction(Actions.forever(Actions.moveBy(0f, MathUtils.random(minVelocityY, maxVelocityY) * 10 / velocityScale, 1 / 60f)));
                }
                return;
            // STAR pulses only scale and alpha. It adds no rotation or movement, so stars stay
            // where they are placed.
            case STAR:
                for (final Image p: particles)
                {
                    depth = MathUtils.random(1f, 4f);
                    p.clearActions();
                    p.addAction(Actions.forever(Actions.sequence(
                            Actions.scaleTo(p.getScaleX() * (1 - randomSpread), p.getScaleY() * (1 - randomSpread), depth),
                            Actions.scaleTo(p.getScaleX() * (1 + randomSpread), p.getScaleY() * (1 + randomSpread), depth))));
                    p.addAction(Actions.forever(
                            Actions.sequence(Actions.fadeOut(depth), Actions.fadeIn(depth))));
                    p.setPosition(MathUtils.random(0f, width), MathUtils.random(0f, height));
                }
                return;
            default:
                return;
        }
    }

    /**
     * landscape needs width strictly greater than height, so a square screen counts as portrait.
     */
    public static void setScreenSize (final int width, final int height)
    {
        screenWidth = width;
        screenHeight = height;
        maxSide = Math.max(screenWidth, screenHeight);
        minSide = Math.min(screenWidth, screenHeight);
        if (width > height)
        {
            landscape = true;
            portrait = false;
        }
        else
        {
            portrait = true;
            landscape = false;
        }
    }

    /**
     * direction is the raw index decoded by toDirection. Every velocity bound is multiplied by the
     * screen density, e.g. density 1.5 with Bottom gives X from -4.5 to 4.5 and Y from 4.5 to 9.
     */
    public static void configure (final SparkleSpawner pool, int direction, final EffectType effectType)
    {
        particles = pool.sprites;
        ParticleEffects.direction = toDirection(direction);
        ParticleEffects.effectType = effectType;
        float acceleration = Gdx.graphics.getDensity();
        switch (ParticleEffects.direction)
        {
            // Zero bounds make every moveBy step zero, so the particles stay in place.
            case Stop:
                minVelocityX = 0;
                maxVelocityX = 0;
                minVelocityY = 0;
                maxVelocityY = 0;
                break;

            // Stage y grows upward, so negative Y bounds make Top particles fall from the top
            // edge, with sideways jitter of up to 3 times density.
            case Top:
                minVelocityX = -3 * acceleration;
                maxVelocityX = 3 * acceleration;
                minVelocityY = -3 * acceleration;
                maxVelocityY = -6 * acceleration;
                break;

            case Bottom:
                minVelocityX = -3 * acceleration;
                maxVelocityX = 3 * acceleration;
                minVelocityY = 3 * acceleration;
                maxVelocityY = 6 * acceleration;
                break;

            // Positive X bounds carry Left particles rightward from the left edge.
            case Left:
                minVelocityX = 3 * acceleration;
                maxVelocityX = 6 * acceleration;
                minVelocityY = -3 * acceleration;
                maxVelocityY = 3 * acceleration;
                break;

            // Negative X bounds carry Right particles leftward from the right edge.
            case Right:
                minVelocityX = -3 * acceleration;
                maxVelocityX = -6 * acceleration;
                minVelocityY = -3 * acceleration;
                maxVelocityY = 3 * acceleration;
                break;

            // Each diagonal combines one horizontal and one vertical range, each between 3 and 6
            // times density in magnitude.
            case LeftBottom:
                minVelocityX = 3 * acceleration;
                maxVelocityX = 6 * acceleration;
                minVelocityY = 3 * acceleration;
                maxVelocityY = 6 * acceleration;
                break;

            case RightBottom:
                minVelocityX = -3 * acceleration;
                maxVelocityX = -6 * acceleration;
                minVelocityY = 3 * acceleration;
                maxVelocityY = 6 * acceleration;
                break;

            case LeftTop:
                minVelocityX = 3 * acceleration;
                maxVelocityX = 6 * acceleration;
                minVelocityY = -3 * acceleration;
                maxVelocityY = -6 * acceleration;
                break;
            case RightTop:
                minVelocityX = -3 * acceleration;
                maxVelocityX = -6 * acceleration;
                minVelocityY = -3 * acceleration;
                maxVelocityY = -6 * acceleration;
                break;

            default:
                minVelocityX = 0;
                maxVelocityX = 0;
                minVelocityY = 0;
                maxVelocityY = 0;
                break;
        }
    }

    /**
     * Does nothing unless isReverseSide is true. The direction index is decoded again here, and w
     * and h mark the visible area. Sprites are placed into a band just beyond the entry edge, so
     * they drift back into view.
     */
    public static void wrapParticles (final boolean isReverseSide, final SparkleSpawner pool, float w, float h, float randomSpread, int direction)
    {
        if (isReverseSide)
        {
            // rain wraps on every call, other effects only every 40th call
            if (frameCounter < 40 && ParticleEffects.effectType != EffectType.RAIN)
            {
                // Starting from 1, calls that see 1 to 39 only increment the counter. The call
                // that sees 40 runs a pass and resets it, so one pass runs in every 40 calls. RAIN
                // always takes the reset branch.
                frameCounter++;
            }
            else
            {
                frameCounter = 1;
                switch (toDirection(direction))
                {
                    case Top:
                        for (final Image sprite : pool.sprites)
                        {
                            // Top particles fall, so they leave below y 0. They re-enter at a
                            // random x across the width, with y in the band from h to 1.1h above
                            // the screen.
                            if (sprite.getY() < 0)
                            {
                                sprite.setPosition(MathUtils.random(0, w), MathUtils.random(h, h * 1.1f));
                            }
                        }
                        break;
                    case Bottom:
                        for (final Image sprite : pool.sprites)
                        {
                            // Bottom particles rise past h and re-enter in the band from -0.1h to
                            // 0 below the screen.
                            if (sprite.getY() > h)
                            {
                                sprite.setPosition(MathUtils.random(0, w), MathUtils.random(-h * 0.1f, 0));
                            }
                        }
                        break;
                    case Left:
                        for (final Image sprite : pool.sprites)
                        {
                            // Left particles leave past w and re-enter from -0.1w to 0.
                            if (sprite.getX() > w)
                            {
                                sprite.setPosition(MathUtils.random(-w * 0.1f, 0), MathUtils.random(0, h));
                            }
                        }
                        break;
                    case Right:
                        for (final Image sprite : pool.sprites)
                        {
                            // Right particles leave past x 0 and re-enter from w to 1.1w.
                            if (sprite.getX() < 0)
                            {
                                sprite.setPosition(MathUtils.random(w, w * 1.1f), MathUtils.random(0, h));
                            }
                        }
                        break;
                    case LeftBottom:
                        for (int i = 0; i < pool.sprites.length; i++)
                        {
                            // The diagonal cases test a single coordinate, here X past w. Index
                            // parity splits re-entry so that both entry edges refill: even sprites
                            // go to the left band and odd sprites go below the bottom. Band depth
                            // scales with randomSpread, e.g. w 1000 with spread 0.5 gives -50 to
                            // 0.
                            if (pool.sprites[i].getX() > w)
                            {
                                if (i % 2 == 0)
                                    pool.sprites[i].setPosition(MathUtils.random(-w * randomSpread * 0.1f, 0f), MathUtils.random(0, h));
                                else
                                    pool.sprites[i].setPosition(MathUtils.random(0, w), MathUtils.random(-h * randomSpread * 0.1f, 0f));
                            }
                        }
                        break;
                    case RightBottom:
                        for (int i = 0; i < pool.sprites.length; i++)
                        {
                            // RightBottom tests X below 0. Even sprites go to the fixed 10% band
                            // past the right edge, and odd sprites go below the bottom in a band
                            // scaled by randomSpread.
                            if (pool.sprites[i].getX() < 0)
                            {
                                if (i % 2 == 0)
                                    pool.sprites[i].setPosition(MathUtils.random(w, w * 1.1f), MathUtils.random(0, h));
                                else
                                    pool.sprites[i].setPosition(MathUtils.random(0, w), MathUtils.random(-h * randomSpread * 0.1f, 0f));
                            }
                        }
                        break;
                    case LeftTop:
                        for (int i = 0; i < pool.sprites.length; i++)
                        {
                            // LeftTop tests Y below 0. Even sprites go to the left band scaled by
                            // randomSpread, and odd sprites go above the top edge between h and
                            // 1.1h.
                            if (pool.sprites[i].getY() < 0)
                            {
                                if (i % 2 == 0)
                                    pool.sprites[i].setPosition(MathUtils.random(-w * randomSpread * 0.1f, 0f), MathUtils.random(0, h));
                                else
                                    pool.sprites[i].setPosition(MathUtils.random(0, w), MathUtils.random(h, h * 1.1f));
                            }
                        }
                        break;
                    case RightTop:
                        for (int i = 0; i < pool.sprites.length; i++)
                        {
                            // RightTop tests Y below 0. Even sprites go past the right edge and
                            // odd sprites go above the top edge, each in a 10% band.
                            if (pool.sprites[i].getY() < 0)
                            {
                                if (i % 2 == 0)
                                    pool.sprites[i].setPosition(MathUtils.random(w, w * 1.1f), MathUtils.random(0, h));
                                else
                                    pool.sprites[i].setPosition(MathUtils.random(0, w), MathUtils.random(h, h * 1.1f));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * touchableRadius is a fraction of minSide. For example, minSide 1080 with radius 0.25 makes a
     * circle of 270 units around the center.
     */
    public static void applyTouch (float touchableRadius, float centerX, float centerY, float touchX, float touchY)
    {
        // Comparing squared distances decides whether the touch is inside the circle without a
        // square root.
        if ((touchX - centerX) * (touchX - centerX) + (touchY - centerY) * (touchY - centerY) <= touchableRadius * touchableRadius * minSide * minSide)
        {
            touched = true;
            // pushScale is a radius drawn from 0.8 to 1.2 times the circle radius, divided by the
            // touch distance. Worked example: radius 270, touch 135 away, draw 270 gives pushScale
            // 2, so the push point lies 405 from the center, 270 beyond the touch.
            pushScale = MathUtils.random(minSide * touchableRadius * 0.8f, minSide * touchableRadius * 1.2f)
                    / (float) Math.sqrt((touchX - centerX) * (touchX - centerX) + (touchY - centerY) * (touchY - centerY));
            pushX = (touchX - centerX) * (1 + pushScale) + centerX;
            pushY = (touchY - centerY) * (1 + pushScale) + centerY;
            return;
        }
        // Touches outside the circle only clear the flag, and the push fields keep their previous
        // values.
        touched = false;
    }

}
