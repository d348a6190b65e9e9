/*
 * Shows media grouped into sections through SectionedRecyclerViewAdapter. The library asks
 * getSectionCount and getItemCount(section) for the layout, then binds a header per section and a
 * thumbnail per item. Thumbnails load through Glide. Tapping one starts ShowImageActivity with the
 * item's absolutePosition stored under AppConstants.positionKey.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.quickpicgallery.ActiivitiesClass.ShowImageActivity;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.R;
import com.garrebex.quickpicgallery.viewInternal.SquareImageView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Rows come from AppConstants.favoriteSelection, indexed by absolutePosition. Headers come from
 * AppConstants.moments, indexed by section. Both lists must agree in order and size.
 */
public class MomentAdapter extends SectionedRecyclerViewAdapter<MomentAdapter.MomentViewHolder> {
    /**
     * Used for Glide loads and for startActivity. Starting an activity this way without
     * FLAG_ACTIVITY_NEW_TASK requires an Activity context.
     */
    private Context context;
    /**
     * One holder type serves both headers and items. Only the views of the inflated layout are
     * used: header for header rows, image and videoIcon for item rows.
     */
    public class MomentViewHolder extends SectionedViewHolder {
        SquareImageView image;
        ImageView videoIcon;
        TextView header;

        public MomentViewHolder(View itemView) {
            super(itemView);
            header = (TextView)itemView.findViewById(R.id.txtHeader);
            image = (SquareImageView) itemView.findViewById(R.id.imageView);
            videoIcon = (ImageView)itemView.findViewById(R.id.imgVideo);
        }
    }

    public MomentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount(int section) {
        // Returns the getCount of the moments entry at section. On any exception it logs
        // and returns section itself, so an out-of-range section 4 yields 4.
        try {
            return com.garrebex.quickpicgallery.ModelUtils.AppConstants.moments.get(section).getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return section;
    }

    @Override
    public int getSectionCount() {
        // Same list that getItemCount(int) and the header bind index into.
        return com.garrebex.quickpicgallery.ModelUtils.AppConstants.moments.size();
    }


    @Override
    public MomentAdapter.MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            // -2 is the header view type
            case VIEW_TYPE_HEADER:
                layout = R.layout.moment_header_adapter;
                break;
            default:
                layout = R.layout.moment_adapter;
        }
        // Any type other than the header, footers included, is inflated as a thumbnail row.
        return new MomentViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /**
     * Nothing is bound for footers.
     */
    @Override
    public void onBindFooterViewHolder(MomentAdapter.MomentViewHolder holder, int section) {

    }

    @Override
    public void onBindViewHolder(MomentAdapter.MomentViewHolder holder, final int section, final int relativePosition, final int absolutePosition) {
        try {
            // Both branches build the same Glide request, with a placeholder and a 250x250
            // override. Only the video icon's visibility differs.
            if (com.garrebex.quickpicgallery.ModelUtils.AppConstants.favoriteSelection.get(absolutePosition).getMediaType()==MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                // If Album Type is Video then Show Video Image
                holder.videoIcon.setVisibility(View.VISIBLE);

                //Loading Image
                RequestBuilder<Drawable> request = Glide.with(context).load(com.garrebex.quickpicgallery.ModelUtils.AppConstants.favoriteSelection.get(absolutePosition)
                        .getPath());
                request.apply(new RequestOptions()
                                .placeholder(R.drawable.placeholder)
                                .override(250, 250));
                request.into(holder.image);

            } else {
                holder.videoIcon.setVisibility(View.GONE);

                //Loading Image
                RequestBuilder<Drawable> request = Glide.with(context).load(com.garrebex.quickpicgallery.ModelUtils.AppConstants.favoriteSelection.get(absolutePosition)
                        .getPath());
                request.apply(new RequestOptions()
                                .placeholder(R.drawable.placeholder)
                                .override(250, 250));
                request.into(holder.image);

            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    // The position is read from favoriteSelection, so the opened activity must
                    // look it up in that same list.
                    intent.putExtra(AppConstants.positionKey, absolutePosition);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Errors are only logged. A recycled holder then keeps the image and listener from its
            // last successful bind.
            e.printStackTrace();
        }
    }

    @Override
    public void onBindHeaderViewHolder(MomentAdapter.MomentViewHolder holder, int section, boolean isExpanded) {
        // section indexes moments, the same list getSectionCount() sizes.
        holder.header.setText(com.garrebex.quickpicgallery.ModelUtils.AppConstants.moments.get(section).getBucketName());
    }
}
