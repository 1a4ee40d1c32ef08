/*
 * Shows one category's wallpapers as a grid of clickable images and opens the detail screen on a
 * tap. reloadData pulls the category's items from ImageRepository and stores them in both the
 * adapter and a shared ImageParcel. The items stay null until that first call, so the grid shows
 * nothing before it. Each bound cell loads a mid-size image through Fresco and falls back to a
 * thumbnail of the backup URL. A click may first show an interstitial, then sends the parcel, with
 * the clicked position set, to GalleryPhotoDetail. shuffleAndRefresh reorders the list in place.
 */
package com.zaldavia.wallpapers.gallery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zaldavia.wallpapers.MainActivity;
import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.WallpaperUtils;
import com.zaldavia.wallpapers.datamode.ImageCategory;
import com.zaldavia.wallpapers.datamode.ImageItem;
import com.zaldavia.wallpapers.datamode.ImageParcel;
import com.zaldavia.wallpapers.datamode.ImageRepository;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryAdapter extends RecyclerView.Adapter {

    private int category;
    private ArrayList<ImageItem> items;
    private Context context;
    /**
     * A single parcel is reused for every click: it carries the category index, its label and the
     * items, and openDetail overwrites its position each time.
     */
    private ImageParcel parcel;

    GalleryAdapter(Context context, int category) {
        this.context = context;
        this.category = category;
        this.parcel = new ImageParcel(category, ImageCategory.fromIndex(category).getLabel());
        // Ids come from getItemId, which uses each item's hashCode, so two items with equal hashes
        // share an id.
        setHasStableIds(true);
    }

    // open photo detail
    private void openDetail(int photoPosition) {
        Intent intent = new Intent(context, GalleryPhotoDetail.class);
        // The position must be written before putExtra so the detail screen opens on the tapped
        // image.
        parcel.setPosition(photoPosition);
        intent.putExtra("values", parcel);
        context.startActivity(intent);
    }

    private ArrayList<ImageItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // An item keeps its id wherever the shuffle moves it, because the id comes from the item
        // itself and not from its index.
        return items == null ? 0 : items.get(position).hashCode();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.draweeview);
        }

    }

    public ImageViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.gallery_recyclerview_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(ImageViewHolder viewHolder, final int position) {
        String url = WallpaperUtils.getMiddleUrl(getItems().get(position).getUrl());
        String mirror = WallpaperUtils.getThumbnailUrl(getItems().get(position).getBackupUrl());
        ImageRequest[] requests = new ImageRequest[]{
                ImageRequest.fromUri(url),
                ImageRequest.fromUri(mirror),
        };
        // Fresco tries the requests in order and shows the first one it can get, so the backup
        // thumbnail covers a failed mid-size load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requests)
                .setOldController(viewHolder.image.getController())
                .build();
        viewHolder.image.setController(controller);
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showInterstitialIfDue(context);
                // The position is captured at bind time; notifyDataSetChanged after a shuffle
                // rebinds every cell, so the listener follows the new order.
                openDetail(position);
            }
        });
    }

    // reset items, data changed
    public void reloadData() {
        // GalleryGridFragment calls this once its fetch completes, after the repository has been
        // split by category.
        items = ImageRepository.getOrCreate(context).getItemsByCategory(category);
        parcel.setItems(items);
    }

    // shuffle & notify
    public void shuffleAndRefresh() {
        if (items != null) {
            // Shuffles the same list object the adapter reads, then rebinds every cell; with a
            // null list nothing happens.
            Collections.shuffle(items);
            notifyDataSetChanged();
        }
    }
}
