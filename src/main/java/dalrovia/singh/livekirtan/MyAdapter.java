/*
 * Shows a list of channels in a RecyclerView, keeping the full list and a filtered view of it.
 * getFilter decides which of the two lists the rows read from, and onBindViewHolder fills each row
 * from that list in one of two label sets chosen by labelLanguage. Row taps, favorite taps and
 * location taps go to the three listeners passed to the constructor. Favorite state is not stored
 * on the channel: it is read from and written to the shared GlobalApp.stationList, matched by id,
 * both when a row is bound and when its star is tapped.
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

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements Filterable {
    private final OnLocationClickListener locationClickListener;
    private final OnItemClickListener listener;
    private final OnFavoriteClickListener favoriteClickListener;
    /**
     * The list that rows are read from. It starts as the same object as allChannels and is
     * replaced by each published filter result, so positions and getItemCount always refer to this
     * list, not to allChannels.
     */
    private List<ChannelClass> filteredChannels;
    /**
     * Full unfiltered list, as passed in by the caller. Filtering reads it but does not change it.
     */
    private ArrayList<ChannelClass> allChannels;
    /**
     * 0 selects the name, address and type fields; any other value selects the Pun variants of
     * those fields.
     */
    int labelLanguage;


    public interface OnItemClickListener {
        void onItemClick(ChannelClass item);
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick(ChannelClass cc);
    }

    public interface OnLocationClickListener {
        void onLocationClick(ChannelClass cc);
    }

    public MyAdapter(ArrayList<ChannelClass> channels, OnItemClickListener listener, OnFavoriteClickListener favoriteClickListener, OnLocationClickListener locationClickListener, int labelLanguage) {
        this.locationClickListener = locationClickListener;
        this.listener = listener;
        this.favoriteClickListener = favoriteClickListener;
        this.allChannels = channels;
        // Both fields point at the same list until the first filter result is published, so every
        // channel is shown at the start.
        this.filteredChannels = allChannels;
        this.labelLanguage = labelLanguage;
    }

    /**
     * Returns the full list, not the currently filtered one.
     */
    public ArrayList<ChannelClass> getAl() {
        return allChannels;
    }

    /**
     * Caches a row's views once per inflated layout. The bind methods set new click listeners on
     * every rebind, so a recycled row acts on the channel it now shows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView icon;
        TextView nameView, descriptionView, stationNoView;
        ImageView favoriteButton, locationButton;
        LinearLayout itemLayout, favoriteLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivRadioChannelIcon);
            nameView = itemView.findViewById(R.id.tvChannelName);
            descriptionView = itemView.findViewById(R.id.tvChannelDescription);
            stationNoView = itemView.findViewById(R.id.tvChannelNo);
            favoriteButton = itemView.findViewById(R.id.ibt_fav);
            locationButton = itemView.findViewById(R.id.ibt_loc);
            this.itemLayout = itemView.findViewById(R.id.ll1);
            this.favoriteLayout = itemView.findViewById(R.id.favButtonLayout);
        }

        public void bind(final ChannelClass cc, final OnItemClickListener listener) {
            // The lambda captures cc, so a click reports the channel bound at that moment, not
            // whatever the holder shows later.
            itemLayout.setOnClickListener(v -> listener.onItemClick(cc));
        }

        /**
         * Toggles the favorite state. If a channel with the same id is in GlobalApp.stationList,
         * it is removed and the star turns gray; otherwise the channel is added and the star is
         * filled. The listener is called in both cases, after the list has changed.
         */
        public void bindImageClick(final ChannelClass cc, final OnFavoriteClickListener listener) {
            favoriteButton.setOnClickListener(v -> {
                boolean existInList = false;
                for (int i = 0; i < GlobalApp.stationList.size(); i++) {
                    if (cc.id == GlobalApp.stationList.get(i).id) {
                        existInList = true;
                        // The break right after remove(i) stops the loop from walking over indexes
                        // that have just shifted.
                        GlobalApp.stationList.remove(i);
                        favoriteButton.setImageResource(R.drawable.ic_star_gray);
                        break;
                    }
                }
                if (!existInList) {
                    GlobalApp.stationList.add(cc);
                    favoriteButton.setImageResource(R.drawable.ic_star_filled);
                }
                listener.onFavoriteClick(cc);
            });
        }

        public void bindLocationClick(final ChannelClass cc, final OnLocationClickListener listener) {
            locationButton.setOnClickListener(v -> listener.onLocationClick(cc));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_radio_station_layout, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Clears the image left by this holder's previous channel before the new image is set or
        // loaded.
        holder.icon.setImageBitmap(null);
        // The two fixed entries are recognised by type and position together: a "Daily Updates"
        // row at position 0 or a "Nitnem Sahib" row at position 1 gets a bundled logo and hides
        // its favorite and station-number views. If such a row sits at any other position in a
        // filtered list, it takes the normal branch.
        if (filteredChannels.get(position).type.equals("Daily Updates") && position == 0) {
            holder.icon.setImageResource(R.drawable.logomainlist_du);
            holder.favoriteLayout.setVisibility(View.GONE);
            holder.stationNoView.setVisibility(View.GONE);
        } else if (filteredChannels.get(position).type.equals("Nitnem Sahib") && position == 1) {
            holder.icon.setImageResource(R.drawable.logomainlist_nitnem);
            holder.favoriteLayout.setVisibility(View.GONE);
            holder.stationNoView.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a holder that hid these views for a fixed
            // entry may be reused for a normal channel.
            holder.favoriteLayout.setVisibility(View.VISIBLE);
            holder.stationNoView.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously from the channel's logo path appended to a
            // base address, and shows a bundled placeholder icon if the load fails.
            Picasso.get().load("http://station-images.example" + filteredChannels.get(position).logo).error(R.drawable.channel_icon_dummy).into(holder.icon);
        }
        if (labelLanguage == 0) {
            holder.nameView.setText(filteredChannels.get(position).name);
            holder.descriptionView.setText(filteredChannels.get(position).address);
            // The shown number is the stored number minus 999; for example, number 1005 is shown
            // as "Station No. 6".
            holder.stationNoView.setText("Station No. " + (filteredChannels.get(position).number - 999) + "  (" + filteredChannels.get(position).type + ")");
        } else {
            holder.nameView.setText(filteredChannels.get(position).namePun);
            holder.descriptionView.setText(filteredChannels.get(position).addressPun);
            holder.stationNoView.setText("\u0a38\u0a1f\u0a47\u0a38\u0a3c\u0a28 \u0a28\u0a70\u0a2c\u0a30 - " + (filteredChannels.get(position).number - 999) + "  (" + filteredChannels.get(position).typePun + ")");
        }
        // Listeners are bound again on every bind, so each click refers to the channel now at this
        // position.
        holder.bind(filteredChannels.get(position), listener);
        holder.bindImageClick(filteredChannels.get(position), favoriteClickListener);
        holder.bindLocationClick(filteredChannels.get(position), locationClickListener);

        // Linear scan by id of the shared favorites list to pick which star to show.
        boolean channelInList = false;
        for (int i = 0; i < GlobalApp.stationList.size(); i++) {
            if (filteredChannels.get(position).id == GlobalApp.stationList.get(i).id) {
                channelInList = true;
                break;
            }
        }

        // The star is set only for normal rows; on the two fixed entries the whole favorite layout
        // is hidden.
        if (!filteredChannels.get(position).type.equals("Daily Updates") && !filteredChannels.get(position).type.equals("Nitnem Sahib")) {
            if (channelInList) {
                holder.favoriteButton.setImageResource(R.drawable.ic_star_filled);
            } else {
                holder.favoriteButton.setImageResource(R.drawable.ic_star_gray);
            }
        }

        // Only channels of type "Live" get the active location icon and all others get the gray
        // one, but the location click listener is bound on every row.
        if (filteredChannels.get(position).type.equals("Live")) {
            holder.locationButton.setImageResource(R.drawable.ic_location);
        } else {
            holder.locationButton.setImageResource(R.drawable.ic_location_grey);
        }
    }

    @Override
    public int getItemCount() {
        return filteredChannels.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. The query runs in performFiltering, and the result
        // becomes visible only in publishResults.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list. Otherwise a row matches when the query
                // appears, ignoring case, in its English or Punjabi name or description. This runs
                // on the filter's thread, so the shown list is only swapped in publishResults.
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = allChannels;
                } else {
                    List<ChannelClass> filteredList = new ArrayList<>();
                    for (ChannelClass row : allChannels) {
                        // All four fields are lower-cased on every row, so none of them may be
                        // null. Lower-casing uses the default locale on both sides.
                        if (row.name.toLowerCase().contains(charString.toLowerCase()) || row.address.toLowerCase().contains(charString.toLowerCase())
                                || row.namePun.toLowerCase().contains(charString.toLowerCase()) || row.addressPun.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The whole data set is notified because positions in the old and new lists do not
                // correspond; for example, row 3 of the full list may be row 0 after filtering.
                filteredChannels = (ArrayList<ChannelClass>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
