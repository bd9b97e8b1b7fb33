/*
 * Keeps a named block of user attributes linked to an OtherUser and a User. Only name and the two
 * references are columns, and the block's row is removed by cascade when either referenced row is
 * deleted. The attributes live in an insertion-ordered map keyed by attribute name. initORMData
 * fills that map from the UserBlockAttr rows that point back to this block, and put adds to it; a
 * later attribute with the same name replaces the earlier one. mEnable, isChanged and outDated are
 * in-memory flags only.
 */
package ru.zendavex.data.user;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Table(name="user_block", id="_id")
public class UserBlock extends Model implements Serializable {

    @Column(name="name")
	public String name;

	@Column(name = "otherUser", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
	public OtherUser otherUser;
	
	@Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
	public User user;
	
	private Map<String, UserBlockAttr> attrs;
	private boolean mEnable = true;
    private boolean isChanged = false;

	public boolean outDated = false;
	
	public UserBlock() {
		this.attrs = new LinkedHashMap<String, UserBlockAttr>();
	}
	
	public UserBlock(String name) {	
		this.name = name;
		this.attrs = new LinkedHashMap<String, UserBlockAttr>();
	}
	
	public void initORMData() {
		// Adds to the map without clearing it, so calling this twice re-puts the same names and
		// does not duplicate them.
		List<UserBlockAttr> list = getMany(UserBlockAttr.class, "userBlock");
		if (list != null && list.size() > 0) {
			for (UserBlockAttr userBlockAttr : list) {
				this.attrs.put(userBlockAttr.name, userBlockAttr);
			}
		}
	}
	
	public void put(UserBlockAttr userBlockAttr) {
		this.attrs.put(userBlockAttr.name, userBlockAttr);
	}
	
	public List<UserBlockAttr> getListAttr() {
		
		return new ArrayList<UserBlockAttr>(this.attrs.values());
		
	}
	
	public boolean isEnable(){
		return mEnable;
	}
	
	public void setEnable(boolean isEnable){
		mEnable = isEnable;
	}

	public UserBlockAttr getAttribut(String key) {
		return attrs.get(key);
	}

	/**
	 * A missing key, a null value or an empty value is replaced by a new attribute holding
	 * defaultValue and stored in the map. For example, a stored value "" with default "0" leaves
	 * an attribute "0" that later getAttribut calls also return.
	 */
	public UserBlockAttr getAttributWithCheck(String key, String defaultValue) {

		if (!attrs.containsKey(key) || (attrs.containsKey(key) && attrs.get(key).getValue() == null) ||
				(attrs.containsKey(key) && attrs.get(key).getValue().isEmpty())) {
			attrs.put(key, new UserBlockAttr(key, defaultValue));
		}

		return attrs.get(key);
	}

	/**
	 * Returns the live map rather than a copy, so changes made by the caller alter this block.
	 */
	public Map<String, UserBlockAttr> getAttributesMap() {
		return attrs;
	}

	@Override
	public String toString() {
		return this.name;
	}

    public boolean isChanged() {
            return isChanged;
            }

    public void setChanged(boolean isChanged) {
            this.isChanged = isChanged;
            }
            }
