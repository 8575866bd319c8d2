/*
 * Feeds a RecyclerView with NitnemSahib rows, each showing a round logo loaded by Picasso, a name
 * and a description, and lets the rows be narrowed by a name search. The full list stays in
 * allItems, while rows are read from alFiltered, which starts as that same list and is replaced
 * whenever a filter result is published. Taps go to the OnItemClickListener given at construction,
 * which receives the NitnemSahib behind the tapped row.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NitnemSahibListAdapter extends RecyclerView.Adapter<NitnemSahibListAdapter.ViewHolder> implements Filterable {

    /**
     * Full source list, and the only one the filter searches, so a search that gets shorter brings
     * back rows that an earlier, longer search dropped.
     */
    private ArrayList<NitnemSahib> allItems;
    private final OnItemClickListener listener;
    /**
     * Rows actually shown; getItemCount and every position in onBindViewHolder index this list,
     * not allItems.
     */
    private List<NitnemSahib> alFiltered;

    public NitnemSahibListAdapter(ArrayList<NitnemSahib> items, OnItemClickListener listener) {
        allItems = items;
        this.listener = listener;
        alFiltered = items;
    }

    /**
     * Returns the full list rather than the shown rows, so callers see every item whatever search
     * is active.
     */
    public ArrayList<NitnemSahib> getAl() {
        return allItems;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // An empty constraint restores the full list. Otherwise names are kept when they
                // contain the text, ignoring case. This runs on the filter's thread, so the shown
                // list is only swapped in publishResults.
                Filter.FilterResults filterResults = new Filter.FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = allItems;
                } else {
                    List<NitnemSahib> filteredList = new ArrayList<>();
                    for (NitnemSahib nitnemSahib : allItems) {
                        if (nitnemSahib.name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(nitnemSahib);
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row; for example, searching "ji" over
                // three names where two contain "Ji" leaves getItemCount at 2.
                alFiltered = (ArrayList<NitnemSahib>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    @NonNull
    public NitnemSahibListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_nitnem_sahib, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull NitnemSahibListAdapter.ViewHolder holder, int position) {

        // The image is scaled to 100 by 100 before display, and a failed load shows the
        // placeholder drawable instead.
        Picasso.get().load(alFiltered.get(position).image)
                .error(R.drawable.channel_icon_dummy)
                .resize(100,100)
                .into(holder.logoView);
        holder.nameView.setText(alFiltered.get(position).name);
        holder.descriptionView.setText(alFiltered.get(position).description);

        // The click handler is set again on every bind so that a recycled holder reports the item
        // it now shows, not the one it first displayed.
        holder.bind(alFiltered.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return alFiltered.size();
    }

    public interface OnItemClickListener {
        void onItemClick(NitnemSahib item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        CircleImageView logoView;
        TextView nameView, descriptionView;
        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll1);
            logoView = itemView.findViewById(R.id.ivLogo);
            nameView = itemView.findViewById(R.id.tvName);
            descriptionView = itemView.findViewById(R.id.tvDescription);
        }

        public void bind(final NitnemSahib item, final OnItemClickListener listener) {
            // The item and listener are captured at each bind, and the whole row layout takes the
            // tap, not just its text.
            itemLayout.setOnClickListener(v -> listener.onItemClick(item));
        }
    }
}
