/*
 * Holds one object's timed sample as a map from short keys to TYPE values that keeps insertion
 * order, and serializes it as a record. putValue, removeValue, contains and getValue share a
 * chained hash table of Entry nodes. The same nodes also form a doubly linked list from tail
 * (oldest) to head (newest), so getFirst, write and contentsPartToString walk entries in insertion
 * order. The table grows through rehash once count reaches the threshold set by init. read adds
 * pairs through putValue, so entries already present stay and only matching keys are overwritten.
 */
package aries.lang.record;

import aries.core.OTypeDef;
import aries.def.MxDef;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.util.DateUtil;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RealtimeObjectRecord extends AbstractRecord implements IObjectTimedRecord {
	private long time;
	private byte oType;
	private int oid;

	public RealtimeObjectRecord() {
		// Uses -1 for type and oid, and the other constructor sets time to -1, so an unset record
		// shows -1 in all three.
		this((byte) -1, -1);
	}

	public RealtimeObjectRecord(byte type, int oid) {
		recordType = 0x67;
		this.oType = type;
		this.oid = oid;
		this.time = -1;
		// Starts with 11 buckets and load factor 0.75, giving threshold (int) 8.25 = 8, so the
		// ninth distinct key triggers the first rehash.
		init(0x0B, 0.75f);
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public byte getOType() {
		return this.oType;
	}

	public void setOType(byte oType) {
		this.oType = oType;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	/**
	 * tail is the oldest entry and head the newest, which is why getFirst returns tail; both are
	 * null exactly when the map is empty.
	 */
	private Entry tail = null;
	private Entry head = null;

	public Entry getFirst() {
		return tail;
	}

	/**
	 * Removes the oldest entry by its key through removeValue; returns null on an empty map.
	 */
	public TYPE removeFirst() {
		if (this.tail == null)
			return null;
		return removeValue(tail.key);
	}

	/**
	 * Removes the newest entry by its key through removeValue; returns null on an empty map.
	 */
	public TYPE removeLast() {
		if (this.head == null)
			return null;
		return removeValue(head.key);
	}

	/**
	 * Each Entry sits in two structures at once: hash_next chains it within a bucket, and
	 * link_prev/link_next place it in the insertion-order list.
	 */
	public static final class Entry {
		public short key;
		public TYPE value;
		public Entry link_prev;
		public Entry link_next;
		public Entry hash_next;

		public Entry getNext() {
			return link_next;
		}

		public short getKey() {
			return this.key;
		}

		public TYPE getValue() {
			return this.value;
		}
	}

	protected void init(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			throw new IllegalArgumentException("Illegal Load: " + loadFactor);

		// A zero capacity becomes 1 so the modulo in bucket lookups never divides by zero.
		if (initialCapacity == 0)
			initialCapacity = 1;
		this.loadFactor = loadFactor;
		table = new Entry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	public final int size() {
		return count;
	}

	private Entry[] table;
	private int count;
	private int threshold;
	private float loadFactor;

	public boolean contains(short key) {
		Entry tab[] = table;
		// Masking the sign-extended key keeps the index non-negative: key -1 becomes 0x7FFFFFFF,
		// and 2147483647 % 11 = 1.
		int index = (key & 0x7FFFFFFF) % tab.length;
		for (Entry e = tab[index]; e != null; e = e.hash_next) {
			if (e.key == key) {
				return true;
			}
		}
		return false;
	}

	public TYPE getValue(short key) {
		Entry tab[] = table;
		int index = (key & 0x7FFFFFFF) % tab.length;
		for (Entry e = tab[index]; e != null; e = e.hash_next) {
			if (e.key == key) {
				return e.value;
			}
		}
		return null;
	}

	public TYPE removeValue(Entry e) {
		return removeValue(e.key);
	}

	public synchronized TYPE removeValue(short key) {
		Entry tab[] = table;
		int index = (key & 0x7FFFFFFF) % tab.length;
		// prev trails e so a match can be unlinked from its bucket chain; when the match is the
		// chain's first node, tab[index] is updated instead.
		for (Entry e = tab[index], prev = null; e != null; prev = e, e = e.hash_next) {

			if (e.key == key) {
				TYPE o = e.value;
				if (prev != null) {
					prev.hash_next = e.hash_next;
				} else {
					tab[index] = e.hash_next;
				}

				// Unlinking from the order list has three cases: the oldest end, the newest end,
				// or an interior node whose two neighbours are joined. A lone entry is both tail
				// and head, so both are cleared.
				if (e == tail) {
					if (tail.link_next == null) {
						tail = null;
						head = null;
					} else {
						tail = tail.link_next;
						tail.link_prev = null;
					}
				} else if (e == head) {
					if (head.link_prev == null) {
						tail = null;
						head = null;
					} else {
						head = head.link_prev;
						head.link_next = null;
					}
				} else {
					e.link_prev.link_next = e.link_next;
					e.link_next.link_prev = e.link_prev;
				}
				count--;

				// Clearing the removed node's links and value drops the references held by an
				// Entry that a caller may still have from getFirst or getNext.
				e.link_prev = null;
				e.link_next = null;
				e.hash_next = null;
				e.value = null;

				return o;
			}
		}
		return null;
	}

	public synchronized void putValue(short key, TYPE value) {
		Entry tab[] = table;
		int index = (key & 0x7FFFFFFF) % tab.length;
		// An existing key keeps its place in insertion order; only its value changes and count
		// stays the same.
		for (Entry e = tab[index]; e != null; e = e.hash_next) {
			if (e.key == key) {
				e.value = value;
				return;
			}
		}

		// Growth is checked only for new keys, before insertion, and the index is recomputed
		// because the table length has changed.
		if (count >= threshold) {
			rehash();
			tab = table;
			index = (key & 0x7FFFFFFF) % tab.length;
		}

		Entry e = new Entry();
		e.key = key;
		e.value = value;
		e.hash_next = tab[index];
		tab[index] = e;

		// New entries are appended at head, the newest end of the order list.
		if (head == null) {
			tail = e;
			head = e;
		} else {
			head.link_next = e;
			e.link_prev = head;
			head = e;
		}

		count++;
	}

	/**
	 * Empties the buckets and the order list but keeps the current capacity and threshold.
	 */
	final synchronized void clear() {
		Entry tab[] = table;
		for (int index = tab.length; --index >= 0;)
			tab[index] = null;
		tail = null;
		head = null;
		count = 0;
	}

	private void rehash() {
		int oldCapacity = table.length;
		Entry[] oldMap = table;

		// Capacity becomes twice plus one, so 11 grows to 23 with threshold (int) 17.25 = 17. Only
		// the bucket chains are rebuilt; the order list does not depend on bucket positions and is
		// left as is.
		int newCapacity = (oldCapacity << 1) + 1;

		Entry[] newMap = new Entry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newMap;

		for (int i = oldCapacity; i-- > 0;) {
			for (Entry old = oldMap[i]; old != null;) {
				Entry e = old;
				old = old.hash_next;

				int index = (e.key & 0x7FFFFFFF) % newCapacity;
				e.hash_next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	@Override
	protected void write(OutputStream out, boolean db) throws IOException {
		// When db is false the time goes first, and read must get the same flag or every later
		// field shifts. The entry count is cast to short, and entries follow oldest first, each as
		// a key and then its value bytes.
		if (!db)
			TcpUtil.setlong(out, time);
		TcpUtil.setbyte(out, oType);
		TcpUtil.setint(out, oid);
		TcpUtil.setshort(out, (short) count);
		for (Entry en = getFirst(); en != null; en = en.link_next) {
			TcpUtil.setshort(out, en.key);
			TcpUtil.setbytes(out, en.value.toBytes());
		}
	}

	@Override
	protected IRecord read(InputStream in, boolean db) {
		if (!db)
			time = TcpUtil.getlong(in);
		oType = TcpUtil.getbyte(in);
		oid = TcpUtil.getint(in);
		// Each pair goes through putValue, so a key repeated in the stream overwrites the earlier
		// value without adding an entry.
		int count = TcpUtil.getshort(in);
		for (int t = 0; t < count; t++) {
			short key = TcpUtil.getshort(in);
			TYPE value = TypeUtil.next(in);
			putValue(key, value);
		}
		return this;
	}

	@Override
	public String toString() {
		return headerPartToString().append(contentsPartToString(true)).toString();
	}

	public StringBuffer headerPartToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RealtimeObject ");
		sb.append(DateUtil.getTimestampString(time));
		sb.append(" ").append(OTypeDef.names.getName(oType));
		sb.append(" oid=").append(oid).append(" ");
		return sb;
	}

	/**
	 * With needValue false, only the key names are appended, with no separator between them.
	 */
	public StringBuffer contentsPartToString(boolean needValue) {
		StringBuffer sb = new StringBuffer();
		for (Entry en = getFirst(); en != null; en = en.link_next) {
			sb.append(MxDef.names.getName(en.key));
			if (needValue)
				sb.append("=").append(en.value).append(" ");
		}
		return sb;
	}
}
