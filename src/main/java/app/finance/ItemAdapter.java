/*
 * Binds a list of ListItem rows to a RecyclerView using the line_item layout. onCreateViewHolder
 * inflates a row and caches its four views in a ViewHolder. onBindViewHolder fetches the item at
 * the given position, casting it from the raw List, and fills in the name, price, sale price and
 * icon. The sale price text also chooses the name colour. The adapter reads the list it was given
 * on each call, so getItemCount follows that list's current size.
 */
package app.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw List; each element must be a ListItem or binding throws ClassCastException.
     */
    private List items;

    public ItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Holds the views of one row
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView primaryText;
        public TextView secondaryText;
        public TextView tertiaryText;
        public ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            primaryText = itemView.findViewById(R.id.name);
            secondaryText = itemView.findViewById(R.id.price);
            tertiaryText = itemView.findViewById(R.id.sale_price);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Inflate the layout when viewholder created
     */

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.line_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolder instances.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        ListItem item = (ListItem) items.get(position);
        // Quick percentage entries get their own text colour

        if (item.getSalePrice().equals("#QuickPercentage")) {
            holder.primaryText.setTextColor(context.getResources().getColor(R.color.sale_price_color));
        } else {
            holder.primaryText.setTextColor(context.getResources().getColor(R.color.button_color_sub));
        }
        holder.primaryText.setText(item.getName());
        holder.secondaryText.setText(item.getPrice());
        holder.tertiaryText.setText(item.getSalePrice());
        holder.iconView.setImageResource(item.getIcon());
    }

    /**
     * Returns the count of the items available
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
