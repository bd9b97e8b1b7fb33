/*
 * Holds one cover's id and its set id, and builds the cover's image URL from the shared template
 * kept in CoverSet.
 */
package ru.zendavex.data.cover;

import ru.zendavex.app.LPApplication;

public class Cover {
    public int coverId;
    public int coverSetId;

    public Cover(int coverId, int coverSetId) {
        this.coverId = coverId;
        this.coverSetId = coverSetId;
    }
    
    public String getCoverImageURL() {
        int density = CoverSet.getDensity();
        // At density 2, id 7 becomes "7x2"; at density 1 the plain id is used with no suffix.
        String coverId = String.valueOf(this.coverId) + ((density > 1) ? "x" + density: "");
        return LPApplication.replaceFromEnd(CoverSet.img_cover_url_base, "@", coverId);
 }    
}
