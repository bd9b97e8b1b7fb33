/*
 * Copies a User's persisted fields between the entity and SQLite in three directions: from a query
 * Cursor into the object, from the object into ContentValues, and from the object into the
 * parameters of a prepared SQLiteStatement. Each method first passes the same entity and target to
 * superModelFiller when one is set, then handles the columns listed here. All three methods map
 * the same column names to the same fields. Those names must stay in step with the @Column names
 * declared on User, including position_in_city for the field positionInCity. Booleans are written
 * as true/false or 1/0 and read back as "non-zero means true".
 */
package ru.zendavex.data.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; superModelFiller is not declared here, so it comes from ModelFiller.
 */
public class User$$ActiveAndroidModelFiller extends ModelFiller {

	@Override
	public void loadFromCursor(Model entity, Cursor cursor) {
		// Delegating first lets the parent filler work on the same entity before this type's
		// columns are read. A null superModelFiller simply means there is no parent step to run.
		if (superModelFiller != null)
			superModelFiller.loadFromCursor(entity, cursor);

		// The cast assumes the entity is a User; any other Model subclass throws
		// ClassCastException here, before any field is touched.
		User typedEntity = (User) entity;
		// The column names are copied into a list so each field is found by name with indexOf
		// rather than by a fixed position, which keeps the reads right whatever column order the
		// query returns. For example, if the cursor's columns are _id, balance, email, then
		// indexOf("balance") gives 1 and balance is read from index 1.
		List<String> columnsList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
		typedEntity.newMessagesCount = cursor.getInt(columnsList.indexOf("newMessagesCount"));
		// Fields declared long in User are read with getLong and int fields with getInt, so a
		// stored value outside the int range only survives in the long fields.
		typedEntity.campaign = cursor.getLong(columnsList.indexOf("campaign"));
		typedEntity.lookPerTodayCount = cursor.getInt(columnsList.indexOf("lookPerTodayCount"));
		// Booleans are stored as integers, and any non-zero value reads back as true: 1 and 5 both
		// give true, 0 gives false.
		typedEntity.isTrialSubscribeEnabled = cursor.getInt(columnsList.indexOf("isTrialSubscribeEnabled")) != 0;
		typedEntity.splitAvailablePaymentSystems = cursor.getInt(columnsList.indexOf("splitAvailablePaymentSystems"));
		// A SQL NULL in a text column reads back as a Java null. So events, cardMasked, email and
		// the unsubscribe strings can come back null even though User starts some of them as an
		// empty string.
		typedEntity.events = cursor.getString(columnsList.indexOf("events"));
		typedEntity.unsubscribeServiceType = cursor.getString(columnsList.indexOf("unsubscribeServiceType"));
		// Field and column names differ here, so a rename on either side must be made in all three
		// methods and in the @Column annotation.
		typedEntity.positionInCity = cursor.getLong(columnsList.indexOf("position_in_city"));
		typedEntity.newGeoMessagesCount = cursor.getInt(columnsList.indexOf("newGeoMessagesCount"));
		typedEntity.pushSoundFlags = cursor.getInt(columnsList.indexOf("pushSoundFlags"));
		typedEntity.pushNotifyFlags = cursor.getInt(columnsList.indexOf("pushNotifyFlags"));
		typedEntity.mainBlockIsChanged = cursor.getInt(columnsList.indexOf("mainBlockIsChanged")) != 0;
		typedEntity.balance = cursor.getLong(columnsList.indexOf("balance"));
		typedEntity.emailSubscribeFlags = cursor.getInt(columnsList.indexOf("emailSubscribeFlags"));
		typedEntity.likesIsBlocked = cursor.getInt(columnsList.indexOf("likesIsBlocked")) != 0;
		typedEntity.isInvisible = cursor.getInt(columnsList.indexOf("isInvisible")) != 0;
		typedEntity.iLikeCount = cursor.getInt(columnsList.indexOf("iLikeCount"));
		typedEntity.isAdEnabled = cursor.getInt(columnsList.indexOf("isAdEnabled")) != 0;
		typedEntity.avaOnModeration = cursor.getInt(columnsList.indexOf("avaOnModeration")) != 0;
		typedEntity.settingsBlockIsChanged = cursor.getInt(columnsList.indexOf("settingsBlockIsChanged")) != 0;
		typedEntity.likedMeCount = cursor.getInt(columnsList.indexOf("likedMeCount"));
		typedEntity.hasPhoneNumber = cursor.getInt(columnsList.indexOf("hasPhoneNumber")) != 0;
		typedEntity.newLikesCount = cursor.getInt(columnsList.indexOf("newLikesCount"));
		typedEntity.lookPerWeekCount = cursor.getInt(columnsList.indexOf("lookPerWeekCount"));
		typedEntity.keepOnlineInHours = cursor.getInt(columnsList.indexOf("keepOnlineInHours"));
		typedEntity.cardMasked = cursor.getString(columnsList.indexOf("cardMasked"));
		typedEntity.pushReceiveStartTime = cursor.getInt(columnsList.indexOf("pushReceiveStartTime"));
		typedEntity.isLiveUser = cursor.getInt(columnsList.indexOf("isLiveUser")) != 0;
		typedEntity.design_avatar = cursor.getLong(columnsList.indexOf("design_avatar"));
		typedEntity.freeKarmaState = cursor.getInt(columnsList.indexOf("freeKarmaState"));
		typedEntity.unsubscribeStartDate = cursor.getLong(columnsList.indexOf("unsubscribeStartDate"));
		typedEntity.positionOnSite = cursor.getLong(columnsList.indexOf("positionOnSite"));
		typedEntity.matchesLikesCount = cursor.getInt(columnsList.indexOf("matchesLikesCount"));
		typedEntity.pushReceiveEndTime = cursor.getInt(columnsList.indexOf("pushReceiveEndTime"));
		typedEntity.rank = cursor.getLong(columnsList.indexOf("rank"));
		typedEntity.newMatchesLikesCount = cursor.getInt(columnsList.indexOf("newMatchesLikesCount"));
		typedEntity.emailNotifyFlags = cursor.getInt(columnsList.indexOf("emailNotifyFlags"));
		typedEntity.eliteExpireTime = cursor.getLong(columnsList.indexOf("eliteExpireTime"));
		typedEntity.lookTotalCount = cursor.getInt(columnsList.indexOf("lookTotalCount"));
		typedEntity.unsubscribeCardMask = cursor.getString(columnsList.indexOf("unsubscribeCardMask"));
		typedEntity.email = cursor.getString(columnsList.indexOf("email"));
		typedEntity.lookPerMonthCount = cursor.getInt(columnsList.indexOf("lookPerMonthCount"));
		typedEntity.unsubscribePeriod = cursor.getString(columnsList.indexOf("unsubscribePeriod"));
	}

