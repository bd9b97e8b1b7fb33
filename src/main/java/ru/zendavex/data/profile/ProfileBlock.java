/*
 * Holds one named block of profile attributes along with its icon, short description and chapter
 * header, keeping the attributes in a map keyed by attribute name.
 */
package ru.zendavex.data.profile;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileBlock
{
    /**
     * Insertion-ordered, so elements come back in the order they were put; a second element with
     * the same name replaces the first but keeps its original position.
     */
    private final Map<String, ProfileAttrAbstract> mAttrs = new LinkedHashMap<>();
    public final String name; //название блока
    public String icon;
    private String mDescription; //короткое описание для заголовка блока
    public String chapter; //Заголовок раздела

    public ProfileBlock(String name)
    {
        this.name = name;
    }

    public void putElement(ProfileAttrAbstract elem)
    {
        // Null elements are skipped.
        if(elem != null)
            mAttrs.put(elem.name, elem);
    }

    public void clear()
    {
        mAttrs.clear();
    }

    public Map<String, ProfileAttrAbstract> getElements()
    {
        // Returns the live map, so changes made through it change the block itself.
        return mAttrs;
    }

    public void setDescription (String s)
    {
        mDescription = s;
    }

    public void setIcon(String s){icon = s;}

    public void setChapterHeader (String s)
    {
        chapter = s;
    }

    public String getDescription()
    {
        return mDescription;
    }

    /**
     * A null header and an empty header both count as absent.
     */
    public boolean hasChapterHeader(){return chapter != null && chapter.length() > 0;}

    public String getChapterHeader (){return chapter;}

        @Override
    public String toString()
    {
        return name;
    }
}
