/*
 * Groups covers in a map sorted by id, and holds the static URL template and screen-density rule
 * that both the set URL and each cover URL use. img_cover_url_base is assigned from outside this
 * class and read on every URL build, while getDensity reads the current display width each time it
 * is called.
 */
package ru.zendavex.data.cover;

import java.util.Map;
import java.util.TreeMap;

import ru.zendavex.app.LPApplication;

public class CoverSet {
    
    
    public static String img_cover_url_base;
    private static int baseCoverSize = 480;        
    public int coverSetId;
    /**
     * Keyed by coverId, so adding a second cover with the same id replaces the first; TreeMap
     * keeps the keys in ascending order.
     */
    public Map<Integer, Cover> stickerSetMap = new TreeMap<Integer, Cover>();

    
    public CoverSet() {
    }

    public CoverSet(int coverSetId) {
        this.coverSetId = coverSetId;
   }
    
    public String getStickerSetImageURL() {
        
        int density = getDensity();
        String coverSetId = String.valueOf(this.coverSetId) + ((density > 1) ? "x" + density: "");
        return LPApplication.replaceFromEnd(CoverSet.img_cover_url_base, "@", coverSetId);
    }
    
    public void addCover(Cover Cover) {
        stickerSetMap.put(Cover.coverId, Cover);
    }
    
    /**
     * Size starts at 480 and doubles while it fits the width: at 1080 px, 480 fits (d=2, size 960)
     * and 960 fits (d=3, stop); at 720 px the result is 2; below 480 px it is 1.
     */
    public static int getDensity() {
        
        int d = 1;
        int size = baseCoverSize;
        
        // scale factor 1..3, chosen by screen width
        while(d <= 3 && size <= LPApplication.displayMetrics.widthPixels 
                     && d != 3) {
            size *= 2;
            d++;
        }
           
        return d;
    }
    
}
