/*
 * RecyclerView adapter that shows one row for each id in an int array, filling four text views
 * from a ServerConfig built from that id. Clicks look up the id at the row's current position and
 * pass it to the SelectionListener. setData swaps the array and rebinds every row, and an array
 * holding a single -1 counts as an empty list.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.ServerConfig;
import app.pantry.TableStore;

public class StatisticAdapter extends RecyclerView.Adapter {
	public StatisticAdapter(Context context, int[] ids) {
		super();
		this.context = context;
		this.ids = ids;
		// inflateCount only feeds the debug log and starts again at 0 on each setData.
		inflateCount = 0;
		listener = null;
	}

	@Override
	public StatisticHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.statisticRow, parent, false);
		if (TableStore.debug) {
			inflateCount += 1;
			Logger.verbose(TAG, " " + inflateCount + ". View inflated");
		}

		return new StatisticHolder(view);
	}

	public void setSelectionListener(SelectionListener l) {
		listener = l;
		if (TableStore.debug) { Logger.verbose(TAG, "set statistikauswahl-listener"); }
	}

	@Override
	public int getItemCount() {
		int count = ids.length;
		// Eine einzelne -1 steht fuer eine leere Liste
		if ((count == 1) && (ids[0] == -1)) {
			count = 0;
		}
		return count;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Every holder comes from onCreateViewHolder, so the cast always holds.
		final StatisticHolder holder1 = (StatisticHolder) holder;
		bindRow(holder1, position);
	}

	public interface SelectionListener {
		void onItemSelected(int id);
	}
	private SelectionListener listener;

	private static final String TAG = "h";

	/**
	 * The new array replaces the old one; notifyDataSetChanged rebinds all visible rows from it.
	 */
	public void setData(int[] ids) {
		this.ids = ids;
		inflateCount = 0;
		if (TableStore.debug) { Logger.debug(TAG, "DataSetChanged"); }
		notifyDataSetChanged();
	}
	public void bindRow(StatisticHolder holder, final int position) {
		if (TableStore.debug) { Logger.verbose(TAG, "Element " + position + " set."); }

		// The position indexes ids directly, and a fresh ServerConfig is built on every bind,
		// including rebinds while scrolling.
		int id = ids[position];
		ServerConfig sc = new ServerConfig(id);
		holder.firstText.setText(sc.getCode());
		holder.secondText.setText(sc.getName());
		holder.thirdText.setText(sc.getKey());
		holder.fourthText.setText(sc.getNote());
	}

	private Context context;
	private int[] ids;
	private int m_last = -1;
	private int inflateCount;

	/**
	 * Inner class, so its click handler reads the adapter's current ids and listener rather than
	 * values fixed when the holder was built.
	 */
	public class StatisticHolder extends RecyclerView.ViewHolder {
		public final TextView firstText;
		public final TextView secondText;
		public final TextView thirdText;
		public final TextView fourthText;

		public StatisticHolder(View itemView) {
			super(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final int position = getAdapterPosition();
					// NO_POSITION means the row is being removed or not yet laid out, so the click
					// is ignored.
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					final int id = ids[position];

					if (TableStore.debug) {
						ServerConfig sc = new ServerConfig(id);
						Logger.verbose(TAG, "Element " + position + " clicked : " + sc.getName());
					}
					if (listener != null) {
						listener.onItemSelected(id);
					}
				}
			});
			firstText = itemView.findViewById(ResourceIds.statisticCode);
			secondText = itemView.findViewById(ResourceIds.statisticName);
			thirdText = itemView.findViewById(ResourceIds.statisticKey);
			fourthText = itemView.findViewById(ResourceIds.statisticNote);
		}
	}
}
