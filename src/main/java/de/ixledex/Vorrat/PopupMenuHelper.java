/*
 * Builds an Android PopupMenu from labels and reports which entry was picked. Each add call gives
 * its item an id 1000 above the last, and submenu children are numbered just above their parent,
 * after optional undo and plus entries. Labels pass through a SuffixNameMap keyed by id. The click
 * handler set up in show derives the label, its group and its index from the id, writes to the
 * ButtonHolder when recording is on, and then calls the plus or select listener.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;

import app.pantry.ButtonHolder;
import app.pantry.Logger;
import app.pantry.ResourceIds2;
import app.pantry.SuffixNameMap;
import app.pantry.TableStore;

/**
 * Helper for {@link PopupMenu} handling
 */
public class PopupMenuHelper {
    private static final String logTag = "a";
    /**
     * Shared by every instance and loaded once by initMenu, from the context of the first helper
     * created.
     */
    private static String clearLabel;
    private static String undoLabel;
    private static String plusLabel;
    private Context context;
    private PopupMenu popupMenu;
    private Menu menu;
    private boolean plusEnabled = false;
    private boolean clearEnabled = false;
    private boolean recordSelections = false;
    /**
     * Id of the most recently added top-level item; it steps by 1000, so the first item gets 1000.
     */
    private int nextId;
    private int parentIndex = -1;
    /**
     * One more than the number of clear and plus entries added. It is both the first child slot
     * inside a submenu and the number subtracted from id/1000 to get an index.
     */
    private int idOffset = 1;
    private ButtonHolder host;
    private Object tag = null;
    private String lastLabel = "";
    private String selectedPath = "";
    private int lastSelectedId = -1;
    private OnSelectListener clickListener = null;
    private OnPlusListener plusListener = null;
    private SuffixNameMap labelFormatter;

    public PopupMenuHelper(View anchor) {
        context = anchor.getContext();
        initMenu(anchor);
    }

    public PopupMenuHelper(ButtonHolder anchor, boolean store) {
        context = anchor.getView().getContext();
        host = anchor;
        recordSelections = store;
        initMenu(anchor.getView());
    }

    /**
     * Returns empty for the separator and plus markers and for the clear, undo and plus labels,
     * otherwise the label unchanged; the three labels stay null until a helper has been created.
     */
    public static String cleanLabel(String label) {
        if (label.equals("--") || label.equals("+")
                || label.equals(clearLabel)
                || label.equals(undoLabel)
                || label.equals(plusLabel)) return "";
        return label;
    }

    private void initMenu(View anchor) {
        labelFormatter = new SuffixNameMap();
        popupMenu = new PopupMenu(context, anchor);
        menu = popupMenu.getMenu();
        if (clearLabel == null) {
            //noinspection StringOperationCanBeSimplified
            clearLabel = context.getString(ResourceIds2.menuClear).intern();
            undoLabel = context.getString(ResourceIds2.menuUndo).intern();
            plusLabel = context.getString(ResourceIds2.menuPlus).intern();
        }
        nextId = 0;
    }

    public void addItem(String label) {
        addItemOrSubMenu(label, null);
    }

    public void addItemOrSubMenu(String label, String[] subLabels) {
        ++nextId;
        nextId += 999;
        if (subLabels == null) {
            // The shown title is what labelFormatter.storeAndStrip returns for this id and label.
            menu.add(0, nextId, nextId, labelFormatter.storeAndStrip(nextId, label));
            return;
        }
        SubMenu subMenu = menu.addSubMenu(0, nextId, nextId, labelFormatter.storeAndStrip(nextId, label));
        // Extras take the first child slots. With clear and plus on, undo gets id+1 and plus id+2,
        // and children start at id+idOffset, here id+3.
        int sub = 1;
        if (clearEnabled) {
            subMenu.add(0, nextId + sub, nextId + sub, undoLabel);
            ++sub;
        }
        if (plusEnabled) {
            subMenu.add(0, nextId + sub, nextId + sub, plusLabel);
        }
        for (int line = 0; line < subLabels.length; ++line) {
            int id = nextId + line + idOffset;
            subMenu.add(0, id, id, labelFormatter.storeAndStrip(id, subLabels[line]));
        }
    }

