/*
 * Shows filter thumbnails and marks the chosen one with a border. Tapping a thumbnail stores its
 * position, rebinds every row so only that border shows, then reports the position to the hosting
 * context. setSelected moves the border from outside without calling the listener.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrebex.quickpicgallery.R;

import java.util.ArrayList;

import app.model.FilterItem;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    Context context;
    ArrayList<FilterItem> items;
    /**
     * Holds the selected position as a decimal string that is parsed on every bind. Starting at
     * "0" means the first filter is bordered before any tap.
     */
    String selected="0";
    FilterListener listener;

    public interface FilterListener {
        void onFilterSelected(int position);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout border;
        TextView label;
        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            border = (RelativeLayout) itemView.findViewById(R.id.border);
            image = (ImageView) itemView.findViewById(R.id.imgFilter);
            label = (TextView) itemView.findViewById(R.id.txtName);
        }
    }

    public FilterAdapter(Context context, ArrayList<FilterItem> items) {
        this.context = context;
        this.items = items;
        // The context must implement FilterListener. Otherwise this cast throws ClassCastException
        // when the adapter is built.
        listener = (FilterListener) context;
    }

    @Override
    public FilterAdapter.FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterAdapter.FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_adapter,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterAdapter.FilterViewHolder holder, int position) {
        holder.image.setImageResource(items.get(position).getImage());
        holder.label.setText(items.get(position).getName());

        if (position == Integer.parseInt(selected)) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the border's space in the layout, so rows keep the
            // same size whether selected or not.
            holder.border.setVisibility(View.INVISIBLE);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time. notifyDataSetChanged rebinds all rows,
                // and only then is the listener told.
                selected = String.valueOf(position);
                notifyDataSetChanged();
                listener.onFilterSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Lets a caller move the border without triggering onFilterSelected.
     */
    public void setSelected(int position) {
        selected = String.valueOf(position);
        notifyDataSetChanged();
    }
}
