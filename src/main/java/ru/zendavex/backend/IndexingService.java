/*
 * Publishes every stored OtherUser row to Firebase App Indexing. For each handled intent it reads
 * all OtherUser records ordered by uid descending. For every non-null user it builds two
 * indexables that share one URL: a person entry and a note digital document. All of them go to the
 * index in a single update call. The base URL is read from app resources when the class
 * initializes, so LPApplication must already exist by then.
 */
package ru.zendavex.backend;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.activeandroid.sebbia.query.Select;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.user.OtherUser;

public class IndexingService extends IntentService {

    /**
     * Evaluated once at class initialization through the application singleton, so loading this
     * class before LPApplication.getInstance() has a value would throw.
     */
    private static String baseIndexingURL = LPApplication.getInstance().getResources().getString(R.string.BASE_APP_INDEXING_URL);


    public IndexingService() {
        // The name labels the IntentService worker thread, which handles queued intents one at a
        // time off the main thread.
        super("IndexingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("TEST", "personToIndex:onHandleIntent");
        List<OtherUser> listUser = new Select().
                from(OtherUser.class)
                .orderBy("uid DESC")
                .execute();

        List<Indexable> list = new ArrayList<>();
        for (OtherUser personToIndex : listUser) {
            if (personToIndex != null) {
                list.add(getUserIndexable(personToIndex));
                list.add(getNoteIndexable(personToIndex));
            }
        }

        // With no users the update call is skipped, so an empty table sends nothing to the index.
        if (list.size() > 0) {
            Indexable[] users = list.toArray(new Indexable[list.size()]);
            FirebaseAppIndex.getInstance(getApplicationContext()).update(users);
        }
    }

    /**
     * URL is the base plus the login. A missing avatar or name becomes an empty string, and any
     * sexId other than 1, such as 0 or 2, maps to "Female".
     */
    public static Indexable getUserIndexable(OtherUser otherUser){
        Indexable person = Indexables.personBuilder()
                .setUrl(baseIndexingURL + otherUser.login)
                .setImage(otherUser.getBigAvatar() == null ? "" : otherUser.getBigAvatar())
                .setDescription(otherUser.status)
                .put("birthDate", otherUser.birth)
                .put("age", otherUser.age)
                .put("city", otherUser.cityName)
                .put("country", otherUser.countryName)
                .put("address", otherUser.countryName + "," + otherUser.cityName)
                .put("gender", otherUser.sexId == 1 ? "Male":"Female")
                .setName(otherUser.name != null ? otherUser.name : "")
                .setIsSelf(false)
                .build();
        Log.v("TEST", "personToIndex:" + person + " ");
        return person;
    }

    /**
     * Same fields as the person entry, but the name appends the age when it is positive. For
     * example, name "Anna" with age 25 gives "Anna, 25", and with age 0 gives "Anna". A null name
     * gives "" whatever the age.
     */
    public static Indexable getNoteIndexable(OtherUser otherUser){
        Indexable note = Indexables.noteDigitalDocumentBuilder()
                .setUrl(baseIndexingURL + otherUser.login)
                .setImage(otherUser.getBigAvatar() == null ? "" : otherUser.getBigAvatar())
                .setText(otherUser.status)
                .put("birthDate", otherUser.birth)
                .put("age", otherUser.age)
                .put("city", otherUser.cityName)
                .put("country", otherUser.countryName)
                .put("address", otherUser.countryName + "," + otherUser.cityName)
                .put("gender", otherUser.sexId == 1 ? "Male":"Female")
                .setName(otherUser.name != null ? otherUser.name + (otherUser.age > 0 ? ", " + otherUser.age : "") : "")
                .build();
        Log.v("TEST", "noteToIndex:" + note + " ");
        return note;

    }
}
