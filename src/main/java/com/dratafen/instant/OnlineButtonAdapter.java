/*
 * Feeds one grid of online clips for the Featured, Popular or New tab. It mixes in per-tab special
 * buttons from MainActivity.instance.specialButtons, an optional leading row on Featured and a
 * trailing loading cell on New. getCount and getView share the same position arithmetic.
 * getCountNoSpecialButtons gives the cells without special buttons, and getView works out where
 * each special button lands and how many come before a position, which shifts the clip index.
 * Paging shows clipsCount clips and widens that window when the last cell is bound. Touch and
 * click handlers find cells through the AdapterView stored by getView and record the open context
 * menu per tab on MainActivity.instance.
 */
package com.dratafen.instant;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import java.util.List;

public class OnlineButtonAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {
    private Context context;
    private List<Clips> clipsList;
    /**
     * How many clips may be shown; the shown number is the smaller of this and the list size.
     * SetClips sets it to 16 rows and each bind of the last cell adds 4 rows.
     */
    private int clipsCount;
    /**
     * Set only by AllClipsLoaded and never cleared here; once true, the New tab stops asking
     * MainActivity for more clips.
     */
    private boolean allClipsLoaded = false;
    /**
     * The parent from the latest getView call; onClick, OpenOnlineContextual and
     * CloseOnlineContextual read it, so they depend on getView having run first.
     */
    private AdapterView adapterView;
    /**
     * Picks which special buttons apply and which per-tab open-menu field is used. It must be set
     * before binding while special buttons exist, because switching on a null enum throws
     * NullPointerException.
     */
    public OnlineTabType tabType;

    public enum OnlineTabType {Featured, Popular, New}

    public OnlineButtonAdapter(Context context) {
        this.context = context;
    }

    //GET COUNT
    @Override
    public int getCount() {
        // No list has been given yet, so the grid is empty whatever the special buttons are.
        if (clipsList == null)
            return 0;

        // While Popular shows search results, special buttons are not counted; getView skips
        // placing them under the same condition, so both stay in step.
        if (tabType == OnlineTabType.Popular && MainActivity.instance.popularIsSearch) {
            return getCountNoSpecialButtons();
        } else if (MainActivity.instance.specialButtons.size() == 0) {
            return getCountNoSpecialButtons();
        } else {
            int count = getCountNoSpecialButtons();

            List<SpecialButtons> specialButtons = MainActivity.instance.specialButtons;
            // Each special button whose tab code fits adds one cell: codes 1 and below go to
            // Featured, 2 to Popular and 3 to New. For example, 64 clip cells on Featured with
            // buttons of codes 0 and 2 give 65.
            for (int i = 0; i < specialButtons.size(); i++) {
                SpecialButtons sb = specialButtons.get(i);
                switch (tabType) {
                    case Featured:
                        if (sb.getTab() <= 1)
                            count = count + 1;
                        break;
                    case Popular:
                        if (sb.getTab() == 2)
                            count = count + 1;
                        break;
                    case New:
                        if (sb.getTab() == 3)
                            count = count + 1;
                        break;
                }
            }

            return count;
        }
    }

    private int clipListSize() {
        if (clipsList == null)
            return 0;
        else
            return clipsList.size();
    }