    public void addSubMenuWithoutExtras(String label, String[] subLabels) {
        // Extras are switched off only for this call and restored afterwards; idOffset is
        // unchanged, so children still start after the skipped slots.
        boolean clr = clearEnabled;
        boolean pls = plusEnabled;
        clearEnabled = false;
        plusEnabled = false;
        addItemOrSubMenu(label, subLabels);
        clearEnabled = clr;
        plusEnabled = pls;
    }

    public void addItems(String[] labels) {
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                // Empty labels are skipped and use no id.
                if (!labels[i].isEmpty()) {
                    addItem(labels[i]);
                }
            }
        }
    }

    public void addClearItem() {
        // Submenus added after this get an undo entry.
        clearEnabled = true;
        addItem(clearLabel);
        ++idOffset;
    }


    public String getSelectedLabel() {
        return labelFormatter.get(lastSelectedId, lastLabel);
    }

    public int getSelectedIndex() {
        // Suppose addClearItem (1000) and setOnPlusListener (2000) were called first. Then
        // idOffset is 3, the next item (3000) is index 0, and a submenu child 4005 gives its
        // parent's index 1. Adding clear or plus later shifts every earlier index down.
        return (lastSelectedId / 1000) - idOffset;
    }

    public Object getTag() {
        return tag;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        clickListener = listener;
        if (TableStore.debug) Logger.verbose(logTag, "click-listener");
    }

    public void setOnPlusListener(OnPlusListener listener) {
        plusListener = listener;
        plusEnabled = true;
        if (TableStore.debug) Logger.verbose(logTag, "plus-listener");
        // The plus item takes the next top-level id; idOffset then counts it.
        addItem(plusLabel);
        ++idOffset;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void show() {
        popupMenu.setOnMenuItemClickListener((item) -> {

            CharSequence title = item.getTitle();

            lastSelectedId = item.getItemId();
            if (title == null) {
                lastLabel = "";
            } else {
                lastLabel = labelFormatter.get(lastSelectedId, title.toString());
            }

            // A submenu header records its label as the path and returns false without recording a
            // value or calling any listener; its children are handled when they are clicked.
            if (item.hasSubMenu()) {
                if (TableStore.debug)
                    Logger.debug(logTag, "click " + lastSelectedId + ": '" + lastLabel + "'");
                parentIndex = (lastSelectedId / 1000) - idOffset;
                selectedPath = labelFormatter.get(parentIndex, lastLabel);
                lastLabel = "";
                return false;
            } else {
                // Rounding the id down to a multiple of 1000 finds the top-level item. For a
                // top-level pick this is the item itself, so its own label becomes the path.
                MenuItem mi = menu.findItem((lastSelectedId / 1000) * 1000);
                CharSequence sub = mi == null ? null : mi.getTitle();
                if (sub == null) {
                    selectedPath = "";
                } else {
                    int path = (lastSelectedId / 1000) * 1000;
                    selectedPath = labelFormatter.get(path, sub.toString());
                }
            }

            if (TableStore.debug)
                Logger.debug(logTag, "click " + lastSelectedId + ": '" + selectedPath + "." + lastLabel + "'");

            if (lastLabel.equals(plusLabel)) {
                lastLabel = "";
                // A submenu entry's id lies between the 1000 steps: its plus hands on the group.
                if (lastSelectedId % 1000 != 0) {
                    plusListener.onPlus(selectedPath);
                } else {
                    plusListener.onPlus("");
                }
                return true;
            } else if (lastLabel.equals(clearLabel)) {
                // Clear empties the label and path and, when recording, stores the marker "--",
                // which cleanLabel maps back to empty.
                lastLabel = "";
                selectedPath = "";
                if (recordSelections) host.setValue("--");
            } else if (lastLabel.equals(undoLabel)) {
                lastLabel = "";
                // Undo stores the group path, the submenu header's label, in place of the child.
                if (recordSelections) host.setValue(selectedPath);
            } else if (recordSelections) {
                host.setValue(lastLabel);
            }
            // Every branch except plus reaches the select listener, which reads the result through
            // the getters.
            if (clickListener != null) clickListener.onSelect(this);
            return true;
        });
        popupMenu.show();
    }

    public interface OnSelectListener {
        void onSelect(PopupMenuHelper host);
    }

    public interface OnPlusListener {

        /**
         * Called when the plus entry is selected.
         */
        void onPlus(String subSelection);
    }
}
