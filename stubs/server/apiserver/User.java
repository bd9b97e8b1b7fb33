// API server replacement (a stand-in for the app's backend, which can't be had): an account.
package apiserver;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class User {
    final int uid;
    final String login;
    String email, password, deviceId;
    String name = "", nick = "", status = "", lang = "ru";
    int sex = 1, orient = 1, bday = 1, bmonth = 1, byear = 1990;
    int country, region, city;
    Double lat, lon;
    int client = 2;
    long created, lastActive;
    boolean deleted, invisible, live = true, proof, eliteTrialUsed, hiddenAge, hiddenName;
    long eliteUntil;
    int balance, karma = 20;
    long freeKarmaAt;
    long upTime;
    long mainAlbum, avatar;               // photo id of the avatar (0 = none)
    final List<Long> albums = new ArrayList<>();
    final Map<String, JsonObject> blocks = new LinkedHashMap<>();
    final JsonObject settings = new JsonObject();
    final Map<Long, Integer> tags = new LinkedHashMap<>();  // tag id -> space
    final Set<String> pushTokens = new LinkedHashSet<>();
    final List<JsonObject> events = new ArrayList<>();       // profile events (a-myprofile events, a-events)
    final Set<Integer> mysticks = new LinkedHashSet<>();
    final Set<String> paidContacts = new LinkedHashSet<>();  // contact_add bought for these logins
    final Set<String> favStreamers = new LinkedHashSet<>();
    boolean videoCalls = true, incomeCallsDisabled, callsFree;
    String galFoto, galNotice;
    long galTime;
    String campaign;
    String phone, phonePin;
    String chatAva;                       // default geo-chat avatar
    String chatAvaModer;                  // the next default geo-chat avatar, while moderated
    JsonObject cardSubscr;
    // "seen" marks for the *_new counters
    long lookSeen, likeSeen, mutualSeen;
    int likesToday;
    long likesDay;
    // long poll queue
    final List<Object[]> updates = new ArrayList<>();  // {Long seq, JsonObject update}
    long updSeq;

    User(int uid, String login) { this.uid = uid; this.login = login; }

    boolean elite(long now) { return eliteUntil > now; }
}
