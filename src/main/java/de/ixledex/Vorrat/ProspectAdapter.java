package de.ixledex.Vorrat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.ShopEntry;
import app.pantry.TableStore;

/**
 * Adapter für die Einkaufsort-Liste.
 * <p>
 * Bietet RecyclerView.Adapter mit eigenem ViewHolder für Einkaufsorte.
 * Enthält eine Checkbox für Status-Anzeige (aktiv/inaktiv) und ein Textfeld
 * für die Ladenbezeichnung.
 */
public class ProspectAdapter extends RecyclerView.Adapter<ProspectAdapter.ProspectViewHolder> {
	
	/** Klick-Callback für die Einkaufsort-Auswahlliste. */
	public interface ProspectClickListener
	{
		void onItemClick(int itemId);
	}


    private static final String TAG = "n";

    private int[] itemIds;			/* Ids der aktuellen Liste.  */

    private ProspectClickListener itemClickListener;
    private Context context;
    private int selectedPosition = -1, inflatedCount;
    /**
     * True only while bindItem runs, so the checkbox listener ignores setChecked calls made during
     * binding and writes only user changes.
     */
    private boolean bindingInProgress;
    
    
	/** Initialisiere den Adapter für die RecyclerView. */
	public ProspectAdapter(Context context, int[] itemIds)
	{
        this.context = context;
        this.itemIds = itemIds;

        inflatedCount = 0;
        itemClickListener = null;
	}
	
	public void bindItem (ProspectViewHolder holder, int position)
    {
        if (TableStore.debug) Logger.verbose(TAG, "Element "+position+" set.");

        // Initialisierung
        ShopEntry shop = new ShopEntry(itemIds[position]);


        // Flag für Binding setzen
        bindingInProgress = true;


        // manuelle Steuerelemente
        // Status (abgehackt oder ausgewählt) anzeigen
        holder.checkBox.setChecked(ShopEntry.db.isMarked(itemIds[position]));
        // The listener reads this tag to find the row's id. It stays -1 until the first bind.
        holder.checkBox.setTag(position);

        // Texte setzen
        holder.titleView.setText (shop.getName());


        // Flag für Binding löschen
        bindingInProgress = false;
    }
    
	/**  View-Layout für das ListItem wird aufgebaut. Die Gesten etc brauchen das ViewHolder Register. */
	@Override
	public ProspectViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView;

		itemView = LayoutInflater.from(parent.getContext())
				.inflate(ResourceIdsOne.prospectItem, parent, false);
	
		if (TableStore.debug)
		{ 
			inflatedCount++; 
			Logger.verbose(TAG, " "+inflatedCount+". View inflated"); 
		}


		
		// das verwendete View-Layout angeben Item auftragen:
		return new ProspectViewHolder(itemView);
	}

    /** Komponenten eines Listenelements. */
    public class ProspectViewHolder extends RecyclerView.ViewHolder
    {
        public final CheckBox checkBox;
        public final TextView titleView;


        /**  Gesten und Komponenten des Listenelements einrichten. */
        public ProspectViewHolder(View view)
        {
            super(view);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    // Position und Name für die Logzeile vorbereiten
                    int position = getAdapterPosition();
                    // getAdapterPosition() can return -1 or a stale position; such clicks are
                    // ignored.
                    if (position < 0 || position >= itemIds.length) return;
                    int id = itemIds[position];

                    if (TableStore.debug)
                    {
                        ShopEntry shop = new ShopEntry(id);
                        Logger.verbose(TAG, "Element "+position+" clicked : "+shop.getName());
                    }

                    // Wenn der Auswahl-Listener gesetzt ist, anderes Verhalten
                    if (itemClickListener != null)
                    {
                        itemClickListener.onItemClick(id);
                        return;
                    }


                    // Without a listener, the click toggles the stored checked state of this
                    // entry.
                    if (position >= 0 && position < itemIds.length) {
                        ShopEntry.db.setMark(itemIds[position], !ShopEntry.db.isMarked(itemIds[position]));
                        notifyItemChanged(position);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override public boolean onLongClick(View view)
                {
                    // Position und Name für die Logzeile vorbereiten
                    int position = getAdapterPosition();

                    if (TableStore.debug && position >= 0 && position < itemIds.length)
                    {
                        ShopEntry shop = new ShopEntry(itemIds[position]);
                        Logger.verbose(TAG, "Element "+position+" longclicked : "+shop.getName());
                    }

					// Always consumed so no normal click follows. Without a listener the long
					// click does nothing else.
					if (position < 0 || position >= itemIds.length) return true;

					int id = itemIds[position];

					if (itemClickListener != null) itemClickListener.onItemClick(id);

                    return true;
                }
            });

            // Checkbox: Änderungen während des Bindens ignorieren
            checkBox = view.findViewById(ResourceIds.itemCheckBox);
            checkBox.setTag(-1);
            // Writes only user changes. Taps during binding or on a row that has not been bound
            // yet are dropped by the flag and range checks.
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (!bindingInProgress)
                {
                    int position = (Integer) button.getTag();
                    if (position >= 0 && position < itemIds.length)
                        ShopEntry.db.setMark(itemIds[position], isChecked);
                }
            });

			
			// initialisiere komponenten
            titleView = view.findViewById(ResourceIds.itemTitle);
        }
    }
	
    
    /** setze einen Prospektauswahl-Listener. */ 
    public void setOnItemClickListener(ProspectClickListener listener) 
    {		        	
    		itemClickListener = listener;
    		if (TableStore.debug)  Logger.verbose (TAG, "set prospektauswahl-listener");
   	}
       
   	
	@Override public int getItemCount()
	{
		// aber keinen bei der dummieliste
		int n = itemIds.length;
		// A single id of -1 marks the empty placeholder list and counts as zero rows.
		if (n == 1 && itemIds[0] == -1) n = 0;

		return n;
	}
	
	
	/** Die Liste auf die angegebene Id-Liste umstellen. */
	public void updateItems(int[] ids)
	{
		// Ids stellen die Datenbasis dar:
		itemIds = ids;
        
    	// virtuelles Redraw mit kompletter Neuzuweisung:
    	inflatedCount = 0;
        if (TableStore.debug) Logger.debug(TAG, "DataSetChanged");
        // The ids array is kept as given, and every row is rebound.
        notifyDataSetChanged();
	}

	@Override public void onBindViewHolder(ProspectViewHolder holder, int position)
	{
		bindItem(holder, position);
	}
	
}
