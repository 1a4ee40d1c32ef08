/*
 * Shows one picture in an ImageView that fills the frame. loadImage asks Fresco's pipeline for the
 * decoded image at url. The subscriber runs on the UI thread, copies the delivered bitmap into
 * currentBitmap and displays it. On failure it fetches mirrorUrl and passes null as the next
 * mirror, so there are at most two attempts. isImageLoaded and getCurrentBitmap read the stored
 * copy, which stays null until a load succeeds.
 */
package com.zaldavia.wallpapers.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * One pager page: loads a picture through Fresco's image pipeline, trying the mirror URL when the
 * first one fails, and shows it. It keeps its own copy of the decoded bitmap.
 */
public class PhotoPageView extends FrameLayout {

    private final ImageView imageView;
    private Bitmap currentBitmap;

    public PhotoPageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void loadImage(String url, String mirrorUrl) {
        fetch(url, mirrorUrl);
    }

    /**
     * A null mirrorUrl means there is nothing left to try after a failure.
     */
    private void fetch(String url, final String mirrorUrl) {
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline's bitmap is only valid during this call, so a copy is kept.
                if (bitmap != null) {
                    // The copy keeps the source's pixel config and is immutable (false).
                    currentBitmap = bitmap.copy(bitmap.getConfig(), false);
                    imageView.setImageBitmap(currentBitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (mirrorUrl != null) {
                    fetch(mirrorUrl, null);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public boolean isImageLoaded() {
        return currentBitmap != null;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }
}
