/*
 * Combines a country, region and city, built as an empty default, from given parts, or from a JSON
 * object, and renders them as one display string. isDefaultRegion marks a location with nothing
 * set, and toString then shows a localized "not set" text from the app resources instead of names.
 * isFiltered matches against that same string, so both follow the same rendering rules.
 */
package ru.zendavex.data.location;

import com.sirenapp.app.R;

import org.json.JSONObject;

import ru.zendavex.app.LPApplication;

public class Location {
    /**
     * Set only in the constructors; the setters never clear it, so a default location keeps
     * showing the not-set text after setCountry, setRegion or setCity.
     */
    private boolean isDefaultRegion = false;
    private Country country;
    private Region region;
    private City city;

    public Location() {
        country = new Country(0);
        region = new Region(0);
        city = new City(0);
        isDefaultRegion = true;
    }

    /**
     * The JSON layout depends on which codes are present: with code_country and code_region,
     * "code" and "name" describe the city; with only code_country, they describe the region; with
     * neither, the country. Parts that are not filled stay null.
     */
    public Location(JSONObject object) {
        if (object.optInt("code_country", 0) != 0) {
            if (object.optInt("code_region", 0) != 0) {
                // вариант полного заполнения
                country = new Country(object.optInt("code_country", 0));
                region = new Region(object.optInt("code_region", 0));
                city = new City(object.optInt("code", 0));

                country.setName(object.optString("name_country", ""));
                region.setName(object.optString("name_region", ""));
                city.setName(object.optString("name", ""));
            } else {
                // вариант заполнения только страны и региона
                country = new Country(object.optInt("code_country", 0));
                region = new Region(object.optInt("code", 0));

                country.setName(object.optString("name_country", ""));
                region.setName(object.optString("name", ""));
            }
        } else {
            country = new Country(object.optInt("code", 0));
            country.setName(object.optString("name", ""));
        }
    }

    public Location(Country country, Region region, City city) {
        this.country = country;
        this.region = region;
        this.city = city;

        // All three parts null, or all three present with id 0, counts as default; a mix such as a
        // null city with zero-id country and region does not.
        if ((country == null && region == null && city == null) ||
                (country != null && country.id == 0 && region != null && region.id == 0 && city != null && city.id == 0)) {
            this.isDefaultRegion = true;
        }
    }
    
    /**
     * Case-insensitive prefix match on the display string: "ab" matches "Abc, D". The length check
     * keeps substring within range when the search text is longer.
     */
    public boolean isFiltered(String search) {
    	if (toString().length() < search.length())
    		return false;
    	return toString().substring(0, search.length()).compareToIgnoreCase(search) == 0;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(50);
        if (isDefaultRegion) {
            sb.append(LPApplication.getInstance().getString(R.string.str_location_not_set));
        } else {
            if (this.city != null && this.city.id != 0) {
                sb.append(this.city.getName());
            }

            // надо добавлять регион в строку, только если не заполнен город
            if (this.city == null || this.city.id == 0) {
                if (this.region != null && this.region.id != 0) {
                    sb.append(this.region.getName());
                }
            }

            if (this.country != null && this.country.id != 0) {
                // The comma is added only when a city or region name came first, so a country
                // alone renders as just its name.
                sb.append(sb.length() > 0 ? ", " : "");
                sb.append(this.country.getName());
            }
        }

        return sb.toString();
    }
}
