/*
 * Shows a list of image paths as square ImageView cells in a RecyclerView, one cell per path. The
 * column count is fixed in the constructor, and each cell's height is the parent's measured width
 * divided by it. Tapping a cell starts an activity inside this app, passing the tapped position
 * and the whole path list.
 */
package com.obterel.yuerbao.tool.exp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 经验详情的多图九宫格。style 1 为两列，其余为三列；点击打开大图浏览。
 */
public class ExpImageAdapter extends RecyclerView.Adapter<ExpImageAdapter.ImageHolder> {

    private Context context;
    private List<String> images;
    private int columns;

    public ExpImageAdapter(Context context, List<String> images, int style) {
        this.context = context;
        this.images = images;
        // For example, style 1 gives 2 columns, while style 0 or 2 gives 3.
        this.columns = style == 1 ? 2 : 3;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Square cells: the width the grid gives one column is also the height.
        int size = parent.getMeasuredWidth() / columns;
        // If the parent is not yet measured, its width is 0, so size is 0 and the height falls
        // back to WRAP_CONTENT. A 900px parent with 3 columns gives 300px cells.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        ImageView imageView = (ImageView) holder.itemView;
        ImageLoader.with(context).load(images.get(position)).centerCrop().imagePlaceholder().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.valsaro.android.action.display");
                // Limits intent resolution to activities in this app's own package.
                intent.setPackage(context.getPackageName());
                intent.putExtra("com.valsaro.android.InputIndex", position);
                // Copied into an ArrayList because putStringArrayListExtra requires that type.
                intent.putStringArrayListExtra("com.valsaro.android.InputPaths", new ArrayList<>(images));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return images == null ? 0 : images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageHolder(View itemView) {
            super(itemView);
        }
    }
}
