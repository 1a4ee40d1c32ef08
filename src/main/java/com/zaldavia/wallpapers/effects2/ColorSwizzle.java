/*
 * Builds 4x4 color matrices that reorder or invert the RGB channels. createMatrix either returns a
 * new fixed permutation matrix, optionally inverted, or hands off to createRotation, which blends
 * through three channel shifts over time. The rotation keeps its phase counters and its single
 * Matrix4 in static fields shared by every caller, so each call advances the fade and the next
 * call overwrites the returned object. Called once per frame, each of the three stages lasts about
 * 6.3 seconds of frame time.
 */
package com.zaldavia.wallpapers.effects2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public final class ColorSwizzle {
    private static Matrix4 matrix = new Matrix4();
    /**
     * These are the fade progress of the three rotation stages; each runs from 0 to just over 1.
     */
    private static float phaseX = 0.0f;
    private static float phaseY = 0.0f;
    private static float phaseZ = 0.0f;

    /**
     * Creates a color-mixing matrix that can accommodate all 
     * possible permutations and rotations of the RGB color channels. 
     * 
     * @param mode the value to determine the arrangement of color permutations
     * {0 = R/G/B (normal), 1 = R/B/G, 2 = G/R/B, 3 = G/B/R, 4 = B/R/G, 5 = B/G/R,
     * ANY OTHER VALUE GETS DEFAULT VALUE 0}
     * 
     * @param negative value to determine whether color shall be inverted
     * 
     * @param rotation value to determine whether color shall fade to different permutations
     * 
     * @return Matrix4 
     */
    public static Matrix4 createMatrix(int mode, boolean negative, boolean rotation) {
        Matrix4 returnMatrix = null;

        if(!rotation) {
            switch(mode) {
            case 0: returnMatrix = createPermutation(Channel.Red, Channel.Green, Channel.Blue, 1, negative); break;
            case 1: returnMatrix = createPermutation(Channel.Red, Channel.Blue, Channel.Green, 1, negative); break;
            case 2: returnMatrix = createPermutation(Channel.Green, Channel.Red, Channel.Blue, 1, negative); break;
            case 3: returnMatrix = createPermutation(Channel.Green, Channel.Blue, Channel.Red, 1, negative); break;
            case 4: returnMatrix = createPermutation(Channel.Blue, Channel.Red, Channel.Green, 1, negative); break;
            case 5: returnMatrix = createPermutation(Channel.Blue, Channel.Green, Channel.Red, 1, negative); break;

            // same as default value 0
            default: returnMatrix = createPermutation(Channel.Red, Channel.Green, Channel.Blue, 1, negative); break;
            }
        }

        else { // rotation
            // mode is ignored here; only negative changes the rotation.
            returnMatrix = createRotation(negative);
        }

        return returnMatrix;
    }

    /**
     * Returns a new permutation matrix.
     */
    private static Matrix4 createPermutation(Channel c1, Channel c2, Channel c3, float a, boolean negative) {
        Vector3 o1 = new Vector3();
        Vector3 o2 = new Vector3();
        Vector3 o3 = new Vector3();

        // Each o vector is the unit vector of its channel; for example, Blue gives (0,0,1).
        o1.x = c1.getRed();
        o1.y = c1.getGreen();
        o1.z = c1.getBlue();

        o2.x = c2.getRed();
        o2.y = c2.getGreen();
        o2.z = c2.getBlue();

        o3.x = c3.getRed();
        o3.y = c3.getGreen();
        o3.z = c3.getBlue();

        float d1 = 0.0f;
        float d2 = 0.0f;
        float d3 = 0.0f;

        // Inverting turns every unit entry into -1 and sets the three offsets to 1, so a weight of
        // -1 plus an offset of 1 turns a channel value c into 1 - c; for example, 0.3 becomes 0.7.
        if(negative) {
            o1.x *= -1f;
            o1.y *= -1f;
            o1.z *= -1f;

            o2.x *= -1f;
            o2.y *= -1f;
            o2.z *= -1f;

            o3.x *= -1f;
            o3.y *= -1f;
            o3.z *= -1f;

            d1 = 1.0f;
            d2 = 1.0f;
            d3 = 1.0f;
        }

        // The array goes to Matrix4 in the order written: each group of four holds the x, y or z
        // parts of o1, o2 and o3, followed by an offset. For mode 1 (R/B/G) the groups read 1,0,0
        // / 0,0,1 / 0,1,0, which exchanges green and blue.
        float[] values = {
                o1.x, o2.x, o3.x, d3,
                o1.y, o2.y, o3.y, d2,
                o1.z, o2.z, o3.z, d1,
                0,    0,    0,    a
        };

        return new Matrix4(values);
    }

    /**
     * Returns a new rotation matrix (a fade between the permutations).
     */
    private static Matrix4 createRotation(boolean negative) {
        float[] values1 = null;
        float[] values2 = null;
        float[] values3 = null;

        if(negative) {
            // These are the same blends as the positive branch with negated weights and an offset
            // of 1 in each group, so the fade runs through inverted colors.
            values1 = new float[] {phaseX-1f, 0, -phaseX, 1,
                                          -phaseX, phaseX-1f, 0, 1,
                                          0,       -phaseX, phaseX-1f, 1,
                                          0, 0, 0, 1};

            values2 = new float[] {0, -phaseY, phaseY-1f, 1,
                                          phaseY-1f, 0, -phaseY, 1,
                                          -phaseY, phaseY-1f, 0, 1,
                                          0, 0, 0, 1};

            values3 = new float[] {-phaseZ, phaseZ-1f, 0, 1,
                                          0, -phaseZ, phaseZ-1f, 1,
                                          phaseZ-1f, 0, -phaseZ, 1,
                                          0, 0, 0, 1};



            // Only one stage runs per call, in X, Y, Z order. A phase is used while it is at most
            // 1, so the last step of a stage can push it slightly past 1 before the next stage
            // takes over.
            if(phaseX <= 1.0f) {
                matrix.set(values1);
                // Dividing the frame delta by 6.3 makes the phase reach 1 after about 6.3 seconds
                // of summed frame time; at 60 fps each step is about 0.0027.
                phaseX += Gdx.graphics.getDeltaTime()/6.3f;
            } else if(phaseY <= 1.0f) {
                matrix.set(values2);
                phaseY += Gdx.graphics.getDeltaTime()/6.3f;
            } else if(phaseZ <= 1.0f) {
                matrix.set(values3);
                phaseZ += Gdx.graphics.getDeltaTime()/6.3f;
            } else {
                // On this reset call matrix.set is not called, so the matrix keeps what the previous
                // call left.
                phaseX = 0.0f;
                phaseY = 0.0f;
                phaseZ = 0.0f;
            }

        } else { // positive
            // At phase 0, values1 is the identity, and each stage ends on the matrix the next
            // stage starts with. values1 at 1 equals values2 at 0, values2 at 1 equals values3 at
            // 0, and values3 at 1 is the identity again, so the cycle never jumps. The weights in
            // each group sum to 1.
            values1 = new float[] {1f-phaseX, 0, phaseX, 0,
                                          phaseX, 1f-phaseX, 0, 0,
                                        0,         phaseX, 1f-phaseX, 0,
                                        0, 0, 0, 1};

            values2 = new float[] {0, phaseY, 1f-phaseY, 0,
                                          1f-phaseY, 0, phaseY, 0,
                                          phaseY, 1f-phaseY, 0, 0,
                                          0, 0, 0, 1};

            values3 = new float[] {phaseZ, 1f-phaseZ, 0, 0,
                                          0, phaseZ, 1f-phaseZ, 0,
                                          1f-phaseZ, 0, phaseZ, 0,
                                          0, 0, 0, 1};



            if(phaseX <= 1.0f) {
                matrix.set(values1);
                phaseX += Gdx.graphics.getDeltaTime()/6.3f;
            } else if(phaseY <= 1.0f) {
                matrix.set(values2);
                phaseY += Gdx.graphics.getDeltaTime()/6.3f;
            } else if(phaseZ <= 1.0f) {
                matrix.set(values3);
                phaseZ += Gdx.graphics.getDeltaTime()/6.3f;
            } else {
                phaseX = 0.0f;
                phaseY = 0.0f;
                phaseZ = 0.0f;
            }
        }

        // The shared static matrix is returned, not a copy.
        return matrix;
    }

    /**
     * Each constant holds the unit RGB vector of one channel, which createPermutation reads.
     */
    private enum Channel {
        Red     (1,0,0),
        Green   (0,1,0),
        Blue    (0,0,1);

        private float r, g, b;

        private Channel (float r, float g, float b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        private float getRed () {
            return r;
        }

        private float getGreen () {
            return g;
        }

        private float getBlue () {
            return b;
        }
    }
}
