/*
 * Feeds a grid of menu entries from a list of MenuItemsObject, one cell per entry showing its
 * title and, when the adapter was built with the first-type flag, its icon. getView reuses
 * recycled cells through a ViewHolder kept in the view's tag. getItemId reports each entry's tag
 * rather than its position.
 */
package com.belrolix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolix.novotaxi.R;

import java.util.List;

public class GridviewAdapter extends BaseAdapter {
    /**
     * Fixed at construction; when false, no icon is set, so cells keep whatever image the
     * gridview_items layout defines.
     */
    private final boolean mIsFirstType;
    private Context context;
    private List<MenuItemsObject> mDrawerItems;
    private LayoutInflater mInflater;

    public GridviewAdapter(final Context context, final List<MenuItemsObject> items,
                           boolean isFIrstType) {
        this.context = context;
        mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDrawerItems = items;
        this.mIsFirstType = isFIrstType;
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return mDrawerItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id comes from the entry's own tag, so two entries with the same tag report the same
        // id.
        return mDrawerItems.get(position).getTag();
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_items, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.icon = ((ImageView) convertView
                    .findViewById(R.id.icon));
            viewHolder.title = ((TextView) convertView
                    .findViewById(R.id.title));
            // Storing the holder lets the else branch skip the findViewById lookups when the grid
            // hands back a recycled cell.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        MenuItemsObject container = mDrawerItems.get(position);
        if (this.mIsFirstType) {
            viewHolder.icon.setImageResource(container.getIcon());
        }
        viewHolder.title.setText(container.getTitle());
        return convertView;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

}
