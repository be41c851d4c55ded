/*
 * Binds an array of menu items to rows of a layout, letting the ArrayAdapter superclass inflate
 * each row and put the item's text in the title view, then adjusting the rest by hand. A row can
 * show a divider between groups, a radio button for the selected position or positions, a per-item
 * toggle button, an optional description, and an icon on the left or right whose taps go to a
 * listener. Item fields are read from the kept array on every bind; the selection and single-line
 * setters call notifyDataSetChanged, while the resource id and icon position setters apply only as
 * rows are next bound.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.pelmerio.globallib.R;

public class MenuAdapter extends ArrayAdapter<MenuAdapter.MenuItem> {

    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;

    private final MenuItem[] items;
    private final Context context;

    private final int titleResID;

    private int descriptionResID;
    /**
     * Drives the radio buttons only while selectedPositions is null.
     */
    private int selectedPosition = 0;
    /**
     * When set, a row's radio is checked if its position appears anywhere in this array.
     */
    private int[] selectedPositions;
    /**
     * At 0, getView leaves that control untouched; a positive id both names the view in the row
     * layout and turns the control on.
     */
    private int radioButtonResID, toggleButtonResID;

    private boolean singleLine = false;
    private int iconPosition = POSITION_LEFT;

    private OnIconClickListener onIconClickListener;

    public MenuAdapter(Context context, int layoutID, int titleResID, MenuItem[] items) {
        super(context, layoutID, titleResID, items);

        this.context = context;
        this.titleResID = titleResID;
        this.items = items;
    }

    public MenuAdapter(Context context, int layoutID, int titleResID, int descriptionResID, MenuItem[] items) {
        super(context, layoutID, titleResID, items);

        this.context = context;
        this.titleResID = titleResID;
        this.descriptionResID = descriptionResID;
        this.items = items;
    }

    public OnIconClickListener getOnIconClickListener() {
        return onIconClickListener;
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        this.onIconClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Also flips that item's checked flag, which drives its toggle button; calling twice with the
     * same position restores the flag. A position outside the array throws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.items[selectedPosition].checked = !this.items[selectedPosition].checked;
        this.notifyDataSetChanged();
    }

    public int[] getSelectedPositions() {
        return selectedPositions;
    }

    public void setSelectedPositions(int[] selectedPositions) {
        this.selectedPositions = selectedPositions;
        this.notifyDataSetChanged();
    }

    public int getRadioButtonResID() {
        return radioButtonResID;
    }

    public void setRadioButtonResID(int radioButtonResID) {
        this.radioButtonResID = radioButtonResID;
    }

    public int getToggleButtonResID() {
        return toggleButtonResID;
    }

    public void setToggleButtonResID(int toggleButtonResID) {
        this.toggleButtonResID = toggleButtonResID;
    }

    public boolean getSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean bool) {
        this.singleLine = bool;
        this.notifyDataSetChanged();
    }

    public int getIconPosition() {
        return iconPosition;
    }

    public void setIconPosition(int iconPosition) {
        this.iconPosition = iconPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The holder rides on the view's tag, so the findViewById lookups happen once per inflated
        // row, not on every bind.
        if (view.getTag() == null) {
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        final MenuItem item = this.items[position];

        // The divider marks the first item of each new group: groups 0, 0, 1, 1, 0 show it at
        // positions 2 and 4 only.
        if (position > 0 && item.group != this.items[position - 1].group) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        if (radioButtonResID > 0) {
            holder.radioButton.setVisibility(View.VISIBLE);

            if (selectedPositions != null) {
                // Unchecked first because rows are reused; a recycled view would otherwise keep
                // the check from its old position.
                holder.radioButton.setChecked(false);

                for (int pos : selectedPositions) {
                    if (position == pos) {
                        holder.radioButton.setChecked(true);
                        break;
                    }
                }
            } else {
                holder.radioButton.setChecked(position == selectedPosition);
            }
        }

        if (toggleButtonResID > 0) {
            if (item.showToggleButton) {
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setChecked(item.checked);
            } else {
                holder.toggleButton.setVisibility(View.GONE);
            }
        }

        if (holder.description != null) {
            if (item.description != null && !item.description.equals("")) {
                holder.description.setText(item.description);
                holder.description.setSingleLine(this.singleLine);
                // Single-line text is cut at the end; multi-line text that still overflows is cut
                // in the middle.
                holder.description.setEllipsize(this.singleLine ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        }

        holder.title.setSingleLine(this.singleLine);
        holder.title.setEllipsize(this.singleLine ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);

        if (item.icon > 0) {
            ImageView iconView = null;

            // Only POSITION_LEFT and POSITION_RIGHT pick a view; any other value leaves both icon
            // views as they were.
            switch (this.iconPosition) {
                case POSITION_LEFT:
                    iconView = holder.iconLeft;
                    break;

                case POSITION_RIGHT:
                    iconView = holder.iconRight;
                    break;
            }

            if (iconView != null) {
                // Cleared first because the view may come from another row, whose listener would
                // report the wrong item.
                iconView.setOnClickListener(null);

                if (this.onIconClickListener != null) {
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MenuAdapter.this.onIconClickListener.onIconClick(item);
                        }
                    });
                }

                Drawable icon = ContextCompat.getDrawable(this.context, item.icon);

                iconView.setImageDrawable(icon);
                iconView.setVisibility(View.VISIBLE);
            }
        } else {
            // Both sides are hidden for items without an icon, so a reused row drops an icon from
            // its previous item.
            holder.iconLeft.setVisibility(View.GONE);
            holder.iconRight.setVisibility(View.GONE);
        }

        return view;
    }

    public interface OnIconClickListener {

        public void onIconClick(MenuItem item);
    }

    /**
     * Holds one row's data; the adapter reads these public fields on each bind, so changing them
     * and then calling notifyDataSetChanged updates the list.
     */
    public static class MenuItem {

        public String text;
        public String description;
        public int icon;
        public boolean showToggleButton = false;
        public boolean checked = false;
        public Object tag;
        /**
         * Each item is compared only with the one before it, so equal group numbers must be
         * adjacent in the array to count as one group.
         */
        public int group = 0;

        public MenuItem(String text) {
            this.text = text;
        }

        public MenuItem(String text, int icon) {
            this.text = text;
            this.icon = icon;
        }

        public MenuItem(String text, int icon, Object tag) {
            this.text = text;
            this.icon = icon;
            this.tag = tag;
        }

        public MenuItem(String text, int icon, Object tag, String description) {
            this.text = text;
            this.icon = icon;
            this.tag = tag;
            this.description = description;
        }

        public MenuItem(String text, int icon, Object tag, int group) {
            this.text = text;
            this.icon = icon;
            this.tag = tag;
            this.group = group;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }

    private class ViewHolder {

        public final View divider;
        public final ImageView iconLeft, iconRight;
        public final RadioButton radioButton;
        public final ToggleButton toggleButton;
        public final TextView title, description;

        /**
         * Ids are read when the holder is made, so later changes to radioButtonResID or
         * toggleButtonResID don't reach rows that already carry a holder.
         */
        private ViewHolder(View view) {
            divider = view.findViewById(R.id.VDivider);
            radioButton = (RadioButton) view.findViewById(MenuAdapter.this.radioButtonResID);
            toggleButton = (ToggleButton) view.findViewById(MenuAdapter.this.toggleButtonResID);
            title = (TextView) view.findViewById(MenuAdapter.this.titleResID);
            description = (TextView) view.findViewById(MenuAdapter.this.descriptionResID);
            iconLeft = (ImageView) view.findViewById(R.id.IVIconLeft);
            iconRight = (ImageView) view.findViewById(R.id.IVIconRight);
        }
    }
}