	@Override
	public void fillContentValues(Model entity, ContentValues values) {
		// Same delegation order as in loadFromCursor, so parent columns are put into the same
		// ContentValues before this type's columns.
		if (superModelFiller != null)
			superModelFiller.fillContentValues(entity, values);

		User typedEntity = (User) entity;
		// Keys are the database column names, not the Java field names.
		values.put("newMessagesCount", typedEntity.newMessagesCount);
		values.put("campaign", typedEntity.campaign);
		values.put("lookPerTodayCount", typedEntity.lookPerTodayCount);
		// Booleans are put as Boolean values here, while bindStatement writes the same columns as
		// 1 or 0.
		values.put("isTrialSubscribeEnabled", typedEntity.isTrialSubscribeEnabled);
		values.put("splitAvailablePaymentSystems", typedEntity.splitAvailablePaymentSystems);
		// A null string becomes an explicit SQL NULL through putNull, so the key is still present
		// and an update clears the column instead of leaving it out.
		if (typedEntity.events != null) {
			// toString() on a String returns the same text, so the stored value is the field as it
			// is.
			values.put("events", typedEntity.events.toString());
		} else {
			values.putNull("events");
		}
		if (typedEntity.unsubscribeServiceType != null) {
			values.put("unsubscribeServiceType", typedEntity.unsubscribeServiceType.toString());
		} else {
			values.putNull("unsubscribeServiceType");
		}
		// Written under position_in_city, the column name loadFromCursor reads, not under the
		// field name.
		values.put("position_in_city", typedEntity.positionInCity);
		values.put("newGeoMessagesCount", typedEntity.newGeoMessagesCount);
		values.put("pushSoundFlags", typedEntity.pushSoundFlags);
		values.put("pushNotifyFlags", typedEntity.pushNotifyFlags);
		values.put("mainBlockIsChanged", typedEntity.mainBlockIsChanged);
		values.put("balance", typedEntity.balance);
		values.put("emailSubscribeFlags", typedEntity.emailSubscribeFlags);
		values.put("likesIsBlocked", typedEntity.likesIsBlocked);
		values.put("isInvisible", typedEntity.isInvisible);
		values.put("iLikeCount", typedEntity.iLikeCount);
		values.put("isAdEnabled", typedEntity.isAdEnabled);
		values.put("avaOnModeration", typedEntity.avaOnModeration);
		values.put("settingsBlockIsChanged", typedEntity.settingsBlockIsChanged);
		values.put("likedMeCount", typedEntity.likedMeCount);
		values.put("hasPhoneNumber", typedEntity.hasPhoneNumber);
		values.put("newLikesCount", typedEntity.newLikesCount);
		values.put("lookPerWeekCount", typedEntity.lookPerWeekCount);
		values.put("keepOnlineInHours", typedEntity.keepOnlineInHours);
		if (typedEntity.cardMasked != null) {
			values.put("cardMasked", typedEntity.cardMasked.toString());
		} else {
			values.putNull("cardMasked");
		}
		values.put("pushReceiveStartTime", typedEntity.pushReceiveStartTime);
		values.put("isLiveUser", typedEntity.isLiveUser);
		values.put("design_avatar", typedEntity.design_avatar);
		values.put("freeKarmaState", typedEntity.freeKarmaState);
		values.put("unsubscribeStartDate", typedEntity.unsubscribeStartDate);
		values.put("positionOnSite", typedEntity.positionOnSite);
		values.put("matchesLikesCount", typedEntity.matchesLikesCount);
		values.put("pushReceiveEndTime", typedEntity.pushReceiveEndTime);
		values.put("rank", typedEntity.rank);
		values.put("newMatchesLikesCount", typedEntity.newMatchesLikesCount);
		values.put("emailNotifyFlags", typedEntity.emailNotifyFlags);
		values.put("eliteExpireTime", typedEntity.eliteExpireTime);
		values.put("lookTotalCount", typedEntity.lookTotalCount);
		if (typedEntity.unsubscribeCardMask != null) {
			values.put("unsubscribeCardMask", typedEntity.unsubscribeCardMask.toString());
		} else {
			values.putNull("unsubscribeCardMask");
		}
		if (typedEntity.email != null) {
			values.put("email", typedEntity.email.toString());
		} else {
			values.putNull("email");
		}
		values.put("lookPerMonthCount", typedEntity.lookPerMonthCount);
		if (typedEntity.unsubscribePeriod != null) {
			values.put("unsubscribePeriod", typedEntity.unsubscribePeriod.toString());
		} else {
			values.putNull("unsubscribePeriod");
		}
	}

