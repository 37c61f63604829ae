/*
 * Keeps the user's clip lists as string-id arrays on one pinned Parse object: liked, once liked,
 * reported, reported as inappropriate, repeating, hidden special buttons and custom buttons. Each
 * add or remove method reads a list, changes it in place, writes it back with put and pins in the
 * background. Init stores an empty list under each key. The inappropriate, hidden and custom
 * getters create and store an empty list on first access when the key is absent; the other getters
 * return getList's result as it is.
 */
package com.dratafen.instant;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("LocalInventory")
public class LocalInventory extends ParseObject {

    public List<String> getLikedClips(){

        return this.getList("likedClips");
    }

    public List<String> getReportedClips(){

        return this.getList("reportedClips");
    }

    public List<String> getInappropriateReportedClips(){
        // Creates the list and stores it under its key when absent, so callers can add to it even
        // when the key was never set.
        List<String> objects = this.getList("inappropriateReportedClips");
        if (objects == null) {
            objects = new ArrayList<String>();
            put("inappropriateReportedClips", objects);
        }
        return objects;
    }

    public List<String> getOnceLikedClips(){

        return this.getList("onceLikedClips");
    }

    public List<String> getRepeatingClips(){

        return this.getList("repeatingClips");
    }

    /**
     * Adds without a duplicate check; AddRepeating checks contains before calling.
     */
    public void addToRepeatingClips(String clipId){
        List<String> objs = getRepeatingClips();
        objs.add(clipId);
        put("repeatingClips",objs);
        pinInBackground();
    }

    public void removeFromRepeatingClips(String clipId){
        List<String> objs = getRepeatingClips();
        // List.remove(Object) drops only the first matching id.
        objs.remove(clipId);
        put("repeatingClips",objs);
        pinInBackground();
    }

    public void addToLikedClips(String clipId) {

        List<String> likedobjs = getLikedClips();
        likedobjs.add(clipId);
        put("likedClips",likedobjs);

        // onceLikedClips holds each id at most once, and no method here removes from it, so an id
        // stays there after it leaves likedClips.
        List<String> onceliked = getOnceLikedClips();
        if(!onceliked.contains(clipId)){
            onceliked.add(clipId);
            put("onceLikedClips",onceliked);
        }
        pinInBackground();
    }

    public void addToReportedClips(String clipId) {

        List<String> likedobjs = getReportedClips();
        likedobjs.add(clipId);
        put("reportedClips",likedobjs);
        pinInBackground();
    }

    public void addToInappropriateReportedClips(String clipId) {
        List<String> likedobjs = getInappropriateReportedClips();
        likedobjs.add(clipId);
        put("inappropriateReportedClips",likedobjs);
        pinInBackground();
    }

    public void removeFromLikedClips(String clipId){
        List<String> likedobjs = getLikedClips();
        likedobjs.remove(clipId);
        put("likedClips",likedobjs);
        pinInBackground();
    }

    public List<String> getHiddenSpecialButtons() {
        List<String> objects = this.getList("hiddenSpecialButtons");
        if (objects == null) {
            objects = new ArrayList<String>();
            put("hiddenSpecialButtons", objects);
        }
        return objects;
    }

    public void addToHiddenSpecialButtons(String clipID){
        List<String> objects = getHiddenSpecialButtons();
        objects.add(clipID);
        put("hiddenSpecialButtons",objects);
        pinInBackground();
    }

    public List<String> getCustomButtons(){
        List<String> objects = this.getList("customButtons");
        if (objects == null) {
            objects = new ArrayList<String>();
            put("customButtons", objects);
        }
        return objects;
    }

    public void addToCustomButtons(String clipID) {
        List<String> likedobjs = getCustomButtons();
        likedobjs.add(clipID);
        put("customButtons", likedobjs);
        pinInBackground();
    }

    public void removeFromCustomButtons(String clipID) {
        List<String> likedobjs = getCustomButtons();
        // Writes and pins only when the id is present, so removing an absent id causes no pin.
        if(likedobjs.contains(clipID)) {
            likedobjs.remove(clipID);
            put("customButtons", likedobjs);
            pinInBackground();
        }
    }

    /**
     * Overwrites every list with a new empty one, so calling it on a loaded inventory empties the
     * user's lists; nothing is pinned here.
     */
    public void Init(){
        put("favoritedClips", new ArrayList<String>());
        put("likedClips", new ArrayList<String>());
        put("reportedClips", new ArrayList<String>());
        put("inappropriateReportedClips", new ArrayList<String>());
        put("onceFavoritedClips", new ArrayList<String>());
        put("onceLikedClips", new ArrayList<String>());
        put("repeatingClips",new ArrayList<String>());
        put("hiddenSpecialButtons", new ArrayList<String>());
        put("customButtons",new ArrayList<String>());
    }
}
