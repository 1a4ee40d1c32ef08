// Device stand-in for libGDX's headless backend (a screen and its GL20), not a real device or GL
// driver: it draws nothing. It gives a screen size, a density and a fixed frame time; its GL
// reports every shader as compiled, every program as linked and every frame buffer as complete,
// hands out ids from the glGen and glCreate calls and answers zero or empty to everything else.
package com.zaldavia.wallpapers.headless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class DeviceScreen extends MockGraphics {
    private final int width, height;
    private final float density, frameTime;
    private final GL20 gl;
    private int ids;

    public DeviceScreen(int width, int height, float density, float frameTime) {
        this.width = width;
        this.height = height;
        this.density = density;
        this.frameTime = frameTime;
        gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> answer(method, args));
    }

    /** Puts this screen and its GL in Gdx. */
    public void install() {
        Gdx.graphics = this;
        Gdx.gl = Gdx.gl20 = gl;
    }

    private Object answer(Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        // Other queries leave the buffer as it was, where a real driver fills it.
        if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                && ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
            ((IntBuffer) args[2]).put(0, 1);
        }
        if (name.equals("glCheckFramebufferStatus")) {
            return GL20.GL_FRAMEBUFFER_COMPLETE;
        }
        if (type == int.class) {
            // One counter serves every object kind; the glGen forms that take an IntBuffer return
            // void, so unlike real GL they write no names.
            return name.startsWith("glGen") || name.startsWith("glCreate") ? ++ids : 0;
        }
        if (type == boolean.class) {
            return false;
        }
        return type == String.class ? "" : null;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getBackBufferWidth() {
        return width;
    }

    @Override
    public int getBackBufferHeight() {
        return height;
    }

    @Override
    public float getDensity() {
        return density;
    }

    @Override
    public float getDeltaTime() {
        return frameTime;
    }
}
