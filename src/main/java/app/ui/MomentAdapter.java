package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.quickpicgallery.ActiivitiesClass.ShowImageActivity;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.R;
import com.garrebex.quickpicgallery.viewInternal.SquareImageView;

import h1.i_2;

/**
 * Rows come from AppConstants.favoriteSelection, indexed by absolutePosition. Headers come from
 * AppConstants.timestampItems, indexed by section. Both lists must agree in order and size.
 */
public class MomentAdapter extends g1.d_2<MomentAdapter.MomentViewHolder> {
    private Context context;
    public class MomentViewHolder extends g1.e_2 {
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
    public int a(int section) {
        // Returns the getCount of the timestampItems entry at section. On any exception it logs
        // and returns section itself, so an out-of-range section 4 yields 4.
        try {
            return com.garrebex.quickpicgallery.ModelUtils.AppConstants.timestampItems.get(section).getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return section;
    }

    @Override
    public int c() {
        // Same list that a(int) and the header bind index into.
        return com.garrebex.quickpicgallery.ModelUtils.AppConstants.timestampItems.size();
    }


    @Override
    public MomentAdapter.MomentViewHolder b(ViewGroup parent, int viewType) {
        int view;
        switch (viewType) {
            // -2 is the header view type
            case -2:
                view = R.layout.moment_header_adapter;
                break;
            // Every view type other than -2 uses moment_adapter.
            default:
                view = R.layout.moment_adapter;
        }
        return new MomentViewHolder(LayoutInflater.from(parent.getContext()).inflate(view, parent, false));
    }

    /**
     * Binds nothing. Header text is set in the overload that takes isExpanded.
     */
    @Override
    public void a(MomentAdapter.MomentViewHolder holder, int section) {

    }

    @Override
    public void a(MomentAdapter.MomentViewHolder holder, final int section, final int relativePosition, final int absolutePosition) {
        try {
            // Media type 3 shows videoIcon. Both branches build the same request from the item's
            // path, with R.drawable.placeholder and 250, 250.
            if (com.garrebex.quickpicgallery.ModelUtils.AppConstants.favoriteSelection.get(absolutePosition).getMediaType()==3){
                // If Album Type is Video then Show Video Image
                holder.videoIcon.setVisibility(View.VISIBLE);

                //Loading Image
                i_2 request = h1.c_2.e(context).a(com.garrebex.quickpicgallery.ModelUtils.AppConstants.favoriteSelection.get(absolutePosition)
                        .getPath());
                request.a(new e2.e_2()
                                .a(R.drawable.placeholder)
                                .a(250, 250));
                request.a(holder.image);

            } else {
                holder.videoIcon.setVisibility(View.GONE);

                //Loading Image
                i_2 request = h1.c_2.e(context).a(com.garrebex.quickpicgallery.ModelUtils.AppConstants.favoriteSelection.get(absolutePosition)
                        .getPath());
                request.a(new e2.e_2()
                                .a(R.drawable.placeholder)
                                .a(250, 250));
                request.a(holder.image);

            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    // absolutePosition is only meaningful against favoriteSelection's current
                    // order.
                    intent.putExtra(AppConstants.positionKey, absolutePosition);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(MomentAdapter.MomentViewHolder holder, int section, boolean isExpanded) {
        // section indexes timestampItems, the same list c() sizes.
        holder.header.setText(com.garrebex.quickpicgallery.ModelUtils.AppConstants.timestampItems.get(section).getTitle());
    }
}
