package com.dratafen.instant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseQuery;

import java.util.List;
import java.util.Random;

/**
 * Grid adapter for "My sounds". Position 0 is the random button, shown only when there are clips:
 * a tap plays a random clip, a long press switches random repeat, stored as "randomBtn" in the
 * repeating list. Every other cell is a clip that plays on tap and opens its contextual menu on a
 * long press. Clips are paged like LocalButtonChooserAdapter: 16 rows of MainActivity.numColumns
 * at first, 4 more each time the last shown item is bound while more remain.
 */
public class LocalButtonAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private int clipsCount;
    private List<LocalClips> clipsList;
    private Random random = new Random();
    public boolean randomRepeatToggle = false;

    public LocalButtonAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (clipsList == null || clipsList.size() == 0) return 0;
        return 1 + Math.min(clipsCount, clipsList.size());
    }

    /**
     * Null for the random button.
     */
    @Override
    public LocalClips getItem(int position) {
        return position == 0 ? null : clipsList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void SetClips(List<LocalClips> clipsList) {
        clipsCount = MainActivity.numColumns * 16;
        this.clipsList = clipsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.localbutton, parent, false);
        }

        // reaching the last shown item loads more rows
        if (position == getCount() - 1 && clipsCount < clipsList.size()) {
            clipsCount += MainActivity.numColumns * 4;
            notifyDataSetChanged();
        }

        LocalButton localButton = (LocalButton) convertView.findViewById(R.id.localButtonImg);
        TextView clipName = (TextView) convertView.findViewById(R.id.localButtonName);
        View contextualMenu = convertView.findViewById(R.id.localButtonContextLayout);
        LocalClips clip = getItem(position);

        // The button's own touch listener swaps custom images; the long press is handled here.
        localButton.setOnTouchListener(localButton);
        localButton.setOnLongClickListener(this);
        localButton.clip = clip;
        localButton.imageBtnOn = null;
        localButton.imageBtnOff = null;
        contextualMenu.setTag(clip);

        if (clip == null) {
            localButton.setOnClickListener(this);
            localButton.imageBtnOff = MainActivity.instance.resources.getDrawable(R.drawable.whiteoff);
            localButton.imageBtnOn = MainActivity.instance.resources.getDrawable(R.drawable.whiteon);
            localButton.SetButtonImage();
            clipName.setText(MainActivity.instance.getString(randomRepeatToggle ? R.string.str_local_randomrepeat : R.string.str_local_random).toUpperCase());
            contextualMenu.setVisibility(View.GONE);
            return convertView;
        }

        // The button plays its clip through its own click listener.
        localButton.setOnClickListener(localButton);
        clip.button = localButton;
        clip.contextualMenu = contextualMenu;

        // Custom buttons draw their own images, looked up as EditLocalButton does. A failed lookup
        // leaves the colored face.
        if (MainActivity.instance.customButtonList.contains(clip.getOnlineObjectID())) {
            try {
                CustomButtons customButton = ParseQuery.getQuery(CustomButtons.class).whereEqualTo("onlineObjectId", clip.getOnlineObjectID()).fromLocalDatastore().getFirst();
                localButton.imageBtnOn = MainActivity.DrawableFromParseFile(customButton.getButtonOn());
                localButton.imageBtnOff = MainActivity.DrawableFromParseFile(customButton.getButtonOff());
            } catch (Exception e) {
            }
        }
        localButton.SetButtonImage();
        clipName.setText(clip.getName().toUpperCase());

        // Cells are recycled, so the menu state is set on every bind.
        contextualMenu.setVisibility(MainActivity.instance.localButtonMySoundsContextualOpen == clip ? View.VISIBLE : View.GONE);
        int[] options = {R.id.localbutton_ringtone, R.id.localbutton_share, R.id.localbutton_repeat, R.id.localbutton_remove, R.id.localbutton_edit};
        for (int id : options) {
            View option = convertView.findViewById(id);
            option.setTag(clip);
            option.setOnClickListener(this);
        }
        ((Button) convertView.findViewById(R.id.localbutton_repeat)).setText(clip.repeating ? R.string.str_local_norepeat : R.string.str_local_repeat);

        return convertView;
    }

    /**
     * Plays a random clip; with random repeat on, each clip's completion plays another one.
     */
    public void PlayRandomClip() {
        if (clipsList == null || clipsList.size() == 0) return;
        clipsList.get(random.nextInt(clipsList.size())).PlayLocalClip(true, randomRepeatToggle);
    }

    @Override
    public boolean onLongClick(View v) {
        LocalClips clip = ((LocalButton) v).clip;
        if (clip == null) {
            randomRepeatToggle = !randomRepeatToggle;
            if (randomRepeatToggle)
                MainActivity.instance.localInventory.addToRepeatingClips("randomBtn");
            else
                MainActivity.instance.localInventory.removeFromRepeatingClips("randomBtn");
            notifyDataSetChanged();
            return true;
        }
        // Only one menu is open at a time.
        CloseLocalContextual(MainActivity.instance.localButtonMySoundsContextualOpen);
        MainActivity.instance.localButtonMySoundsContextualOpen = clip;
        clip.contextualMenu.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onClick(View option) {
        if (option.getId() == R.id.localButtonImg) {
            PlayRandomClip();
            return;
        }
        // Every option closes the menu before it acts.
        LocalClips clip = (LocalClips) option.getTag();
        CloseLocalContextual(clip);
        MainActivity.instance.localButtonMySoundsContextualOpen = null;
        switch (option.getId()) {
            case R.id.localbutton_ringtone:
                clip.button.MakeRingtone();
                break;
            case R.id.localbutton_share:
                clip.button.ShareSound();
                break;
            case R.id.localbutton_repeat:
                if (clip.repeating)
                    clip.RemoveRepeating();
                else
                    clip.AddRepeating();
                break;
            case R.id.localbutton_remove:
                clip.RemoveLiked();
                break;
            case R.id.localbutton_edit:
                MainActivity.instance.EditLocalButton(clip);
                break;
        }
    }

    /**
     * Hides the clip's menu. The caller clears localButtonMySoundsContextualOpen. A menu whose cell
     * now shows another clip was already hidden when it was bound, so it is left alone.
     */
    public void CloseLocalContextual(LocalClips clip) {
        if (clip == null || clip.contextualMenu == null || clip.contextualMenu.getTag() != clip)
            return;
        clip.contextualMenu.setVisibility(View.GONE);
    }
}
