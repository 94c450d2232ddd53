/*
 * Binds the drawer's list of DrawerItem objects to rows: each row shows the item's icon and title,
 * plus a counter only when the item's counter flag is set. The constructor keeps the caller's list
 * itself, so getCount and getView read whatever that list holds when the ListView asks.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.ieltspreparation.R;

import java.util.ArrayList;

import model.DrawerItem;

/**
 * Shows the drawer items: icon, title and, where the item asks for it, the counter.
 */
public class DrawerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DrawerItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, not anything stored in the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and every view in it is set again below. The counter's
        // visibility is set in both branches, so a reused row never keeps a counter from the item
        // it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        DrawerItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.drawer_title)).setText(item.getTitle());
        TextView counter = (TextView) convertView.findViewById(R.id.drawer_counter);
        if (item.getCounterVisibility()) {
            counter.setText(item.getCount());
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }
        return convertView;
    }
}
