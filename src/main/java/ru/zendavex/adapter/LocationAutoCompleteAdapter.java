/*
 * Suggests Location entries for typed text, showing whichever list the last filter pass published
 * into currentLocationList. The constructor builds a fixed default list from two parallel arrays.
 * Each filter pass either fetches from LocationManager by the first three characters, reuses the
 * last fetch, or falls back to the defaults, then keeps the entries whose isFiltered accepts the
 * query. searchedLocations and prevSearchString carry over between passes and decide when a new
 * fetch is made.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.zendavex.data.location.City;
import ru.zendavex.data.location.Country;
import ru.zendavex.data.location.Location;
import ru.zendavex.data.location.Region;
import ru.zendavex.manager.location.LocationManager;

public class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    /**
     * Matched to defaultCitiesNames by index; each inner triple holds the country, region and city
     * ids, in that order.
     */
    private static final int[][] defaultCitiesIds = {{3159,4312,4400},{3159,4925,4962},{3159,5080,5106},{3159,4528,4549},{3159,3563,3612},{3159,5246,5269},{3159,4891,4917},{3159,5507,5539},{3159,4561,4580},{3159,4800,4848},{3159,3296,3345},{3159,4105,4149},{3159,4689,4720},{3159,3468,3472},{3159,3529,3538}};
    /**
     * In each pair, index 0 is the country name and index 1 the city name.
     */
    private static final String[][] defaultCitiesNames = {{"Россия","Москва"},{"Россия","Санкт-Петербург"},{"Россия","Екатеринбург"},{"Россия","Новосибирск"},{"Россия","Нижний Новгород"},{"Россия","Казань"},{"Россия","Самара"},{"Россия","Челябинск"},{"Россия","Омск"},{"Россия","Ростов-на-Дону"},{"Россия","Уфа"},{"Россия","Красноярск"},{"Россия","Пермь"},{"Россия","Волгоград"},{"Россия","Воронеж"}};
    private List<Location> currentLocationList;
    private ArrayList<Location> defaultLocationList = new ArrayList<>();
    /**
     * The last list fetched from the manager; null means nothing is cached. It is reset when the
     * query becomes empty or null.
     */
    private List<Location> searchedLocations;
    /**
     * Last trimmed, lowercased query of three or more characters, used to decide whether a
     * three-character query needs a new fetch.
     */
    private String prevSearchString = "";

    LocationManager manager;

    public LocationAutoCompleteAdapter(Context context, int managerType) {
        mContext = context;
        currentLocationList = new ArrayList<>();
        manager = new LocationManager(managerType);

        // Both arrays must have the same length, since the names are read with the id array's
        // index.
        for(int i = 0; i< defaultCitiesIds.length; i++) {
            Country country = new Country(defaultCitiesIds[i][0]);
            country.setName(defaultCitiesNames[i][0]);
            Region region = new Region(defaultCitiesIds[i][1]);
            region.setName(defaultCitiesNames[i][0]);
            City city = new City(defaultCitiesIds[i][2]);
            city.setName(defaultCitiesNames[i][1]);
            defaultLocationList.add(new Location(country, region, city));
        }
    }

    @Override
    public int getCount() {
        return currentLocationList.size();
    }

    @Override
    public Location getItem(int index) {
        return currentLocationList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list gives no view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.view_autocompletion, parent, false);
        }
        Location item =  getItem(position);
        TextView name = (TextView)convertView.findViewById(R.id.text1);
        name.setText(item.toString());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<Location> sourceList = new ArrayList<>();

                Log.v("TEST", "constraint:" + constraint + " prevSearchString:" + prevSearchString + (searchedLocations != null ? "searchedLocations:"+searchedLocations.size() : "searchedLocations null!"));

                if (constraint != null) {
                    final String str = constraint.toString().trim().toLowerCase();

                    // Typing "abc" after an empty start fetches. Going on to "abcd" reuses the
                    // cache, and deleting back to "abc" does not fetch, since "abcd" starts with
                    // "abc". A query of three or more characters also fetches whenever nothing is
                    // cached.
                    if ( (str.length() == 3 && !prevSearchString.startsWith(str.toString())) || (str.length() > 2 && searchedLocations == null)) {
                        // the lookup is done by the first 3 characters only
                        manager.setNameSuggestion(constraint.toString().substring(0, 3));
                        // performFiltering runs on the Filter's worker thread, so this manager
                        // call happens off the UI thread.
                        searchedLocations = manager.getLocationList(null);

                        sourceList = searchedLocations;
                    } else if (searchedLocations != null && constraint.length() > 1 && searchedLocations.size() > 0) {
                        // Reuses the last fetch for queries of two or more characters while it has
                        // any results.
                        sourceList = searchedLocations;
                    } else if (searchedLocations == null || constraint.length() < 3) {
                        // Defaults are used when nothing is cached or the query is under three
                        // characters. If no branch matches, sourceList stays empty and there are
                        // no suggestions.
                        sourceList = defaultLocationList;
                    }

                    // An empty query drops the cache, so the next three-character query fetches
                    // again.
                    if (str.length() == 0)
                        searchedLocations = null;

                    if (str.length() > 2)
                        prevSearchString = str;

                    List<Location> filteredList = new ArrayList<>();

                    for (Location item : sourceList) {
                        // Matching is done by Location.isFiltered against the trimmed, lowercased
                        // query.
                        if (item.isFiltered(str))
                            filteredList.add(item);
                    }

                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                } else
                    searchedLocations = null;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result leaves currentLocationList as it was and only invalidates the
                // view.
                if (results != null && results.count > 0) {
                    currentLocationList = (List<Location>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
