/*
 * A RecyclerView adapter that shows DailyUpdate entries as a title, a category and an image from
 * the app's assets, and supports text filtering. It keeps the full list in updates and the shown
 * list in filteredUpdates; both start as the same list. The Filter from getFilter builds a new
 * list on its worker thread, and publishResults swaps that list in and redraws. Binding chooses
 * the image file from the category, or from the title for Hukamnama Sahib, and wires the row
 * container to the listener with the bound item. getAl hands back the full list.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DailyUpdatesListAdapter extends RecyclerView.Adapter<DailyUpdatesListAdapter.ViewHolder> implements Filterable {

    /**
     * The full, unfiltered list. Every filter pass starts from it, and getAl returns it.
     */
    private ArrayList<DailyUpdate> updates;
    private final OnItemClickListener listener;
    /**
     * The rows currently shown. Positions in getItemCount and onBindViewHolder index into this
     * list, not into updates.
     */
    private List<DailyUpdate> filteredUpdates;

    public DailyUpdatesListAdapter(ArrayList<DailyUpdate> updates, OnItemClickListener listener) {
        this.updates = updates;
        this.listener = listener;
        // Both fields point to the same list object until a filter result replaces this one, so
        // with no filter applied the count follows updates directly.
        this.filteredUpdates = updates;
    }

    // The onClick implementation of the RecyclerView item click
    public interface OnItemClickListener {
        /**
         * Receives the tapped DailyUpdate itself rather than a position, so it stays correct while
         * a filter is active.
         */
        void onItemClick(DailyUpdate item);
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;
        TextView categoryView;
        ImageView logoView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and then reused for whichever row the holder
            // is bound to.
            container = itemView.findViewById(R.id.ll1);
            titleView = itemView.findViewById(R.id.tvtitle);
            categoryView = itemView.findViewById(R.id.tvCategory);
            logoView = itemView.findViewById(R.id.ivLogo);
        }

        public void bind(final DailyUpdate item, final OnItemClickListener listener) {
            // Setting the listener replaces any earlier one, so a recycled holder always reports
            // the item it was last bound to.
            container.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    /**
     * Maps a category to a file name inside the daily_updates assets folder. Matching is exact and
     * case-sensitive, so an unknown or differently spelled category gets du_others.jpg. A null
     * category throws NullPointerException from the switch.
     */
    String getImageFile(String category, String title) {
        switch (category) {
            case "Gurbani Quote (Picture)":
                return "du_gurbani_quote.jpg";
            case "Ek Vichar":
                return "du_ek_vichar.jpg";
            case "Poem":
                return "du_poems_a.jpg";
            case "Sakhi":
                return "du_sakhi_b.jpg";
            case "Kirtan Samagam":
                return "kirtansamagam.jpg";
            case "Katha Vichar - Maskeen Ji":
                return "du_maskeen.jpg";
            case "Motivational Story":
                return "du_motivational.jpg";
            case "Shabad Vichar":
                return "du_shabad_vichar.jpg";
            case "Video":
                return "du_video.jpg";
            case "Daily Darshan":
                return "du_darshan.jpg";
            case "Kirtan Duties":
                return "du_kirtanduty.jpg";
            case "Live":
                return "du_live.jpg";
            case "Joti Jot":
                return "du_jotijot_c.jpg";
            case "Sheedi Diwas":
                return "du_sheedhi_diwas.jpg";
            case "Parkash Gurpurab":
                return "du_gurpurab.jpg";
            case "Janam Diwas":
                return "du_janamdivas.jpg";
            case "Gurbani Wallpaper":
                return "du_gurbani_wallpaper.jpg";
            case "Gurdwara Sahib":
                return "du_gurudwaras.jpg";
            case "Breaking News":
                return "du_news_a.jpg";
            case "Sikhism Article":
                return "du_articles_a.jpg";
            case "Sikh Event":
                return "sikh_events.jpg";
            case "App Update":
                return "du_update.jpg";
            case "Sikh History":
                return "du_sikh_history.jpg";
            case "Sikh Fight":
                return "sikh_fight.jpg";
            case "SGPC":
                return "du_sgpc.jpg";
            case "DSGMC":
                return "du_dsgmc.jpg";
            case "General Notification":
                return "du_general_notif.jpg";
            case "Nanakshahi Date":
                return "nanakshahi_date.jpg";
            case "Hukamnama Sahib":
                // For Hukamnama Sahib the title is searched for fixed substrings in this order,
                // and the first match wins. A title containing two of them gets the earlier image,
                // and a title matching none gets other_hukamnama.jpg.
                if (title.contains("\u0a38\u0a70\u0a27\u0a3f\u0a06"))
                    return "golden_temple_evening.jpg";
                else if (title.contains("\u0a38\u0a4d\u0a30\u0a40 \u0a39\u0a30\u0a3f\u0a2e\u0a70\u0a26\u0a30 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a1c\u0a40"))
                    return "golden_temple_morning.jpg";
                else if (title.contains("\u0a38\u0a3c\u0a39\u0a40\u0a26 \u0a17\u0a70\u0a1c"))
                    return "sheedan_sahib.jpg";
                else if (title.contains("\u0a28\u0a28\u0a15\u0a3e\u0a23\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c"))
                    return "nankana_sahib.jpg";
                else if (title.contains("\u0a38\u0a40\u0a38 \u0a17\u0a70\u0a1c \u0a38\u0a3e\u0a39\u0a3f\u0a2c"))
                    return "sis_ganj_sahib.jpg";
                else if (title.contains("\u0a26\u0a41\u0a16\u0a28\u0a3f\u0a35\u0a3e\u0a30\u0a28 \u0a38\u0a3e\u0a39\u0a3f\u0a2c,  \u0a2a\u0a3e\u0a24\u0a38\u0a3c\u0a3e\u0a39\u0a40 \u0a6f, \u0a2a\u0a1f\u0a3f\u0a06\u0a32\u0a3e"))
                    return "dukhniwaran_sahib_patiala.jpg";
                else if (title.contains("\u0a05\u0a15\u0a3e\u0a32 \u0a24\u0a16\u0a3c\u0a24 \u0a38\u0a3e\u0a39\u0a3f\u0a2c"))
                    return "akal_takhat_sahib.jpg";
                else if (title.contains("\u0a2c\u0a70\u0a17\u0a32\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c"))
                    return "bangla_sahib.jpg";
                else if (title.contains("\u0a39\u0a1c\u0a3c\u0a42\u0a30 \u0a38\u0a3e\u0a39\u0a3f\u0a2c"))
                    return "hazur_sahib.jpg";
                else
                    return "other_hukamnama.jpg";
            // Example: "Poem" returns du_poems_a.jpg, while "poem" falls through to this default.
            default:
                return "du_others.jpg";
        }
    }

    /**
     * Returns the full list, not the filtered one, so callers see every update whatever the
     * current query is.
     */
    public ArrayList<DailyUpdate> getAl() {
        return this.updates;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the whole list. Otherwise an update is kept when the
                // query is contained in its title or category, ignoring case. For example, "poem"
                // matches the category "Poem".
                // This runs on the filter's thread, so the shown list is only swapped in
                // publishResults.
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    // Returns the original list object itself, so clearing the query makes
                    // filteredUpdates point at updates again.
                    filterResults.values = updates;
                } else {
                    List<DailyUpdate> filteredList = new ArrayList<>();
                    for (DailyUpdate update : updates) {
                        // Both sides are lowercased with the default locale on every comparison,
                        // so a title and a category are each tested for the query as a substring.
                        if (update.getTitle().toLowerCase().contains(charString.toLowerCase()) ||
                                update.getCategory().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(update);
                    }

                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because both branches above store an ArrayList.
                // notifyDataSetChanged redraws every row, since no per-item difference is
                // computed.
                filteredUpdates = (ArrayList<DailyUpdate>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts only the shown rows, so a query with no matches yields zero items.
        return filteredUpdates.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_daily_updates, parent, false);
        return new DailyUpdatesListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.titleView.setText(filteredUpdates.get(position).getTitle());
        holder.categoryView.setText(filteredUpdates.get(position).getCategory());
        GlobalAppNew.loadImage(holder.logoView, "file:///android_asset/daily_updates/" + getImageFile(filteredUpdates.get(position).getCategory(), filteredUpdates.get(position).getTitle()));
        // The click is rebound on every bind, so it always targets the item now at this position
        // in the filtered list.
        holder.bind(filteredUpdates.get(position), listener);
    }

}
