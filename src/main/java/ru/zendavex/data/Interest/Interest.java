/*
 * Holds one interest entry (name, numeric id, category and an allowed value), built from two
 * arguments or from a JSON object, and matches it against a typed prefix. The JSON constructor
 * reads all four keys, while init re-reads only name, id and category and leaves allowed as it
 * was.
 */
package ru.zendavex.data.Interest;

import java.io.Serializable;

import org.json.JSONObject;

public class Interest implements Serializable {

    public String name;          // Полное имя
    public int id;               // id интереса
    public int category;         // категория интереса
    public int allowed;          // определяет возможно ли данное значение

    public Interest() {
    }

    public Interest(String name, int category) {
        this.name = name;
        this.category = category;
    }

    /**
     * Missing keys fall back to an empty name and zero for the numbers.
     */
    public Interest(JSONObject json) {
        name = json.optString("name", "");
        id = json.optInt("id", 0);
        category = json.optInt("category", 0);
        allowed = json.optInt("allowed", 0);
    }

    /**
     * Unlike the JSON constructor this skips allowed, so a value read earlier survives a refresh.
     */
    public void init(JSONObject json) {
        name = json.optString("name", "");
        id = json.optInt("id", 0);
        category = json.optInt("category", 0);
    }

    /**
     * Case-insensitive prefix test on toString(): name "Music" with s "mu" compares "Mu" to "mu"
     * and returns true. An s longer than the name returns false, and an empty s always returns
     * true. s must not be null.
     */
    public boolean isFiltered(String s) {

        if (toString().length() >= s.length()) {
            String s2 = toString().substring(0, s.length());
            if (s2.compareToIgnoreCase(s) == 0)
                return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public void setName(String s) {
        name = s;
    }

    public void setId(int i) {
        id = i;
    }

    public void setCategory(int i) {
        category = i;
    }

    @Override
    public String toString() {

        // A null name gives "" rather than "null", so isFiltered still works on a nameless entry.
        StringBuilder sb = new StringBuilder(50);

        if (name != null) {
            sb.append(name);
        }
        return sb.toString();
    }

}
