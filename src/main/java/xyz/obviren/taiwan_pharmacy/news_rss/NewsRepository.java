/*
 * Keeps static state shared by every screen: the loaded news type, its keyword list, the selected
 * keyword index and the fetched news cache. Keyword sets come from a string-array resource, and
 * each entry may be extended by a user keyword. loadKeywords throws away the cache and all the
 * lists when the type changes. The cache is a TreeMap from Long keys to field maps, filled through
 * putCache and ordered by key.
 */
package xyz.obviren.taiwan_pharmacy.news_rss;

import android.app.Activity;

import java.util.HashMap;
import java.util.TreeMap;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.R;

public class NewsRepository {
    // global static cross activity keywords and cache
    public static int loadedType = -1;
    private static int selectedIndex = -1;
    private static TreeMap<Long, HashMap<String, String>> cache;
    public static String[] keywords = null;
    public static String[] defaultKeywords= null;
    public static String[] userKeywords= null;

    public static String getCurrentKeyword(Activity act,int newsType) {
        if(keywords ==null || loadedType != newsType) {
            loadKeywords(act,newsType);
        }
        // An out-of-range index, such as a saved 7 with only 5 keywords, is reset to 0 before
        // indexing.
        if(keywords!=null && (selectedIndex <0 ||selectedIndex>=keywords.length)){
            selectedIndex =0;
        }
        return keywords!=null ? keywords[selectedIndex] : null;
    }

    public static void clearCache() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
        // This only asks the VM to collect garbage, and the VM may ignore the request.
        System.gc();
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    // Static cache: merge news results into the shared cache
    public static synchronized void putCache(TreeMap<Long, HashMap<String, String>> cache) {
        // Synchronized on the class, so merges from several fetches do not interleave. The first
        // map becomes the cache object itself rather than a copy; later maps are merged in, and an
        // incoming entry replaces one with the same key.
        if (NewsRepository.cache == null) {
            NewsRepository.cache = cache;
        } else {
            NewsRepository.cache.putAll(cache);
        }
    }

    private static boolean validateKeywords(Activity act){
        if(keywords!=null && keywords.length>0){
            for(String key : keywords){
                // Only keywords containing ';' are checked, and they must split into 1 or 2
                // pieces: "a;b" passes, while "a;b;c" shows a dialog and fails the whole list.
                if(key!=null && key.contains(";")) {
                    String[] keyArry = key.split(";");
                    if (keyArry ==null || keyArry.length<=0 || keyArry.length>=3) {
                        new AppUtils().showMessageDialog(act, act.getString(R.string.common_error_unknown)+ ": key length error at " + key);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static String[] loadKeywords(Activity act,int newsType) {
        if (loadedType!=newsType){
            clearCache();
            keywords = null;
            defaultKeywords= null;
            userKeywords= null;
        }
        loadedType = newsType;
        if(keywords ==null){
            if(defaultKeywords ==null){
                defaultKeywords = act.getResources().getStringArray(R.array.news_keyword_define_travel);
            }
            String[] keys = new String[defaultKeywords.length];
            // User keywords are merged only when their count equals the number of defaults;
            // otherwise the defaults are used as they are.
            if(userKeywords==null || userKeywords.length != defaultKeywords.length) {
                System.arraycopy(defaultKeywords, 0, keys, 0, defaultKeywords.length);
            }else{//與預設合併
                for (int i=0; i<keys.length; i++) {
                    if(i<userKeywords.length) {
                        keys[i] = defaultKeywords[i];
                        if (userKeywords[i] != null && !userKeywords[i].trim().isEmpty()) {
                            // Example: default "x" with user "y" becomes "x;y", and a blank user
                            // entry leaves "x".
                            keys[i] += ";" + userKeywords[i];
                        }
                    }
                }
            }
            keywords = keys;
        }

        // Validation runs on every call. On failure null is returned, but the keywords field keeps
        // the list that was built.
        if(!validateKeywords(act)){return null;}

        return keywords;
    }

    public static TreeMap<Long, HashMap<String, String>>  getCache() {
        return cache;
    }
}
