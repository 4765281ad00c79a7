/*
 * Lists PurchaseRecord ids in a RecyclerView with one item layout, showing each record's name as
 * the title and its getCount() value as the subtitle. A click passes the record id to the listener
 * set through setListener; without a listener a click only logs in debug mode. setIds swaps the
 * array and refreshes every row.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pantry.AppState;
import app.pantry.Logger;
import app.pantry.PurchaseRecord;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.TableStore;

public class StatistikAdapter extends RecyclerView.Adapter<StatistikAdapter.StatistikViewHolder>
{
    private static final String TAG = StatistikAdapter.class.getSimpleName();

    public class StatistikViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView subtitleView;

        public StatistikViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = getAdapterPosition();
                    // Clicks arriving while the row has no adapter position are ignored.
                    if (pos == RecyclerView.NO_POSITION) return;
                    // The id is read from the current array, so after setIds a click maps to the
                    // new data.
                    int anid = ids[pos];

                    if (TableStore.debug)
                    {
                        PurchaseRecord pr = new PurchaseRecord(anid);
                        Logger.verbose(TAG, "Element " + pos + " clicked : " + pr.getName());
                    }
                    if (listener != null)
                        listener.onSelected(anid);
                }
            });
            titleView = view.findViewById(ResourceIds.itemText);
            subtitleView= view.findViewById(ResourceIds.itemSubtitle);
        }
    }

    public interface OnStatistikSelectedListener {
        void onSelected(int id);
    }

    private Context context;
    private OnStatistikSelectedListener listener;
    private StringBuilder builder;
    private int[] ids;
    private int selected = -1;
    private int inflatedCount;

    public StatistikAdapter(Context ctx, int[] mids) {
        context = ctx;
        ids = mids;
        inflatedCount = 0;
        // Creating an adapter clears the shared statistics selection.
        AppState.statistikSelection = -1;
        listener = null;
    }

    public void setListener(OnStatistikSelectedListener list) {
        listener = list;
        if (TableStore.debug) Logger.verbose(TAG, "set statistikauswahl-listener");
    }

    public void setIds(int[] mids) {
        ids = mids;
        inflatedCount = 0;
        if (TableStore.debug) Logger.debug(TAG, "DataSetChanged");
        notifyDataSetChanged();
    }

    @Override
    public StatistikAdapter.StatistikViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceIdsOne.statistikItem, parent, false);
        if (TableStore.debug) {
            // Counted only in debug mode, for logging; reset by setIds.
            inflatedCount++;
            Logger.verbose(TAG, " " + inflatedCount + ". View inflated");
        }
        return new StatistikViewHolder(view);
    }

    public void bindItem(StatistikViewHolder holder, int pos) {

        if (TableStore.debug)
              Logger.verbose(TAG, "Element " + pos + " set.");

        // A new record is built for every bind; nothing is cached between rows.
        PurchaseRecord art = new PurchaseRecord(ids[pos]);
        holder.titleView.setText(art.getName());
        holder.subtitleView.setText(art.getCount());
        builder = null;
    }

    @Override
    public void onBindViewHolder(StatistikAdapter.StatistikViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        int n = ids.length;
        // An array holding only -1 means empty: {-1} gives 0, while {-1, 3} gives 2.
        return ((n == 1 && ids[0] == -1 ? 0: n));
    }
}
