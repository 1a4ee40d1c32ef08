package com.zaldavia.wallpapers.effects2;

import android.content.Context;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves an Android asset whose data starts offset bytes into the file.
 */
public final class OffsetAssetFileHandle extends FileHandle {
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
            // skip may stop short of the offset, so it is repeated until the offset is reached.
            for (long left = offset; left > 0; ) {
                long skipped = is.skip(left);
                if (skipped <= 0) {
                    throw new IOException("Cannot skip to offset in " + fileName);
                }
                left -= skipped;
            }
        } catch (IOException ioe) {
            throw new GdxRuntimeException("Error reading file: " + fileName, ioe);
        }
        return is;
    }
}
