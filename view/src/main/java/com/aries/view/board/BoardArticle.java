/*
 * Represents a board article with text fields and write and update timestamps. It converts the
 * article to a packed byte array, back from one, to a Map, and to a JSON string. toBytes and
 * fromBytes must agree on field order: key, title, groupId, writeId, description and files, then
 * writeTime and updateTime as 8-byte longs. isWrite and isModify classify the article by whether
 * key is set.
 */
package com.aries.view.board;

import aries.util.ByteUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardArticle{
	private String key;
	private String title;
	private String description;
	private String groupId;
	private String writeId;
	private long writeTime;
	private long updateTime;
	private String files;
	/**
	 * mode is left out of toBytes, fromBytes, toMap and toString, so it is lost on any of those
	 * round trips.
	 */
	private String mode;

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getWriteId() {
		return writeId;
	}

	public void setWriteId(String writeId) {
		this.writeId = writeId;
	}

	public long getWriteTime() {
		return writeTime;
	}

	public void setWriteTime(long writeTime) {
		this.writeTime = writeTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public byte[] toBytes() {
		int len = 0;
		// Each string is encoded first, so the exact buffer size is known before allocation. The
		// six encoded lengths plus 16 bytes for the two longs give a buffer with no spare room.
		byte[] key__  = ByteUtil.setstring(key);
		len += key__.length;
		byte[] title_  = ByteUtil.setstring(title);
		len += title_.length;
		byte[] groupId_  = ByteUtil.setstring(groupId);
		len += groupId_.length;
		byte[] writeId_  = ByteUtil.setstring(writeId);
		len += writeId_.length;
		byte[] description_ = ByteUtil.setstring(description);
		len += description_.length;
		byte[] files_ = ByteUtil.setstring(files);
		len += files_.length;
		len += 8;  // writeTime;
		len += 8;  // updateTime;

		byte[] buf = new byte[len];
		int offset = 0;
		// Writes follow the same order that fromBytes reads; reordering either side shifts every
		// later field.
		ByteUtil.setbytes(buf, offset, key__);
		offset += key__.length;
		ByteUtil.setbytes(buf, offset, title_);
		offset += title_.length;
		ByteUtil.setbytes(buf, offset, groupId_);
		offset += groupId_.length;
		ByteUtil.setbytes(buf, offset, writeId_);
		offset += writeId_.length;
		ByteUtil.setbytes(buf, offset, description_);
		offset += description_.length;
		ByteUtil.setbytes(buf, offset, files_);
		offset += files_.length;
		ByteUtil.setlong(buf, offset, writeTime);
		offset += 8;
		ByteUtil.setlong(buf, offset, updateTime);

		return buf;
	}

	/**
	 * Fills this instance from buf starting at offset and returns it for chaining; a null or empty
	 * buffer returns it unchanged. Each string is read as a 2-byte length followed by that many
	 * bytes. The offset parameter is advanced only locally, so the caller is not told how many
	 * bytes were consumed.
	 */
	public BoardArticle fromBytes(byte[] buf, int offset) {
		if(buf == null || buf.length == 0){
			return this;
		}
		// Masking with 0xffff reads the length as unsigned, so a stored 0xFFFF gives 65535 instead
		// of -1.
		int len = ByteUtil.getshort(buf, offset) & 0xffff;
		offset += 2;
		key =  ByteUtil.getstring(buf, offset, len);
		offset += len;
		len = ByteUtil.getshort(buf, offset) & 0xffff;
		offset += 2;
		title =  ByteUtil.getstring(buf, offset, len);
		offset += len;
		len = ByteUtil.getshort(buf, offset) & 0xffff;
		offset += 2;
		groupId =  ByteUtil.getstring(buf, offset, len);
		offset += len;
		len = ByteUtil.getshort(buf, offset) & 0xffff;
		offset += 2;
		writeId =  ByteUtil.getstring(buf, offset, len);
		offset += len;
		len = ByteUtil.getshort(buf, offset) & 0xffff;
		offset += 2;
		description =  ByteUtil.getstring(buf, offset, len);
		offset += len;
		len = ByteUtil.getshort(buf, offset) & 0xffff;
		offset += 2;
		files =  ByteUtil.getstring(buf, offset, len);
		offset += len;
		// After the six strings, the two timestamps fill the last 16 bytes that toBytes wrote.
		writeTime = ByteUtil.getlong(buf, offset);
		offset += 8;
		updateTime = ByteUtil.getlong(buf, offset);
		
		return this;
	}

	public Map<String,Object> toMap(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("key", key);
		map.put("title", title);
		map.put("groupId", groupId);
		map.put("writeId", writeId);
		map.put("description", description);
		map.put("files", files);
		// The longs are autoboxed, so the map holds Long values for writeTime and updateTime.
		map.put("writeTime", writeTime);
		map.put("updateTime", updateTime);
		
		return map;
	}

	@Override
	public String toString() {
		JSONObject param = new JSONObject();
		// A JSONException is ignored, so the result holds whatever keys were put before the
		// failure.
		try {
			param.put("key", key);
			param.put("title", title);
			param.put("groupId", groupId);
			param.put("writeId", writeId);
			param.put("description", description);
			param.put("files", files);
			param.put("writeTime", writeTime);
			param.put("updateTime", updateTime);
		} catch (JSONException e) {
		}

		return param.toString();
	}
	
	public boolean isModify() {
		return !isWrite();
	}
	
	public boolean isWrite() {
		// An article whose key is null or empty counts as a new write; any non-empty key makes
		// isModify true.
		return getKey() == null || getKey().equals("");
	}

}
