/*
 * Binds a list of image items into a RecyclerView grid, one cell per item. Each cell inflates the
 * gallery item layout and loads a preview with Fresco: it tries a middle-size version of the
 * item's URL first and a thumbnail of its backup URL second. Taps are reported by position to a
 * registered listener. The owner passes the list in through setItems and must call
 * notifyDataSetChanged itself, because setItems only stores the reference.
 */
package com.zaldavia.wallpapers.favorite;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.WallpaperUtils;
import com.zaldavia.wallpapers.datamode.ImageItem;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference, not copied; a null list counts as empty in getItemCount.
     */
    private ArrayList<ImageItem> items;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener{
        void onItemClick(int position);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView draweeView ;

        ImageViewHolder(View itemView) {
            super(itemView);
            draweeView = itemView.findViewById(R.id.draweeview);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only source of holders and returns an
        // ImageViewHolder for every view type.
        bindImage((ImageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_recyclerview_item, parent, false);
        return new ImageViewHolder(imageView);
    }


    public void bindImage(ImageViewHolder holder, final int position) {
        String primaryUri = WallpaperUtils.getMiddleUrl(items.get(position).getUrl());
        String secondaryUri = WallpaperUtils.getThumbnailUrl(items.get(position).getBackupUrl());
        // The two requests are tried in order and the first one that yields an image is shown, so
        // a missing middle-size image falls back to the backup thumbnail.
        ImageRequest[] requests = new ImageRequest[]{
                ImageRequest.fromUri(primaryUri),
                ImageRequest.fromUri(secondaryUri)};

        // Passing the old controller lets Fresco reuse it when a recycled cell is rebound, instead
        // of building a fresh one each time.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requests)
                .setOldController(holder.draweeView.getController())
                .build();
        holder.draweeView.setController(controller);
        // The position is captured at bind time. setItemClickListener must have been called before
        // the first tap, because onClick calls the listener without a null check.
        holder.draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });
    }


    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setItems(ArrayList<ImageItem> items){
        this.items = items;
    }
}
