/*
 * Shows one row per ControlItem, with its icon and name. The adapter keeps the caller's list
 * reference rather than a copy, so the caller must notify the adapter after changing that list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrebex.quickpicgallery.R;

import java.util.ArrayList;

import app.model.ControlItem;

public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.ControlViewHolder>{
    Context context;
    ArrayList<ControlItem> items;

    public class ControlViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        public ControlViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgControl);
            name = (TextView) itemView.findViewById(R.id.txtName);
        }
    }

    public ControlAdapter(Context context, ArrayList<ControlItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ControlAdapter.ControlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the layout params resolve.
        return new ControlAdapter.ControlViewHolder(LayoutInflater.from(context).inflate(R.layout.control_adapter,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ControlAdapter.ControlViewHolder holder, int position) {

        // getIcon() is used directly as a drawable resource id.
        holder.icon.setImageResource(items.get(position).getIcon());
        holder.name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
