/*
 * Turns two parallel arrays into list rows. getCount takes the row count from names alone, and
 * getView fills row n's image and text from photos[n] and names[n], so photos must be at least as
 * long as names. getItem returns the name, and the position serves as the row id.
 */
package jp.elletor.diefight003;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the character list: row n shows photos[n] and names[n], inflated from the given layout.
 */
public class ListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int itemLayoutId;
    private String[] names;
    private int[] photos;

    public ListViewAdapter(Context context, int itemLayoutId, String[] names, int[] photos) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
        this.names = names;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row arrives as convertView and is only refilled. A new row is inflated with
        // attachToRoot false because the ListView adds the row to itself.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, parent, false);
        }
        ((ImageView)convertView.findViewById(R.id.image_view)).setImageResource(photos[position]);
        ((TextView)convertView.findViewById(R.id.text_view)).setText(names[position]);
        return convertView;
    }
}
