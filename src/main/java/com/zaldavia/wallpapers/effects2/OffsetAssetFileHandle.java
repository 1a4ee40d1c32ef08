package com.zaldavia.wallpapers.effects2;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves an Android asset whose data starts offset bytes into the file.
 */
public final class OffsetAssetFileHandle extends com.badlogic.gdx.files.FileHandle {
    private String fileName;
    private Context context;
    private int offset;

    public OffsetAssetFileHandle (String fileName, Context context, int offset) {
        super(fileName);
        this.fileName = fileName;
        this.context = context;
        this.offset = offset;
    }

    // Opens the asset and skips the first offset bytes
    @Override public InputStream read() {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            is.skip(offset);
        } catch (IOException ioe) {}
        return is;
    }
}
