/*
 * Shows articles, given as an array of ids, in a RecyclerView, either as a grid with checkboxes or
 * as a list. The item layout is one of four levels picked by Vorrat.listSize. Each bind builds an
 * Article for the id and fills the text, from the compact template or an HTML summary, and an
 * optional photo. Clicks and long clicks go to a listener set with setListener; without one they
 * open ItemPopup at the row. In the grid, checkbox changes write marks to Article.repository, and
 * the binding flag keeps the setChecked calls made while binding from writing back.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.LayoutTemplate;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.Photo;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.TableStore;

public class ItemAdapter2 extends RecyclerView.Adapter<ItemAdapter2.ItemViewHolder> {

    private static final String TAG = ItemAdapter2.class.getSimpleName();

    /**
     * Read from Vorrat.gridLayout only in the constructor. A change to that setting needs a new
     * adapter to take effect.
     */
    private boolean useGrid;
    /**
     * True only when the compact view setting is on and layout template 2 loads.
     */
    private boolean compact;

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public final CheckBox checkBox;
        public final TextView textView;
        public final ImageView imageView;

        public ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be -1 (NO_POSITION) or out of range after setIds, so it is
                    // checked against ids.length before use.
                    final int pos = getAdapterPosition();
              {
                        if (TableStore.debug && pos >= 0 && pos < ids.length) {
                            Article article = new Article(ids[pos]);
                            Logger.verbose(TAG, "Element " + pos + " clicked : " + article.getName());
                        }
                        if (pos >= 0 && pos < ids.length) {
                            int ia = ids[pos];
                            if (listener != null) {
                                // With a listener the row flashes for a moment only; without one
                                // it stays highlighted and becomes the popup anchor.
                                flashBackground(v);
                                listener.onSelected(ia, false);
                            } else {
                                selectView(v);
                                selected = pos;
                                // Both paths pass false as the fourth argument; the fifth is false
                                // for a click and true for a long click.
                                ItemPopup.show(context, v, ia, false, false);
                            }
                        }
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int pos = getAdapterPosition();
           {
                        if (TableStore.debug && pos >= 0 && pos < ids.length) {
                            Article article = new Article(ids[pos]);
                            Logger.verbose(TAG, "Element " + pos + " longclicked : " + article.getName());
                        }
                        if (pos >= 0 && pos < ids.length) {
                            int ia = ids[pos];
                            if (listener != null)
                                listener.onSelected(ia, true);
                            else {
                                selected = pos;
                                ItemPopup.show(context, v, ia, false, true);
                            }
                        }
                    }
                    // Returning true consumes the long click, so no ordinary click follows it.
                    return true;
                }
            });

            if (useGrid) {
                checkBox = view.findViewById(ResourceIds.itemCheck);
                // The tag holds the bound position; -1 until the first bind, which the range check
                // in the listener rejects.
                checkBox.setTag(-1);
                checkBox.setOnCheckedChangeListener((b, checked) -> {
                    // True only inside bindItem, so the state set there is not taken as user
                    // input.
                    if (!binding) {
                        int pos1 = (Integer) b.getTag();
                        if (pos1 >= 0 && pos1 < ids.length)
                            Article.repository.setMark(ids[pos1], checked);
                    }
                });
            } else
                checkBox = null;

            textView = view.findViewById(ResourceIds.itemText);
            imageView = view.findViewById(ResourceIds.itemImage);
            // Taken from the first holder's image view and reused to reset the images of recycled
            // rows.
            if (placeholder == null && imageView != null)
                placeholder = imageView.getDrawable();
        }
    }

    public interface OnTemplateSelectedListener {
        void onSelected(int id, boolean longclicked);
    }

    private Drawable placeholder = null;
    private Context context;
    private OnTemplateSelectedListener listener;
    private int[] ids;
    private int selected = -1;
    private boolean binding;
    /**
     * Increased only in debug mode, for logging; reset by setIds.
     */
    private int inflatedCount;

    public ItemAdapter2(Context ctx, int[] mids) {
        context = ctx;
        ids = mids;
        useGrid = Vorrat.gridLayout;

        compact = false;
        // Compact text needs the compact view setting and a successful load of layout template 2.
        if (Vorrat.compactView && LayoutTemplate.loadLayout(2)) compact = true;
        inflatedCount = 0;
        // Creating an adapter clears the shared item selection.
        AppState.itemSelection = -1;
        listener = null;
    }

    private void flashBackground(View view) {

        view.setBackgroundColor(context.getResources().getColor(LocaleHelper.highlightColor()));
        // Restores the default background after 300 ms, even if the view has been rebound to
        // another item in the meantime.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (TableStore.debug)
                    Logger.debug(TAG, "hinter 300ms");

                view.setBackgroundColor(context.getResources().getColor(LocaleHelper.defaultBackgroundColor()));
            }
        }, 300);
    }

    private void selectView(View view) {
        // Unlike flashBackground, this highlight is not reset here.
        view.setBackgroundColor(context.getResources().getColor(LocaleHelper.highlightColor()));
        ItemPopup.setAnchor(view);
    }

    public void setListener(OnTemplateSelectedListener list) {
        listener = list;
        if (TableStore.debug) Logger.verbose(TAG, "set templateauswahl-listener");
    }

    public void setIds(int[] mids) {
        ids = mids;
        inflatedCount = 0;
        if (TableStore.debug) Logger.debug(TAG, "DataSetChanged");
        // Refreshes every row, because positions into the old array no longer apply.
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (useGrid) {
            // listSize above 2 picks level 3, 2 picks level 2, 1 picks level 1, and 0 or less
            // picks level 0.
            if (Vorrat.listSize > 2)
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.gridItemLevel3, parent, false);
            else if (Vorrat.listSize > 1)
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.gridItemLevel2, parent, false);
            else if (Vorrat.listSize > 0)
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.gridItemLevel1, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.gridItemLevel0, parent, false);

        }
        else
        {
            if (Vorrat.listSize > 2)
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.listItemLevel3, parent, false);
            else if (Vorrat.listSize > 1)
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.listItemLevel2, parent, false);
            else if (Vorrat.listSize > 0)
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.listItemLevel1, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsOne.listItemLevel0, parent, false);
        }
        if (TableStore.debug) {
            inflatedCount++;
            Logger.verbose(TAG, " " + inflatedCount + ". View inflated");
        }
        return new ItemViewHolder(view);
    }

    public void bindItem(ItemViewHolder holder, int pos) {

        if (TableStore.debug)
            Logger.verbose(TAG, "Element " + pos + " set.");

        Article art = new Article(ids[pos]);
        binding = true;

        if (holder.checkBox != null) {
            // setChecked runs while binding is true, so the listener ignores it; the tag is
            // updated afterwards.
            holder.checkBox.setChecked(Article.repository.isMarked(ids[pos]));
            holder.checkBox.setTag(pos);
        }

        if (compact) {
            // The last item of a list longer than four gets three extra blank lines; for example,
            // with 6 ids this applies only at position 5. The same condition goes to
            // toHtmlSummary.
            if (pos > 3 && ids.length == pos + 1)
                holder.textView.setText(LayoutTemplate.formatArticle(art) + "\n \n \n");
            else
                holder.textView.setText(LayoutTemplate.formatArticle(art));
        }
        else {
            holder.textView.setText(art.toHtmlSummary(pos > 3 && ids.length == pos + 1));
        }

        if (holder.imageView != null) {
            // The placeholder is set first, so a recycled row does not keep the previous photo
            // when there is no photo or getFileIfAllowed returns null.
            holder.imageView.setImageDrawable(placeholder);
            String photoName = art.getPhoto();
            if (!photoName.isEmpty()) {
                File f = Photo.getFileIfAllowed(photoName);
                if (f != null)
                    holder.imageView.setImageURI(Uri.fromFile(f));
            }
        }
        binding = false;
    }

    @Override
    public void onBindViewHolder(ItemAdapter2.ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        int n = ids.length;
        // An array holding only -1 means empty: {-1} gives 0, while {-1, 3} gives 2.
        return ((n == 1 && ids[0] == -1 ? 0: n));
    }
}
