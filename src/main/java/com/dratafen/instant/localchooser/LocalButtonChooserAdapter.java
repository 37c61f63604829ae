package com.dratafen.instant.localchooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratafen.instant.LocalClips;
import com.dratafen.instant.MainActivity;
import com.dratafen.instant.R;

import java.util.List;

/**
 * Pages clips into the grid. The count starts at 16 rows of MainActivity.numColumns and grows by 4
 * rows each time the last shown item is bound while more remain. The list size caps it.
 */
public class LocalButtonChooserAdapter extends BaseAdapter {

    private Context context;


    private AdapterView adapterView;

    private int clipsCount;
    private List<LocalClips> clipsList;

    public LocalButtonChooserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (clipsList == null) return 0;
        return Math.min(clipsCount, clipsList.size());
    }

    @Override
    public LocalClips getItem(int i) {
        return clipsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void SetClips(List<LocalClips> clipsList) {
        // Example: with 4 columns, 64 items show at first, then 80, 96 and so on.
        clipsCount = MainActivity.numColumns * 16;
        this.clipsList = clipsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        adapterView = (AdapterView) parent;

        if (convertView == null) {
            //if it's not recycled, initialize some attributes
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.localbuttonchooser, parent, false);
        }

        // With no list set, the inflated view is returned with no clip bound.
        if (clipsList == null) return convertView;

        // reaching the last shown item loads more rows
        if (position == getCount() - 1 && clipsCount < clipsList.size()) {
            clipsCount += MainActivity.numColumns * 4;
            notifyDataSetChanged();
        }

        LocalButtonChooser clipButton = (LocalButtonChooser) convertView.findViewById(R.id.localButtonChooserImg);
        TextView clipName = (TextView) convertView.findViewById(R.id.localButtonChooserName);


        clipButton.setTag(position);
        clipButton.clip = getItem(position);
        clipButton.SetButtonImage();

        clipName.setText(getItem(position).getName().toUpperCase());

        return convertView;


    }


}
