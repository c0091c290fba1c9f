/*
 * Grid adapter for a flat list of image URLs that shows each one as a square thumbnail loaded with
 * Glide. Its fields are protected, so subclasses can reuse the context, the list and the cell
 * size.
 */
package tk.valmera;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImagesGridAdapter extends BaseAdapter {
    protected Context context;
    protected List<String> urls;
    protected int itemSize;//square item
    public ImagesGridAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Cell side is the screen width divided by the photo_grid_columns resource, so 1080 pixels
        // across 3 columns gives 360.
        itemSize = displayMetrics.widthPixels / context.getResources().getInteger(R.integer.photo_grid_columns);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the album item layout, but only its thumbnail is filled in here.
            convertView = layoutInflater.inflate(R.layout.albums_grid_item, parent, false);
        }
        imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
        imageView.setMinimumHeight(itemSize);
        imageView.setMinimumWidth(itemSize);
        Glide.with(context).load(urls.get(position)).into(imageView);

        return imageView;
    }
}