	@Override
	public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnMap) {
		// Same delegation order as the other two methods, binding parent columns into the same
		// statement first.
		if (superModelFiller != null)
			superModelFiller.bindStatement(entity, statement, columnMap);

		User typedEntity = (User) entity;
		// columnMap gives each column's parameter index in the statement. Every name used below
		// must be present, because get would return null and unboxing it to int throws
		// NullPointerException. Int fields are widened to long for bindLong, so no value is lost.
		statement.bindLong(columnMap.get("newMessagesCount"), typedEntity.newMessagesCount);
		statement.bindLong(columnMap.get("campaign"), typedEntity.campaign);
		statement.bindLong(columnMap.get("lookPerTodayCount"), typedEntity.lookPerTodayCount);
		// Booleans are bound as 1 for true and 0 for false, the form loadFromCursor reads back
		// with != 0.
		statement.bindLong(columnMap.get("isTrialSubscribeEnabled"), typedEntity.isTrialSubscribeEnabled ? 1 : 0);
		statement.bindLong(columnMap.get("splitAvailablePaymentSystems"), typedEntity.splitAvailablePaymentSystems);
		// A null string gets no bind call at all, unlike fillContentValues, which writes an
		// explicit null. That index keeps whatever binding the statement already had, which is
		// none if the caller cleared the bindings beforehand.
		if (typedEntity.events != null) {
			statement.bindString(columnMap.get("events"), typedEntity.events.toString());
		}
		if (typedEntity.unsubscribeServiceType != null) {
			statement.bindString(columnMap.get("unsubscribeServiceType"), typedEntity.unsubscribeServiceType.toString());
		}
		statement.bindLong(columnMap.get("position_in_city"), typedEntity.positionInCity);
		statement.bindLong(columnMap.get("newGeoMessagesCount"), typedEntity.newGeoMessagesCount);
		statement.bindLong(columnMap.get("pushSoundFlags"), typedEntity.pushSoundFlags);
		statement.bindLong(columnMap.get("pushNotifyFlags"), typedEntity.pushNotifyFlags);
		statement.bindLong(columnMap.get("mainBlockIsChanged"), typedEntity.mainBlockIsChanged ? 1 : 0);
		statement.bindLong(columnMap.get("balance"), typedEntity.balance);
		statement.bindLong(columnMap.get("emailSubscribeFlags"), typedEntity.emailSubscribeFlags);
		statement.bindLong(columnMap.get("likesIsBlocked"), typedEntity.likesIsBlocked ? 1 : 0);
		statement.bindLong(columnMap.get("isInvisible"), typedEntity.isInvisible ? 1 : 0);
		statement.bindLong(columnMap.get("iLikeCount"), typedEntity.iLikeCount);
		statement.bindLong(columnMap.get("isAdEnabled"), typedEntity.isAdEnabled ? 1 : 0);
		statement.bindLong(columnMap.get("avaOnModeration"), typedEntity.avaOnModeration ? 1 : 0);
		statement.bindLong(columnMap.get("settingsBlockIsChanged"), typedEntity.settingsBlockIsChanged ? 1 : 0);
		statement.bindLong(columnMap.get("likedMeCount"), typedEntity.likedMeCount);
		statement.bindLong(columnMap.get("hasPhoneNumber"), typedEntity.hasPhoneNumber ? 1 : 0);
		statement.bindLong(columnMap.get("newLikesCount"), typedEntity.newLikesCount);
		statement.bindLong(columnMap.get("lookPerWeekCount"), typedEntity.lookPerWeekCount);
		statement.bindLong(columnMap.get("keepOnlineInHours"), typedEntity.keepOnlineInHours);
		if (typedEntity.cardMasked != null) {
			statement.bindString(columnMap.get("cardMasked"), typedEntity.cardMasked.toString());
		}
		statement.bindLong(columnMap.get("pushReceiveStartTime"), typedEntity.pushReceiveStartTime);
		statement.bindLong(columnMap.get("isLiveUser"), typedEntity.isLiveUser ? 1 : 0);
		statement.bindLong(columnMap.get("design_avatar"), typedEntity.design_avatar);
		statement.bindLong(columnMap.get("freeKarmaState"), typedEntity.freeKarmaState);
		statement.bindLong(columnMap.get("unsubscribeStartDate"), typedEntity.unsubscribeStartDate);
		statement.bindLong(columnMap.get("positionOnSite"), typedEntity.positionOnSite);
		statement.bindLong(columnMap.get("matchesLikesCount"), typedEntity.matchesLikesCount);
		statement.bindLong(columnMap.get("pushReceiveEndTime"), typedEntity.pushReceiveEndTime);
		statement.bindLong(columnMap.get("rank"), typedEntity.rank);
		statement.bindLong(columnMap.get("newMatchesLikesCount"), typedEntity.newMatchesLikesCount);
		statement.bindLong(columnMap.get("emailNotifyFlags"), typedEntity.emailNotifyFlags);
		statement.bindLong(columnMap.get("eliteExpireTime"), typedEntity.eliteExpireTime);
		statement.bindLong(columnMap.get("lookTotalCount"), typedEntity.lookTotalCount);
		if (typedEntity.unsubscribeCardMask != null) {
			statement.bindString(columnMap.get("unsubscribeCardMask"), typedEntity.unsubscribeCardMask.toString());
		}
		if (typedEntity.email != null) {
			statement.bindString(columnMap.get("email"), typedEntity.email.toString());
		}
		statement.bindLong(columnMap.get("lookPerMonthCount"), typedEntity.lookPerMonthCount);
		if (typedEntity.unsubscribePeriod != null) {
			statement.bindString(columnMap.get("unsubscribePeriod"), typedEntity.unsubscribePeriod.toString());
		}
	}
}
