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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists RecordedKirtan rows and filters them by month. filteredList is what is displayed; it
 * starts as the very same object as originalList.
 */
public class RecordedKirtanListAdapter extends RecyclerView.Adapter<RecordedKirtanListAdapter.ViewHolder> implements Filterable {

    // Sets need to be filtered
    private Context context;
    private ArrayList<RecordedKirtan> originalList;
    private List<RecordedKirtan> filteredList;
    private final OnItemClickListener listener;

    // RecordedKirtanListAdapter constructor
    public RecordedKirtanListAdapter(Context context, ArrayList<RecordedKirtan> originalList, OnItemClickListener listener) {
        this.context = context;

        this.originalList = originalList;
        this.listener = listener;
        // The caller's list is shared, not copied, so its later changes appear here after
        // notifyDataSetChanged while no filter is active.
        this.filteredList = originalList;
    }

    /**
     * Returns the unfiltered list, not the rows currently on screen.
     */
    public ArrayList<RecordedKirtan> getAl() {
        return originalList;
    }

    // Interface for on Item Click Listener
    public interface OnItemClickListener {
        void onItemClick(RecordedKirtan item);

    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            // Automatic on background thread
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filteredString = constraint.toString();
                // An empty query shows every row again. Otherwise matching is a case-insensitive
                // substring test on month, so "mar" matches "March".
                // This runs on the filter's thread, so the shown list is only swapped in
                // publishResults.
                FilterResults filterResults = new FilterResults();
                if (filteredString.isEmpty()) {
                    filterResults.values = originalList;
                } else {
                    List<RecordedKirtan> tempFilteredList = new ArrayList<>();
                    for (RecordedKirtan recording : originalList) {

                        // change this filtering if you need
                        if (recording.month.toLowerCase().contains(filteredString.toLowerCase())) {
                            tempFilteredList.add(recording);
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
                filteredList = (ArrayList<RecordedKirtan>) filterResults.values;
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout5, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Now using viewholder object we can set things
        holder.monthText.setText("Recordings of Month -  "+ filteredList.get(position).month);
        // The click handler is rebound on every bind because holders are reused for other
        // positions.
        holder.bind(filteredList.get(position), listener);
    }

    // Implementing ViewHolders
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView monthText;
        LinearLayout itemLayout;
        // Views in layout5.xml---
        public ViewHolder(View v) {
            super(v);

            // ll1 must be a LinearLayout in layout5, or this assignment fails.
            itemLayout = v.findViewById(R.id.ll1);
            monthText = v.findViewById(R.id.tv2);

            // Assigning each object that we created and instantiate them from our XML
        }
        public interface OnItemClickListener {
            void onItemClick(RecordedKirtan item);
        }
        public void bind(final RecordedKirtan item, final RecordedKirtanListAdapter.OnItemClickListener listener) {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

}
