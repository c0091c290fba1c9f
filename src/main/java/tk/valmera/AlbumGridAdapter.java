/*
 * Grid adapter that shows one square cover image and a title for each album. It reads the URL and
 * title lists it was given, not copies of them, so changes the owner makes appear after
 * notifyDataSetChanged. Covers load through Glide into item views that the grid may recycle.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> urls;
    private List<String> titles;
    private int itemSize;//square item

    public AlbumGridAdapter(Context context, List<String> urls, List<String> titles) {
        this.context = context;
        this.urls = urls;
        this.titles = titles;
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Cell side is the screen width divided by the album_grid_columns resource, so 1080 pixels
        // across 2 columns gives 540.
        itemSize = displayMetrics.widthPixels / context.getResources().getInteger(R.integer.album_grid_columns);
    }

    @Override
    public int getCount() {
        // The count follows urls alone; titles is read at the same position, so it must have at
        // least as many entries.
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
        // A layout is inflated only when the grid offers no recycled view; a reused view gets its
        // image and title set again below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.albums_grid_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
        // Setting both minimums to itemSize keeps each cell at least a full column wide and as
        // tall as it is wide.
        imageView.setMinimumHeight(itemSize);
        imageView.setMinimumWidth(itemSize);
        Glide.with(context).load(urls.get(position)).into(imageView);
        TextView textView = (TextView) convertView.findViewById(R.id.title_album);
        textView.setText(titles.get(position));
        return convertView;
    }
}
