/*
 * ListView adapter over a list it shares with FetchRozanaEkShabadHistoryList, which changes that
 * list and then calls notifyDataSetChanged on the UI thread. Rows are inflated once and then
 * reused through the view argument.
 */
package dalrovia.singh.livekirtan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the Rozana Ek Shabad history: the date and the shabad id of each RozanShabadHistoryItem.
 */
public class RozanaEkShabadHistoryListAdapter extends BaseAdapter {
    ArrayList<RozanShabadHistoryItem> historyItems;

    public RozanaEkShabadHistoryListAdapter(ArrayList<RozanShabadHistoryItem> historyItems) {
        this.historyItems = historyItems;
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public Object getItem(int i) {
        return historyItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so an id does not stay with an item across refreshes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_history_rozana_ek_shabad, parent, false);
        }
        // Each row shows the date and the id after "Shabad "; for example, an id of 12 reads
        // "Shabad 12".
        RozanShabadHistoryItem item = historyItems.get(i);
        ((TextView) view.findViewById(R.id.tvDate)).setText(item.date);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("Shabad " + item.shabadId);
        return view;
    }
}