    /**
     * Base count is the smaller of clipsCount and the list size. Featured with the leading row
     * adds numColumns cells, and New while loading adds one cell. For example, with 4 columns,
     * clipsCount 64 and 70 clips the result is 64, or 68 with the leading row.
     */
    private int getCountNoSpecialButtons() {
        if (clipsList == null)
            return 0;
        else if (MainActivity.featuredShowMissOldIB && tabType == OnlineTabType.Featured)
            return Math.min(clipsCount, clipsList.size()) + MainActivity.numColumns;
        else if (tabType == OnlineTabType.New && MainActivity.instance.onlineNewLoadingMore)
            return 1 + Math.min(clipsCount, clipsList.size());
        else
            return Math.min(clipsCount, clipsList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Clips getItem(int position) {
        // With the leading row, positions are shifted by numColumns, so position 4 with 4 columns
        // maps to clip 0. The caller must pass a position with special buttons already removed;
        // getView passes position minus sbCount.
        if (MainActivity.featuredShowMissOldIB && tabType == OnlineTabType.Featured)
            return clipsList.get(position - MainActivity.numColumns);
        else
            return clipsList.get(position);
    }

    /**
     * Resets the window to 16 rows, such as 64 clips for 4 columns. It does not call
     * notifyDataSetChanged.
     */
    public void SetClips(List<Clips> clips) {
        clipsCount = MainActivity.numColumns * 16;
        clipsList = clips;
    }

    public void AllClipsLoaded() {
        allClipsLoaded = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept so the click and context-menu methods can turn a stored position into a visible
        // child.
        adapterView = (AdapterView) parent;

        boolean isFeaturedMiss = MainActivity.featuredShowMissOldIB && tabType == OnlineTabType.Featured;
        // On Featured with the leading row, the first numColumns positions are not clips: position
        // 0 is the banner and the others are blank cells.
        boolean firstFMRow = isFeaturedMiss && (position < MainActivity.numColumns);

        boolean onlineNewLoadingMore = false;
        // The loading cell is only the last position, and only when that position lies past the
        // clip list.
        if (tabType == OnlineTabType.New && MainActivity.instance.onlineNewLoadingMore && position >= clipListSize() && position == getCount() - 1)
            onlineNewLoadingMore = true;

        View rowView;
        // Cells without special buttons; a special button whose target lies past these cells is
        // appended after them.
        int count = getCountNoSpecialButtons();
        SpecialButtons sb = null;
        int sbCount = 0;
        int realPosition = 0;
        // For each matching special button, its target position is (row minus 1, floored at 0)
        // times numColumns plus a column offset. Column 2 adds half the columns, column 3 adds the
        // last column, and any other value adds nothing. For example, 4 columns, row 3 and column
        // 3 give 2 times 4 plus 3, which is 11.
        if (tabType != OnlineTabType.Popular || MainActivity.instance.popularIsSearch == false) {
            List<SpecialButtons> specialButtons = MainActivity.instance.specialButtons;
            for (int i = 0; i < specialButtons.size(); i++) {
                SpecialButtons setButton = specialButtons.get(i);
                int row = 0, column = 0;
                switch (tabType) {
                    case Featured:
                        if (setButton.getTab() <= 1) {
                            row = setButton.getRow();
                            if (row > 0)
                                row -= 1;
                            row *= MainActivity.numColumns;
                            column = setButton.getColumn();
                            if (column == 2)
                                row += (MainActivity.numColumns / 2);
                            else if (column == 3)
                                row += (MainActivity.numColumns - 1);
                            // The leading row pushes Featured targets down by one row, so 11
                            // becomes 15 with 4 columns.
                            if (isFeaturedMiss)
                                row += MainActivity.numColumns;
                            // A target beyond the remaining cells is moved to count plus the
                            // number of buttons already moved this way, so such buttons follow the
                            // clips in list order. For example, with count 64, two such buttons
                            // land at 64 and 65.
                            if (row >= count - realPosition) {
                                row = count + realPosition;
                                realPosition += 1;
                            }
                            // This break leaves only the switch, so the loop goes on over the
                            // later buttons.
                            if (row == position) {
                                sb = setButton;
                                break;
                            }
                            // sbCount is the number of special buttons before this position;
                            // subtracting it from position gives the clip index, so position 10
                            // with one button at 5 shows getItem(9).
                            if (row < position) {
                                sbCount = sbCount + 1;
                            }
                        }
                        break;
                    case Popular:
                        if (setButton.getTab() == 2) {
                            row = setButton.getRow();
                            if (row > 0)
                                row -= 1;
                            row *= MainActivity.numColumns;

                            column = setButton.getColumn();
                            if (column == 2)
                                row += (MainActivity.numColumns / 2);
                            else if (column == 3)
                                row += (MainActivity.numColumns - 1);

                            if (row >= count - realPosition) {
                                row = count + realPosition;
                                realPosition += 1;
                            }
                            if (row == position) {
                                sb = setButton;
                                break;
                            }
                            if (row < position) {
                                sbCount = sbCount + 1;
                            }
                        }
                        break;
                    case New:
                        if (setButton.getTab() == 3) {
                            row = setButton.getRow();
                            if (row > 0)
                                row -= 1;
                            row *= MainActivity.numColumns;

                            column = setButton.getColumn();
                            if (column == 2)
                                row += (MainActivity.numColumns / 2);
                            else if (column == 3)
                                row += (MainActivity.numColumns - 1);

                            if (row >= count - realPosition) {
                                row = count + realPosition;
                                // count already includes the loading cell, so subtracting one puts
                                // appended buttons right after the clips and keeps the last
                                // position free for the loading cell.
                                if (clipsList != null && MainActivity.instance.onlineNewLoadingMore)
                                    row = row - 1;
                                realPosition += 1;
                            }
                            if (row == position) {
                                sb = setButton;
                                break;
                            }
                            if (row < position) {
                                sbCount = sbCount + 1;
                            }
                        }
                        break;
                }
            }
        }

        // Each cell kind is recognized by its root view id. A recycled view of another kind is
        // discarded and a new one is inflated. Leading-row and loading cells return early, so they
        // skip paging and binding.
        if (convertView == null) {
            if (sb != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.onlinebuttonspecial, parent, false);
            } else if (firstFMRow) {
                if (position == 0) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.featuredmissib, parent, false);
                    // The banner's width is set to the screen width through the AbsListView layout
                    // params that inflating with the parent gives.
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) rowView.getLayoutParams();
                    params.width = MainActivity.screenWidth;
                    rowView.setLayoutParams(params);
                } else {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.featuredmissibblank, parent, false);
                }
                return rowView;
            } else if (onlineNewLoadingMore) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.onlinebuttonnewloadingmore, parent, false);
                return rowView;
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.onlinebutton, parent, false);
            }
        } else {
            if (sb != null) {
                if (convertView.getId() != R.id.onlineSpecialButton) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.onlinebuttonspecial, parent, false);
                } else
                    rowView = convertView;
            } else if (firstFMRow) {
                if (position == 0) {
                    if (convertView.getId() != R.id.featuredMissIB) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.featuredmissib, parent, false);
                    } else
                        rowView = convertView;
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) rowView.getLayoutParams();
                    params.width = MainActivity.screenWidth;
                    rowView.setLayoutParams(params);
                } else {
                    if (convertView.getId() != R.id.featuredMissIBBlank) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.featuredmissibblank, parent, false);
                    } else
                        rowView = convertView;
                }
                return rowView;
            } else if (onlineNewLoadingMore) {
                if (convertView.getId() != R.id.onlineButtonNewLoadingMore) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.onlinebuttonnewloadingmore, parent, false);
                } else
                    rowView = convertView;
                return rowView;
            } else {
                if (convertView.getId() != R.id.onlineButtonContainer) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.onlinebutton, parent, false);
                } else
                    rowView = convertView;
            }
        }

        //Si vamos llegando al final cargamos mas elementos
        if (position >= count - 1 && position == getCount() - 1) {
            clipsCount += MainActivity.numColumns * 4;
            notifyDataSetChanged();

            if (tabType == OnlineTabType.New) {
                if (allClipsLoaded == false) {
                    if (clipsCount >= clipListSize())
                        MainActivity.instance.OnlineButtonsNewMore();
                }
            }
        }

        // A special button uses its off and on images from stored files and falls back to plain
        // white drawables when a conversion returns null. It starts showing the off image.
        if (sb != null) {
            final SpecialButton specialButton = (SpecialButton) rowView.findViewById(R.id.specialButton);
            final TextView specialButtonName = (TextView) rowView.findViewById(R.id.specialButtonName);
            specialButton.specialButton = sb;
            specialButtonName.setText(sb.getName());

            specialButton.imageButtonOff = MainActivity.DrawableFromParseFile(sb.getButtonOff());

            if (specialButton.imageButtonOff == null)
                specialButton.imageButtonOff = MainActivity.instance.resources.getDrawable(R.drawable.whiteoff);

            specialButton.imageButtonOn = MainActivity.DrawableFromParseFile(sb.getButtonOn());
            if (specialButton.imageButtonOn == null)
                specialButton.imageButtonOn = MainActivity.instance.resources.getDrawable(R.drawable.whiteon);

            specialButton.setImageDrawable(specialButton.imageButtonOff);
            specialButton.invalidate();
        } else {
            //Recogemos los objetos a trabajar con ellos
            final OnlineButton onlineButton = (OnlineButton) rowView.findViewById(R.id.onlineButtonImg);
            final ButtonNameText nombreBoton = (ButtonNameText) rowView.findViewById(R.id.onlineButtonName);

            // The tag holds the adapter position, which onTouch passes on and which onClick uses
            // to find the cell again.
            onlineButton.setTag(position);
            onlineButton.clip = getItem(position - sbCount);
            onlineButton.loadingProgressBar = (ContentLoadingProgressBar) rowView.findViewById(R.id.onlineButtonLoading);

            // The clip tracks the buttons showing it; the contains check keeps rebinding the same
            // view from adding it twice.
            if (onlineButton.clip.buttonList.contains(onlineButton) == false)
                onlineButton.clip.buttonList.add(onlineButton);

            // The progress bar follows the clip's loading flag each time the cell is bound.
            if (onlineButton.clip.isLoading)
                onlineButton.loadingProgressBar.show();
            else
                onlineButton.loadingProgressBar.hide();

            final TextView likedTrans = (TextView) rowView.findViewById(R.id.onlineTextLiked);
            likedTrans.setText(Util.formatNumber(onlineButton.clip.getLiked()));

            onlineButton.SetButtonImage();

            //Rellenamos el texto con las caracteristicas adecuadas y centrado
            int oritentation = MainActivity.instance.configuration.orientation;

            nombreBoton.setText(onlineButton.clip.getName().toUpperCase());

            //Margen derecho de 3dp
            final int diferencia = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, MainActivity.instance.resources.getDisplayMetrics());

            // The name is relaid out only when this view was last bound to another position or the
            // orientation changed. A null tag stops the check before equals is called.
            Object objectCompare = nombreBoton.getTag();
            boolean needLayoutChange = (objectCompare == null);
            needLayoutChange = needLayoutChange || (objectCompare.equals(position) == false);
            needLayoutChange = needLayoutChange || (nombreBoton.previousDisplayMode != oritentation);

            if (needLayoutChange) {
                View contenedor = ((View) nombreBoton.getParent());

                contenedor.setPadding(0, 0, diferencia, 0);
                final View invalidateView = rowView;
                // format runs later on the UI thread through post; when it returns true the whole
                // cell is invalidated so the new text layout is drawn.
                nombreBoton.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = nombreBoton.format();
                        if (result)
                            invalidateView.postInvalidate();
                    }
                });

                nombreBoton.previousDisplayMode = oritentation;
                nombreBoton.setTag(position);
            }

            //La pulsación larga se detecta con un listener ontouch
            onlineButton.setOnTouchListener(this);

            //Texto del autor
            onlineButton.clip.viewBy = rowView.findViewById(R.id.onlineBy);
            onlineButton.clip.viewBtnNameCont = rowView.findViewById(R.id.onlineBtnNameCont);
            onlineButton.clip.viewBy.setTag(position);
            String uploadedBy = onlineButton.clip.getUploadedBy();
            if (uploadedBy != null && uploadedBy.length() > 0) {
                // Author line is the localized "by" text, a newline, and at most the first 18
                // characters of the name in upper case; a 25-character name is cut to 18.
                uploadedBy = MainActivity.instance.getString(R.string.str_by) + "\n" + uploadedBy.substring(0, Math.min(18, uploadedBy.length())).toUpperCase();
                TextView uploadedText = (TextView) rowView.findViewById(R.id.onlineTextUploader);
                uploadedText.setText(uploadedBy);
            } else {
                TextView uploadedText = (TextView) rowView.findViewById(R.id.onlineTextUploader);
                uploadedText.setText("");
            }

            //Mostramos u ocultamos el menu de contexto
            onlineButton.clip.contextualMenu = rowView.findViewById(R.id.onlineButtonContextLayout);
            onlineButton.clip.contextualMenu.setTag(position);
            // Only the clip recorded as open for this tab shows its author and hides its name; any
            // other clip hides the menu and author and shows the name.
            switch (tabType) {
                case Featured:
                    if (MainActivity.instance.onlineButtonFeaturedContextualOpen != onlineButton.clip) {
                        onlineButton.clip.contextualMenu.setVisibility(View.GONE);
                        onlineButton.clip.viewBy.setVisibility(View.GONE);
                        onlineButton.clip.viewBtnNameCont.setVisibility(View.VISIBLE);
                    } else {
                        onlineButton.clip.viewBy.setVisibility(View.VISIBLE);
                        onlineButton.clip.viewBtnNameCont.setVisibility(View.INVISIBLE);
                    }
                    break;
                case Popular:
                    if (MainActivity.instance.onlineButtonPopularContextualOpen != onlineButton.clip) {
                        onlineButton.clip.contextualMenu.setVisibility(View.GONE);
                        onlineButton.clip.viewBy.setVisibility(View.GONE);
                        onlineButton.clip.viewBtnNameCont.setVisibility(View.VISIBLE);
                    } else {
                        onlineButton.clip.viewBy.setVisibility(View.VISIBLE);
                        onlineButton.clip.viewBtnNameCont.setVisibility(View.INVISIBLE);
                    }
                    break;
                case New:
                    if (MainActivity.instance.onlineButtonNewContextualOpen != onlineButton.clip) {
                        onlineButton.clip.contextualMenu.setVisibility(View.GONE);
                        onlineButton.clip.viewBy.setVisibility(View.GONE);
                        onlineButton.clip.viewBtnNameCont.setVisibility(View.VISIBLE);
                    } else {
                        onlineButton.clip.viewBy.setVisibility(View.VISIBLE);
                        onlineButton.clip.viewBtnNameCont.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            //Boton Like
            onlineButton.likedImg = (ImageView) rowView.findViewById(R.id.onlineLiked);
            // The like icon and the menu buttons are looked up with null checks. Each one gets the
            // position tag, and the menu buttons also get this adapter as click listener.
            if (onlineButton.likedImg != null) {
                onlineButton.likedImg.setTag(position);
                if (onlineButton.clip.isliked)
                    onlineButton.likedImg.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartonicon));
                else
                    onlineButton.likedImg.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartofficon));
            }

            //Botones de los menus de contexto
            final ImageButton img = (ImageButton) rowView.findViewById(R.id.onlineButtonSettings);
            if (img != null) {
                img.setTag(position);
                img.setOnClickListener(this);
            }

            final ImageButton heart = (ImageButton) rowView.findViewById(R.id.onlineButtonHeartTrans);
            if (heart != null) {
                heart.setTag(position);
                heart.setOnClickListener(this);
            }

            final Button ringtone = (Button) rowView.findViewById(R.id.onlinebutton_ringtone);
            if (ringtone != null) {
                ringtone.setTag(position);
                ringtone.setOnClickListener(this);
            }

            final Button share = (Button) rowView.findViewById(R.id.onlinebutton_share);
            if (share != null) {
                share.setTag(position);
                share.setOnClickListener(this);
            }

            final Button report = (Button) rowView.findViewById(R.id.onlinebutton_report);
            if (report != null) {
                report.setTag(position);
                report.setOnClickListener(this);
            }
        }

        return rowView;
    }

    //Se usa un listener ontouch y un tiempo de espera para detectar la pulsación larga
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // ACTION_DOWN schedules a check 600 ms later. ACTION_UP or ACTION_CANCEL cancels it by
        // clearing pressingButton.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The counter, wrapping at 255, marks each press so a delayed check left from an
                // earlier press does nothing. For example, a press sets 7, a release and new press
                // sets 8, and the first check sees 8 and stops.
                MainActivity.instance.buttonPressedCount = (MainActivity.instance.buttonPressedCount + 1) % 255;
                final int buttonPressed = MainActivity.instance.buttonPressedCount;
                MainActivity.instance.pressingButton = v;

                MainActivity.instance.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v == MainActivity.instance.pressingButton && buttonPressed == MainActivity.instance.buttonPressedCount) {
                            //Si la posición de pulsación corresponde a dicha view realmente fue un longclick y se activa.
                            Rect buttonGlobalRect = new Rect();
                            v.getGlobalVisibleRect(buttonGlobalRect);
                            // A long press counts only if the last touch point that MainActivity
                            // recorded is still inside the view's visible area on screen.
                            if (buttonGlobalRect.contains((int) MainActivity.instance.lastTouchX, (int) MainActivity.instance.lastTouchY)) {
                                final OnlineButton onlineButton = v.findViewById(R.id.onlineButtonImg);
                                if (onlineButton != null) {
                                    OpenOnlineContextual(onlineButton.clip, (Integer) v.getTag());
                                }
                            }
                        }
                    }
                }, 600);

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                MainActivity.instance.pressingButton = null;
                break;
            }
        }

        // Returning false leaves the event to the view's other handlers.
        return false;
    }

    //Se gestionan los onclicks de los botones contextuales
    @Override
    public void onClick(View option) {
        // The stored position minus the first visible position gives the child index; if that cell
        // is not on screen, the click is ignored.
        int first = adapterView.getFirstVisiblePosition();
        final int wantedPosition = (Integer) option.getTag();
        final int wantedChild = wantedPosition - first;
        final View wantedView = adapterView.getChildAt(wantedChild);
        if (wantedView == null)
            return;

        final OnlineButton onlineButton = wantedView.findViewById(R.id.onlineButtonImg);
        if (onlineButton == null) return;

        Clips _clip = onlineButton.clip;

        switch (option.getId()) {
            case R.id.onlinebutton_ringtone: {
                _clip.MakeRingtone();
                return;
            }
            case R.id.onlinebutton_share: {
                _clip.ShareSound();
                return;
            }
            case R.id.onlinebutton_report: {
                MainActivity.instance.ReportThisSound(_clip);
                return;
            }
            case R.id.onlineButtonHeartTrans: {
                //Revisamos que no se esta cargando
                if (_clip.isLoading)
                    return;
                //Revisamos que no se esta eliminando
                if (MainActivity.instance.removingFromLocalClips.contains(_clip.getObjectId()))
                    return;

                if (_clip.isliked)
                    _clip.RemoveLiked();
                else
                    _clip.AddLiked();
                return;
            }
            case R.id.onlineButtonSettings: {
                OpenOnlineContextual(_clip, (Integer) option.getTag());
                return;
            }
        }
    }

    /**
     * Records the clip as open for this tab before looking up the cell. If that cell is not
     * visible, the method returns after this step, and the next getView still shows the clip as
     * open. Then it fades the menu in over 150 ms.
     */
    public void OpenOnlineContextual(Clips clipContextuaOpen, int position) {
        switch (tabType) {
            case Featured:
                MainActivity.instance.onlineButtonFeaturedContextualOpen = clipContextuaOpen;
                break;
            case Popular:
                MainActivity.instance.onlineButtonPopularContextualOpen = clipContextuaOpen;
                break;
            case New:
                MainActivity.instance.onlineButtonNewContextualOpen = clipContextuaOpen;
                break;
        }

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);  // fade in
        alpha.setDuration(150);

        int first = adapterView.getFirstVisiblePosition();
        int wantedChild = position - first;
        View wantedView = adapterView.getChildAt(wantedChild);
        if (wantedView == null) return;

        // The views are looked up again in the cell now at this position, so the clip's references
        // match the cell being changed.
        clipContextuaOpen.contextualMenu = wantedView.findViewById(R.id.onlineButtonContextLayout);
        clipContextuaOpen.viewBy = wantedView.findViewById(R.id.onlineBy);
        clipContextuaOpen.viewBtnNameCont = wantedView.findViewById(R.id.onlineBtnNameCont);
        String uploadedBy = clipContextuaOpen.getUploadedBy();
        TextView uploadedText = (TextView) wantedView.findViewById(R.id.onlineTextUploader);
        if (uploadedBy != null && uploadedBy.length() > 0) {
            uploadedBy = MainActivity.instance.getString(R.string.str_by) + "\n" + uploadedBy.substring(0, Math.min(18, uploadedBy.length())).toUpperCase();
            uploadedText.setText(uploadedBy);
        } else {
            uploadedText.setText("");
        }

        clipContextuaOpen.contextualMenu.setVisibility(View.VISIBLE);
        clipContextuaOpen.contextualMenu.startAnimation(alpha);
        clipContextuaOpen.viewBy.setVisibility(View.VISIBLE);
        clipContextuaOpen.viewBtnNameCont.setVisibility(View.INVISIBLE);
    }

    //Cerrar el menu de contexto
    public void CloseOnlineContextual(Clips _clip) {
        // Passing null does nothing. Other grids may show the same clip, so the cell is the one of
        // this grid whose button holds it.
        if (_clip == null)
            return;

        View wantedView = null;
        // Every visible child is checked, and the last one whose button holds this clip is used.
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            OnlineButton onlineButton = adapterView.getChildAt(i).findViewById(R.id.onlineButtonImg);
            if (onlineButton != null && onlineButton.clip == _clip)
                wantedView = adapterView.getChildAt(i);
        }
        if (wantedView == null) return;

        _clip.contextualMenu = wantedView.findViewById(R.id.onlineButtonContextLayout);
        _clip.viewBy = wantedView.findViewById(R.id.onlineBy);
        _clip.viewBtnNameCont = wantedView.findViewById(R.id.onlineBtnNameCont);

        // The menu is only set to GONE when the fade-out ends, so the 150 ms fade stays visible;
        // the author and name views are swapped at once.
        final View disableButton = _clip.contextualMenu;
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(150);

        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                disableButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        _clip.contextualMenu.startAnimation(alpha);

        _clip.viewBy.setVisibility(View.GONE);
        _clip.viewBtnNameCont.setVisibility(View.VISIBLE);
    }
}
