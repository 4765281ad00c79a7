/*
 * Fills a RecyclerView from an array of product ids and loads each ProductItem by id when a row is
 * bound, so rows always show stored data. The row layout is chosen from the details and grid flags
 * plus Vorrat.listSize. A tap goes to an external ItemClickListener if one is set, and otherwise
 * opens ItemPopup. A long press can open an amount dialog that saves the item and redraws the row
 * through applyPendingChange. The changedPosition field connects a click to that later redraw. The
 * bindingInProgress flag keeps checkbox listeners from writing marks while rows are being filled.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import app.pantry.AppState;
import app.pantry.ColorResourceIds;
import app.pantry.LayoutTemplate;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.Photo;
import app.pantry.ProductItem;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.TableStore;

/**
 * Adapter für Produktlisten (Hauptansicht).
 * <p>
 * Bietet RecyclerView.Adapter mit eigenem ViewHolder für die Hauptliste.
 * Unterstützt benutzerdefinierte Label-Formate, Bestandsänderungsdialoge
 * und Kontextmenü bei Langklick.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    private static final String TAG = "m";


    /** Produktauswahl-Callback. */
    public interface ItemClickListener
    {
        /**
         * id is the database id taken from itemIds, not the list position. longClick separates a
         * long press from a tap.
         */
        void onItemClick (int id, boolean longClick);
    }

    /** gespeicherter Datensatz für asynchrone Bestandsänderung. */
    private static ProductItem pendingItem;


    /**
     * Indexed by adapter position. A single entry of -1 means an empty list, and getItemCount then
     * reports 0 rows.
     */
    private int[] itemIds; /* Ids der aktuellen Liste.  */
    private ItemClickListener  itemClickListener;
    /**
     * Only counted when debug is on. updateItems resets it to 0.
     */
    private int inflatedCount;
    /** Position des zuletzt geklickten Elements (für das Neuzeichnen). */
    private int changedPosition = -1;
    /**
     * True only while bindItem runs, so setChecked during binding does not reach the database
     * through the checkbox listener.
     */
    private boolean bindingInProgress;
    /** Platzhaltergrafik, beim ersten ViewHolder gemerkt. */
    private Drawable placeholder = null;
    private Context context;

    /**
     * These flags are copied from Vorrat once, in the constructor. The date, unit, field and size
     * settings are read again on each bind or inflate.
     */
    private boolean showDetails, useCustomFormat, gridLayout;


    /** Initialisiere den Adapter für die RecyclerView. */
    public ItemAdapter(Context context, int[] itemIds)
    {
        this.context = context;
        this.itemIds = itemIds;
        useCustomFormat = false;
        showDetails = Vorrat.showDetails;
        // The custom format applies only when details are shown and LayoutTemplate.loadLayout(1)
        // returns true. Otherwise the built-in comma-separated label is used.
        if (showDetails && LayoutTemplate.loadLayout(1))  useCustomFormat = true;
        gridLayout = Vorrat.gridLayout;
        inflatedCount = 0;
        // Each new adapter clears the shared selection to -1.
        AppState.itemSelection = -1;
        itemClickListener = null;
    }

    /** Element soll angezeigt werden. */
    public void bindItem(ItemViewHolder holder, int position)
    {
        if (TableStore.debug) Logger.verbose(TAG, "Element "+position+" set.");

		// Initialisierung 
		ProductItem it = new ProductItem(itemIds[position]);
		
		
    	// Flag für Binding setzen
    	bindingInProgress = true;
    	
    	
        // manuelle Steuerelemente                         
        // Status (abgehackt oder ausgewählt) anzeigen     
        if (holder.checkBox != null)  
		{
			// The mark is read from the database on every bind, so a recycled checkbox does not
			// keep the state of the previous row.
			holder.checkBox.setChecked(ProductItem.database.isMarked(itemIds[position]));
			// The checkbox listener has no other way to find its row, so the position is stored in
			// the tag.
			holder.checkBox.setTag(position);
		}
        		                                                
											                    
 		// Texte setzen
 		if (it.getAmount().equals("0"))
 			holder.titleView.setTextColor (LocaleHelper.zeroTextColor());
 		else
 			holder.titleView.setTextColor (context.getResources().getColor(ColorResourceIds.itemText));
		
		
		// Without details, buildLabel produces the whole text. Its flag is true only for the last
		// row, and only when that row is past position 3.
		if (showDetails)
		{
			String label;
			
			if (useCustomFormat)
				label = LayoutTemplate.format(it);
			else
			{
				// Name + opt. Artikelinfos ergaenzen
				label = it.getName();

				// Each optional field is appended only when its setting is on and its value is not
				// empty, so no empty ", " parts appear. Example: name "Milk", date hidden, units
				// "1 l", category "Dairy" gives "Milk, 1 l, Dairy".
				if (!Vorrat.hideDate && !it.getDate().isEmpty())
					label += ", " + DataTable.toDateString(it.getDate());


				if (Vorrat.showUnits && !it.getQuantity().isEmpty())
					label += ", " + it.getQuantity();

				if (Vorrat.showExpiry && !it.getExpiryDate().isEmpty())
					label += ", " + it.getExpiryDisplay();

				if (Vorrat.showCategories && !it.getCategory().isEmpty())
					label += ", " + it.getCategory();

				if (Vorrat.showLocations && !it.getStorageLocation().isEmpty())
					label += ", " + it.getStorageLocation();

				if (Vorrat.showStore && !it.getStore().isEmpty())
					label += ", " + it.getStore();
			}


			// dem letzten Element Leerzeilen anhängen
			if (itemIds.length == position+1) label += "\n \n \n \n ";
			// The blank lines appended just above make only the last row taller. With 5 ids, only
			// position 4 gets them.
			holder.titleView.setText(label);


			// In details mode the amount is shown in its own subtitle view, not in the label.
			holder.subtitleView.setText(it.getAmount());
		}
		else 
			holder. titleView.setText(it.buildLabel(position > 3 && itemIds.length == position + 1));


        // Foto laden, sonst Platzhalter
        if (holder.thumbnail != null)
        {
            // The placeholder is set first, because a recycled holder may still show another
            // item's photo. It is replaced only when the path is not empty and
            // Photo.getFileIfAllowed returns a file.
            holder.thumbnail.setImageDrawable(placeholder);
            String photoPath = it.getPhoto();
            if (!photoPath.isEmpty())
            {
                File pc = Photo.getFileIfAllowed(photoPath);
                if (pc != null) holder.thumbnail.setImageURI(Uri.fromFile(pc));
            }
        }


		// Flag für Binding löschen
		bindingInProgress = false;
    }

       
    /**  View-Layout für das ListItem wird aufgebaut. Die Gesten etc brauchen das ViewHolder Register. */
    @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        
        // The size mapping is the same in each branch: listSize 0 or less uses the base layout, 1
        // uses medium, 2 uses large, and 3 or more uses XL. Details in grid mode has a single
        // layout whatever the size.
        if (showDetails)
        {
            /* Je nach Größeneinstellung unterschiedliche Layouts */
            if (gridLayout)
            {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIdsOne.itemDetailsGrid, parent, false);
            }
            else
            {
                if (Vorrat.listSize > 2)
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(ResourceIdsOne.itemDetailsXl, parent, false);
                else if (Vorrat.listSize > 1)
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(ResourceIdsOne.itemDetailsLarge, parent, false);
                else if (Vorrat.listSize > 0)
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(ResourceIdsOne.itemDetailsMedium, parent, false);
                else
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(ResourceIdsOne.itemDetails, parent, false);
            }
        }
        else 
        {
        	if (gridLayout)
            {
        		/*  Je nach Größeneinstellung unterschiedliche Layouts */
	            if (Vorrat.listSize > 2)
	                itemView = LayoutInflater.from(parent.getContext())
	                        .inflate(ResourceIdsOne.itemGridXl, parent, false);
	            else if (Vorrat.listSize > 1)
	                itemView = LayoutInflater.from(parent.getContext())
	                        .inflate(ResourceIdsOne.itemGridLarge, parent, false);
	            else if (Vorrat.listSize > 0)
	                itemView = LayoutInflater.from(parent.getContext())
	                        .inflate(ResourceIdsOne.itemGridMedium, parent, false);
	            else 
	                itemView = LayoutInflater.from(parent.getContext())
	                        .inflate(ResourceIdsOne.itemGrid, parent, false);
            }
            else
            {
	    		if (Vorrat.listSize > 2) 
	    			itemView = LayoutInflater.from(parent.getContext())
	                        .inflate(ResourceIdsOne.itemListXl, parent, false);
	    		else if (Vorrat.listSize > 1)
	    			itemView = LayoutInflater.from(parent.getContext())
	                        .inflate(ResourceIdsOne.itemListLarge, parent, false);
	    		else if (Vorrat.listSize > 0)
	    			itemView = LayoutInflater.from(parent.getContext())
	                        .inflate(ResourceIdsOne.itemListMedium, parent, false);
	    		else
	    			itemView = LayoutInflater.from(parent.getContext())
	                        .inflate(ResourceIdsOne.itemList, parent, false);
            }
        }
 
        // Counts inflations only for the debug log.
        if (TableStore.debug) { inflatedCount++; Logger.verbose(TAG, " "+inflatedCount+". View inflated"); }


        // das verwendete View-Layout angeben Item auftragen:
        return new ItemViewHolder(itemView);
    }
    
    /** Komponenten eines Listenelements. */
    public class ItemViewHolder extends RecyclerView.ViewHolder
    {	
    	/**
    	 * The checkbox is looked up only in grid mode and is null otherwise, which is why bindItem
    	 * checks for null.
    	 */
    	public final CheckBox checkBox;			// zum Auswaehlen oder Abhaken
        public final TextView titleView, subtitleView;
        /**
         * May be null when the chosen layout has no photo view, so every use checks it.
         */
        public final ImageView thumbnail;   // Foto


        /**  Gesten und Komponenten des Listenelements einrichten. */
        public ItemViewHolder(View view)
        {
            super(view);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    // getAdapterPosition can return -1 or a stale index while the list is
                    // changing, so the position is checked against itemIds before use.
                    int tag = getAdapterPosition();

                    if (TableStore.debug && tag >= 0 && tag < itemIds.length)
                    {
                        ProductItem it = new ProductItem(itemIds[tag]);
                        Logger.verbose(TAG, "Element "+tag+" clicked : "+it.getName());
                    }
                    
                    if (tag < 0 || tag >= itemIds.length) return;
                            
                    int id = itemIds[tag];
                    
	            	// With an external listener the row only flashes. Without one, the row stays
	            	// highlighted, becomes the popup anchor and remembers its position for
	            	// applyPendingChange.
	            	if (itemClickListener != null)
	            	{
	            		flashBackground(view);
	            		itemClickListener.onItemClick(id, false);
	            	}
	            	else
	            	{
	            		highlightView(view);
	            		changedPosition = tag;
	            		ItemPopup.show(context, view, id, true, false);
	            	}
                }
            });
            
            view.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override public boolean onLongClick(View view) 
                {
                    int tag = getAdapterPosition();

                    if (TableStore.debug && tag >= 0 && tag < itemIds.length)
                    {
                        ProductItem it = new ProductItem(itemIds[tag]);
                        Logger.verbose(TAG, "Element "+tag+" longclicked : "+it.getName());
                    }
                    
                    // Returning true even for an invalid position still consumes the long press,
                    // so no tap is delivered after it.
                    if (tag < 0 || tag >= itemIds.length) return true; /* konsumieren */
                    
                    int id = itemIds[tag];
                    
                    if (itemClickListener != null) itemClickListener.onItemClick(id, true);
                	else
					{
						// With long-click amounts enabled, an item without a bulk value gets the
						// amount dialog directly, and an item with one gets the long-click popup.
						if (Vorrat.longClickAmount) // Langklick-Aktionen für Bestandsänderung aktiviert?
						{
							// The item is kept in a static field so the dialog's OK handler, which
							// runs later, can reach it. A second long press before OK replaces it.
							pendingItem = new ProductItem(id);     // Werte für die Aktion 'Bestandsänderung' behalten
							changedPosition = tag;    				//  und Tag, für den neu geschrieben wird
							if (!pendingItem.hasBulk())
								showAmountDialog();       			//   Anzahl-Eingabe zeigen
							else
								ItemPopup.show(context, view, id, true, true);
						}
						else
						{
							// Popup direkt anzeigen, aktuelle Komponente als Anker speichern
							changedPosition = tag;
							ItemPopup.show(context, view, id, true, true);
						}
					}

					return true;
                }
            });

            // Checkbox: Änderungen während des Bindens ignorieren
            if (gridLayout)
			{
 				checkBox = view.findViewById(ResourceIds.itemCheckBox);
				checkBox.setTag(-1);
				// The listener fires on every setChecked, including the one in bindItem. The flag
				// limits database writes to user taps. The tag is -1 until the first bind, so a
				// change before that writes nothing.
				checkBox.setOnCheckedChangeListener((button, isChecked) -> {
					if (!bindingInProgress)
					{
						int position = (Integer) button.getTag();
						if (position >= 0 && position < itemIds.length)
							ProductItem.database.setMark(itemIds[position], isChecked);
					}
				});
			}
			else checkBox = null;

			// initialisiere komponenten
			titleView = view.findViewById(ResourceIds.itemTitle);
			subtitleView = view.findViewById(ResourceIds.itemSubtitle);
			// The drawable from the first inflated layout that has a photo view is kept as the
			// placeholder used to reset recycled images.
			thumbnail = view.findViewById(ResourceIds.itemPhoto);

            // Platzhaltergrafik beim ersten Mal merken
            if (placeholder == null && thumbnail != null)
                placeholder = thumbnail.getDrawable();
        }
    }


    /** Die Liste auf die angegebene Id-Liste umstellen. */
    public void updateItems(int[] ids)
    {
    	// Ids stellen die Datenbasis dar:
    	itemIds = ids;
        
    	// virtuelles Redraw mit kompletter Neuzuweisung:
    	inflatedCount = 0;
        if (TableStore.debug) Logger.debug(TAG, "DataSetChanged");
        // Every id may have changed, so all rows are rebound instead of single positions.
        notifyDataSetChanged();
    }


    /** Mengendialog öffnen (Fallback wenn kein Gebindewert gesetzt). */
    private void showAmountDialog()
    {
        // Restricted to digits, so the parser receives numeric text.
        EditText amountInput = new EditText(context);
        // Zahleneingabe
        amountInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

        String unit = context.getString (ResourceIds2.amountPrompt);
        String current = pendingItem.getAmount();
        // Example: an amount of "3" gives the message "<prompt> (3)". An empty amount shows only
        // the prompt.
        String msg = (!current.isEmpty()) ? unit+" ("+current+")" : unit;


        // Dialog aufbauen
        new AlertDialog.Builder(context)
                .setTitle(pendingItem.getName())
                .setMessage (msg)
                .setView(amountInput)
                .setPositiveButton("OK", (d, w) -> {
                    // flush stores the amount before the redraw, because bindItem builds a new
                    // ProductItem from the id and would otherwise read the old value.
                    float val = DataTable.parseFloatValue( amountInput.getText().toString() );
                    pendingItem.setAmount(DataTable.formatFloatTrimmed( val ));
                    pendingItem.flush();
                    applyPendingChange();
                })
                .setNegativeButton("Abbrechen", null)
                .show();
    }


    // === Hervorhebungsanimationen ===

    /** Hebt den Hintergrund kurz hervor und setzt ihn nach 300 ms zurück. */
    private void flashBackground(final View view)
    {
        // Handler() binds to the looper of the calling thread, which is the UI thread in a click
        // handler. The reset sets the default background, not whatever colour the view had before.
        view.setBackgroundColor (context.getResources().getColor(LocaleHelper.highlightColor()));


        new Handler().postDelayed(new Runnable() {
            @Override public void run()
            {
            	if (TableStore.debug) Logger.debug (TAG, "hinter 300ms");
            	view.setBackgroundColor (context.getResources().getColor(LocaleHelper.defaultBackgroundColor()));
            }
        }, 300);
	}

	/** Hebt ein Listenelement dauerhaft farblich hervor und setzt den Popup-Anker. */
	private void highlightView(View view)
	{
		// The highlight is not undone here. The view is also passed to ItemPopup as its anchor.
		view.setBackgroundColor(context.getResources().getColor(LocaleHelper.highlightColor()));
		ItemPopup.setAnchor(view);
	}


    // === ListAdapter-Methoden ===

	/** Anzahl der Listenelemente zurückgeben. */
	@Override public int getItemCount()
	{
		// aber keinen bei der dummieliste
		int n = itemIds.length;
		// Example: {-1} gives 0 rows, while {-1, 5} gives 2 rows.
		if (n == 1 && itemIds[0] == -1) n = 0;

		return n;
	}


	/** Bindet ein Element an den ViewHolder. */
	@Override public void onBindViewHolder(ItemViewHolder holder, int position)
	{
		bindItem(holder, position);
	}




	/** setze einen Produktauswahl-Listener. */
	public void setItemClickListener(ItemClickListener listener)
	{
		itemClickListener = listener;
		if (TableStore.debug)  Logger.verbose (TAG, "set produktauswahl-listener");
	}


	/** Zeichnet das zuletzt geänderte Element neu. */
	public void applyPendingChange()
	{
		// It only redraws when a click recorded a position. Resetting to -1 makes a second call do
		// nothing until another click sets a new position.
		if (changedPosition >= 0)
		{
			if (TableStore.debug) Logger.debug(TAG, "ItemChanged Pos " + changedPosition);
			notifyItemChanged(changedPosition);
			changedPosition = -1;
		}
	}
}
