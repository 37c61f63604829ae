/*
 * Image button that shows an online clip, draws it pressed or normal, and starts the clip's online
 * playback on click. Drawables set in imageBtnOn and imageBtnOff take priority. Without them, the
 * clip's color index 1 to 6 selects a colored resource, and any other value falls back to red. In
 * that case the pressed state is also stored on the clip as isDownloadingForPlay, which
 * SetButtonImage reads to redraw. The touch listener swaps the custom drawables while the finger
 * is down but leaves the event unconsumed, so click handling still runs.
 */
package com.dratafen.instant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.widget.ContentLoadingProgressBar;

public class OnlineButton extends ImageButton implements View.OnClickListener, View.OnTouchListener {
    public ImageView likedImg;
    public Clips clip;
    public ContentLoadingProgressBar loadingProgressBar;
    public Drawable imageBtnOn = null;
    public Drawable imageBtnOff = null;
    private AsyncTask buttonOnTask = null;
    private AsyncTask buttonOffTask = null;

    public OnlineButton(Context context) {
        super(context);
        Init();
    }

    public OnlineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }


    public OnlineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init();
    }

    /**
     * Called from every constructor, so each button starts with no clip and handles its own clicks
     * and touches.
     */
    public void Init(){
        clip = null;
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    public void ShowLoading() {
        // ContentLoadingProgressBar may wait a short time before showing or hiding so that brief
        // loads do not flicker.
        loadingProgressBar.show();
    }

    public void HideLoading() {
        loadingProgressBar.hide();
    }

    public void SetButtonImage(){
        // Redraws from the clip's isDownloadingForPlay flag, so a clip must be set first.
        if (clip.isDownloadingForPlay)
        {
            ShowPressedButton();
        }else {
            ShowRegularButton();
        }
    }

    public void ShowPressedButton() {

        // A custom drawable returns early, which leaves the clip's flag untouched.
        if (imageBtnOn != null)
        {
            setImageDrawable(imageBtnOn);
            return;
        }

        if (clip == null)
            return;

        // Marks the clip as pressed before picking the resource, so a later SetButtonImage call
        // draws it pressed.
        clip.isDownloadingForPlay = true;

        // Example: color 3 selects orangeon; 0 or any value outside 1..6 selects redon.
        switch (clip.getColor()){
            case 1:{
                setImageResource(R.drawable.blueon);
                break;
            }
            case 2:{
                setImageResource(R.drawable.greenon);
                break;
            }
            case 3:{
                setImageResource(R.drawable.orangeon);
                break;
            }
            case 4:{
                setImageResource(R.drawable.purpleon);
                break;
            }
            case 5:{
                setImageResource(R.drawable.whiteon);
                break;
            }
            case 6:{
                setImageResource(R.drawable.yellowon);
                break;
            }
            default:{
                setImageResource(R.drawable.redon);
                break;
            }
        }
    }

    public void ShowRegularButton(){

        if (imageBtnOff != null)
        {
            setImageDrawable(imageBtnOff);
            return;
        }

        if (clip == null)
            return;

        // Clears the pressed flag so a later SetButtonImage call shows the normal image.
        clip.isDownloadingForPlay = false;

        switch (clip.getColor()){
            case 1:{
                setImageResource(R.drawable.blue);
                break;
            }
            case 2:{
                setImageResource(R.drawable.green);
                break;
            }
            case 3:{
                setImageResource(R.drawable.orange);
                break;
            }
            case 4:{
                setImageResource(R.drawable.purple);
                break;
            }
            case 5:{
                setImageResource(R.drawable.white);
                break;
            }
            case 6:{
                setImageResource(R.drawable.yellow);
                break;
            }
            default:{
                setImageResource(R.drawable.red);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(clip == null){
            return;
        }
        // Clicks are ignored while this clip is the one whose contextual menu is open in the
        // featured, popular or new list.
        if(MainActivity.instance.onlineButtonFeaturedContextualOpen != clip && MainActivity.instance.onlineButtonPopularContextualOpen != clip && MainActivity.instance.onlineButtonNewContextualOpen != clip) {
            PlayOnlineClip();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event){
        ImageView btn = (ImageView)view;
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:{
                if (imageBtnOn != null) {
                    btn.setImageDrawable(imageBtnOn);
                    btn.invalidate();
                }
                break;
            }
            // CANCEL shares the UP branch, so a cancelled gesture also brings back the normal
            // image.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                if (imageBtnOff != null) {
                    btn.setImageDrawable(imageBtnOff);
                    btn.invalidate();
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own handling still produces
        // onClick.
        return false;
    }

    //called on click
    public void PlayOnlineClip(){
        // onClick has already checked that clip is non-null before calling this.
        clip.PlayOnlineClip();
    }
}
