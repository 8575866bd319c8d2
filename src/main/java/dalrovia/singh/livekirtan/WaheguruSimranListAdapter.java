package dalrovia.singh.livekirtan;

import android.content.Context;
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

/**
 * Lists WaheguruSimran rows and filters them by name. filteredList is what is displayed; it starts
 * as the very same object as originalList.
 */
public class WaheguruSimranListAdapter extends RecyclerView.Adapter<WaheguruSimranListAdapter.ViewHolder> implements Filterable {

    // Sets need to be filtered
    private Context context;
    private ArrayList<WaheguruSimran> originalList;
    private List<WaheguruSimran> filteredList;
    private final OnItemClickListener listener;

    // WaheguruSimranListAdapter constructor
    public WaheguruSimranListAdapter(Context context, ArrayList<WaheguruSimran> originalList, OnItemClickListener listener) {
        this.context = context;

        this.originalList = originalList;
        this.listener = listener;
        // The caller's list is shared, not copied. FetchWaheguruSimranList fills such a list in
        // place, and its entries show here after notifyDataSetChanged while no filter is active.
        this.filteredList = originalList;
    }

    /**
     * Returns the unfiltered list, not the rows currently on screen.
     */
    public ArrayList<WaheguruSimran> getAl() {
        return originalList;
    }

    // Interface for on Item Click Listener
    public interface OnItemClickListener {
        void onItemClick(WaheguruSimran item);

    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            // Automatic on background thread
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filteredString = constraint.toString();
                // An empty query shows every row again. Otherwise matching is a case-insensitive
                // substring test on name only; description is ignored.
                // This runs on the filter's thread, so the shown list is only swapped in
                // publishResults.
                FilterResults filterResults = new FilterResults();
                if (filteredString.isEmpty()) {
                    filterResults.values = originalList;
                } else {
                    List<WaheguruSimran> tempFilteredList = new ArrayList<>();
                    for (WaheguruSimran simran : originalList) {

                        // change this filtering if you need
                        if (simran.name.toLowerCase().contains(filteredString.toLowerCase())) {
                            tempFilteredList.add(simran);
                        }
                    }

                    filterResults.values = tempFilteredList;
                }

                return filterResults;
            }

            // Automatic on UI thread
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs an ArrayList; both branches above produce one.
                filteredList = (ArrayList<WaheguruSimran>) filterResults.values;
                // Full refresh, because a filter can add or remove any rows.
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public int getItemCount() {
        // Counts the filtered list so positions match what onBindViewHolder reads.
        return filteredList.size();
    }

    // Rule for createing a row(Inside it create ViewHolder object called viewholder)
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // And pass it to this class constructor
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_waheguru_simran, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Loads the logo with Picasso, scaled to 100 by 100 pixels, then sets name and description.
     * The click handler is rebound since holders are reused for other positions.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Now using viewholder object we can set things
        Picasso.get().load(filteredList.get(position).image).resize(100, 100).into(holder.logoImage);
        holder.nameText.setText(filteredList.get(position).name);
        holder.descriptionText.setText(filteredList.get(position).description);

        holder.bind(filteredList.get(position), listener);
    }

    // Implementing ViewHolders
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView logoImage;
        TextView nameText, descriptionText;
        LinearLayout itemLayout;
        // Views in single_item_waheguru_simran.xml---
        public ViewHolder(View v) {
            super(v);

            // ll1 must be a LinearLayout in single_item_waheguru_simran, or this cast fails.
            itemLayout = v.findViewById(R.id.ll1);
            logoImage = v.findViewById(R.id.ivLogo);
            nameText = v.findViewById(R.id.tvName);
            descriptionText = v.findViewById(R.id.tvDescription);

            // Assigning each object that we created and instantiate them from our XML
        }
        public interface OnItemClickListener {
            void onItemClick(WaheguruSimran item);
        }
        public void bind(final WaheguruSimran item, final WaheguruSimranListAdapter.OnItemClickListener listener) {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

}
