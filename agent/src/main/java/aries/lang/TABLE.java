/*
 * Holds a growable list of rows, each a TYPE array as wide as the fixed column-name array, plus an
 * optional map of named properties. Only the first size slots of data count as rows; the add,
 * insert and remove methods keep size and capacity in step, much like an array-backed list, and
 * indexed reads and writes pass through RangeCheck. toBytes writes the table in the layout that
 * the toObject readers parse back, and sort reorders the used rows in place by chosen key columns.
 * Ordering against other values goes through compareTo, while equality and hashing rest on the
 * identity of the row array.
 */
package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.FieldNameVector;
import aries.util.TcpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@Deprecated
public class TABLE extends TYPE {
	/**
	 * Column names; its length fixes the width that every row given to set or add must match.
	 */
	final protected String[] head;
	/**
	 * Backing array of rows; slots from size onward are spare capacity, and a used slot may hold
	 * null until set(row, col) fills it.
	 */
	protected TYPE[][] data;
	/**
	 * Count of rows in use; RangeCheck rejects any index at or above it.
	 */
	protected int size;
	
	/**
	 * Optional named values carried with the table; stays null until putProperty or setProperties
	 * sets it, and toBytes writes it last.
	 */
	private TMAP property;

	public void putProperty(String key, TYPE value) {
		// Created on the first put, so a table with no properties keeps null here and getProperty
		// returns null for every key.
		if (property == null)
			property = new TMAP(21, 1.0F);
		property.put(key, value);
	}
	
	public TYPE getProperty(String key) {
		if (property == null) return null;
		return property.get(key);
	}
	
	public void setProperties(TMAP prop) {
		this.property = prop;
	}
	
	/**
	 * Reserves room for 31 rows and one column per name, then copies the names so later changes to
	 * the caller's array don't reach this table.
	 */
	public TABLE(String[] head) {
		this(31, head.length);
		System.arraycopy(head, 0, this.head, 0, head.length);
	}
	
	/**
	 * Copies each field name in order into the head and reserves room for 31 rows; the table
	 * starts with no rows.
	 */
	public TABLE(FieldNameVector fields) {
		this.head = new String[fields.size()];
		data = new TYPE[31][];
		int max = this.head.length;
		for (int i=0; i<max; i++) {
			this.head[i] = fields.get(i);
		}
	}
	
	public TABLE(int cols) {
		this(31, cols);
	}
	
	/**
	 * Only capacity is reserved: the table starts with no rows and null column names, which
	 * callers fill with setHead and add.
	 */
	public TABLE(int initcapacity, int cols) {
		this.head = new String[cols];
		if (initcapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initcapacity);
		data = new TYPE[initcapacity][];
	}
	
	@Override
	public float getNumberValue() {
		return 0;
	}

	@Override
	public String getStringValue() {
		return "{TABLE}";
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{[").append(getHeadString()).append("]");
		for (int i = 0; i < size; i++) {
			sb.append("\n[").append(getRowString(i)).append("]");
		}
		sb.append("}");
		
		return sb.toString();
	}

	@Override
	public byte getType() {
		return 52;
	}

	@Override
	public String getTypeName() {
		return "table";
	}
	
	@Override
	public Object toDataObject() {
		return this;
	}
	
	/**
	 * Writes type code 52, the row and column counts as ints, each column name as a tiny string,
	 * then every cell row by row, and last the property map. Null rows and null cells are written
	 * as NULL values, so each row adds exactly cols entries; 2 rows of 3 columns give 6 cell
	 * values before the property entry.
	 */
	@Override
	public byte[] toBytes() {
		try {
			int cols = head.length;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TcpUtil.setbyte(out, (byte) 52);
			TcpUtil.setint(out, size);
			TcpUtil.setint(out, cols);
			
			for (int i = 0; i < cols; i++) {
				TcpUtil.settinystring(out, head[i]);
			}
	
			for (int i = 0; i < size; i++) {
				if (data[i] == null)
					for (int j = 0; j < cols; j++)
						TcpUtil.setbytes(out, NULL.bytes);
				else
					for (int j = 0; j < cols; j++) {
						TYPE type = data[i][j];
						TcpUtil.setbytes(out, type == null ? NULL.bytes : type.toBytes());
					}
			}
			
			if (property == null)
				TcpUtil.setbytes(out, NULL.bytes);
			else TcpUtil.setbytes(out,  property.toBytes());
			return out.toByteArray();
		} catch (Exception e) {
			// Any failure while writing yields the encoding of a single NULL instead of a partial
			// table.
			return new NULL().toBytes();
		}
	}
	
	public int getColumnCount() {
		return this.head.length;
	}
	
	public String[] getHead() {
		return head;
	}
	
	public String getHead(int col) {
		return head[col];
	}
	
	public String getHeadString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < head.length; i++) {
			if (i > 0) sb.append(",");
			sb.append("'").append(head[i]).append("'");
		}
		return sb.toString();
	}
	
	/**
	 * Shows each cell as its toString followed by its class's simple name in parentheses, e.g.
	 * x(TINY_STRING); a null cell shows as null(null), and a null row gives an empty string.
	 */
	public String getRowString(int x) {
		TYPE[] type = get(x);
		StringBuffer sb = new StringBuffer();
		if (type == null) return sb.toString();
		for (int i = 0; i < type.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(type[i] + "(" + (type[i] == null ? "null" : type[i].getClass().getSimpleName()) + ")");
		}
		return sb.toString();
	}
	
	public void setHead(int col, String nm) {
		head[col] = nm;
	}
	
	/**
	 * Copies as many names as both arrays hold; extra input names are ignored and trailing columns
	 * keep their old names.
	 */
	public void setHead(String[] nm) {
		for (int i = 0; i < head.length && i < nm.length; i++) {
			head[i] = nm[i];
		}
	}

	/**
	 * Copies the column names but shares the row arrays, since arraycopy copies references, so a
	 * cell changed through either table is seen by both. A null source gives an empty table with
	 * no columns.
	 */
	public TABLE(TABLE c) {
		if (c == null) {
			head = new String[0];
			data = new TYPE[0][];
		} else {
			this.head = new String[c.head.length];
			System.arraycopy(c.head, 0, this.head, 0, this.head.length);
			this.size = c.size();
	        // data is still null at this point, so ensureCapacity allocates exactly size slots.
	        ensureCapacity(size);  
	        System.arraycopy(c.data, 0, data, 0, size);
		}
	}
	
	/**
	 * Shrinks the backing array to exactly size slots, dropping the spare capacity.
	 */
	public void trimToSize() {
		int oldCapacity = data.length;
		if (size < oldCapacity) {
			Object oldData[] = data;
			data = new TYPE[size][];
			System.arraycopy(oldData, 0, data, 0, size);
		}
	}
	
	/**
	 * Grows by half plus one, e.g. 31 slots become 47; if that still falls short, minCapacity
	 * itself is used. Only the first size slots are carried over.
	 */
	public void ensureCapacity(int minCapacity) {
		if (data == null)
			data = new TYPE[minCapacity][];
		else {
			int oldCapacity = data.length;
			if (minCapacity > oldCapacity) {
				Object oldData[] = data;
				int newCapacity = (oldCapacity * 3) / 2 + 1;
				if (newCapacity < minCapacity)
					newCapacity = minCapacity;
				data = new TYPE[newCapacity][];
				System.arraycopy(oldData, 0, data, 0, size);
			}
		}
	}
	
	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Returns a new outer array of the used rows; the row arrays inside it are shared with this
	 * table.
	 */
	public TYPE[][] toArray() {
		TYPE[][] result = new TYPE[size][];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	public TYPE[] get(int index) {
		RangeCheck(index);

		return data[index];
	}
	
	/**
	 * A row slot that was never filled reads as null in every column.
	 */
	public TYPE get(int row, int col) {
		RangeCheck(row);
		if (col >= head.length) {
			throw new IndexOutOfBoundsException("input: " + col + ", valid column: " + head.length);
		}		
		if (data[row] == null) return null;
		return data[row][col];
	}
	
	public void set(int index, TYPE[] row) {
		RangeCheck(index);
		if (row.length != head.length) {
			throw new IndexOutOfBoundsException("input: " + row.length + ", valid column: " + head.length);
		}
		
		data[index] = row;
	}

	/**
	 * Allocates the row on its first write, so rows made by add(int) or addRow need no setup
	 * before their cells are set.
	 */
	public void set(int row, int col, TYPE value) {
		RangeCheck(row);
		if (col >= head.length) {
			throw new IndexOutOfBoundsException("input: " + col + ", valid column: " + head.length);
		}		
		if (data[row] == null)
			data[row] = new TYPE[head.length];
		data[row][col] = value;
	}
	
	/**
	 * The row array itself is stored, not copied.
	 */
	public boolean add(TYPE[] row) {
		if (row.length != head.length) {
			throw new IndexOutOfBoundsException("input: " + row.length + ", valid column: " + head.length);
		}

		ensureCapacity(size + 1); 
		data[size++] = row;
		return true;
	}

	public void add(int index, TYPE[] row) {
		if (row.length != head.length) {
			throw new IndexOutOfBoundsException("input: " + row.length + ", valid column: " + head.length);
		}
		
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("index: " + index + ", size: "
					+ size);

		ensureCapacity(size + 1); 
		// Shifts the rows from index onward up one slot to open a gap; when index equals size
		// nothing moves and the row is appended.
		System.arraycopy(data, index, data, index + 1, size - index);
		data[index] = row;
		size++;
	}

	/**
	 * Slides later rows down one slot and clears the freed last slot, so data no longer refers to
	 * the removed row.
	 */
	public TYPE[] remove(int index) {
		RangeCheck(index);

		TYPE[] oldValue = data[index];

		int numMoved = size - index - 1;
		if (numMoved > 0) {
			System.arraycopy(data, index + 1, data, index, numMoved);
		}
		data[--size] = null;
		return oldValue;
	}

	public void clear() {
		// clear to let GC do its work
		for (int i = 0; i < size; i++)
			data[i] = null;

		size = 0;
	}

	/**
	 * Appends the other table's rows in order, sharing their arrays; returns false only when the
	 * other table has no rows.
	 */
	public boolean addAll(TABLE c) {
		if (c.getColumnCount() != head.length) {
			throw new IndexOutOfBoundsException("input: " + c.getColumnCount() + ", valid column: " + head.length);
		}
		TYPE[][] a = c.toArray();
		int numNew = a.length;
		ensureCapacity(size + numNew);
		System.arraycopy(a, 0, data, size, numNew);
		size += numNew;
		return numNew != 0;
	}

	/**
	 * Moves the rows from index onward up by the count being inserted, then copies the new rows
	 * into the gap; inserting 2 rows at index 1 of a 3-row table moves rows 1 and 2 to slots 3 and
	 * 4.
	 */
	public boolean addAll(int index, TABLE c) {
		if (c.getColumnCount() != head.length) {
			throw new IndexOutOfBoundsException("input: " + c.getColumnCount() + ", valid column: " + head.length);
		}
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("index: " + index + ", size: "
					+ size);

		TYPE[][] a = c.toArray();
		int numNew = a.length;
		ensureCapacity(size + numNew); 

		int numMoved = size - index;
		if (numMoved > 0)
			System.arraycopy(data, index, data, index + numNew, numMoved);

		System.arraycopy(a, 0, data, index, numNew);
		size += numNew;
		return numNew != 0;
	}

	/**
	 * Drops rows fromIndex up to but not including toIndex by sliding the tail down, then nulls
	 * the vacated end slots while lowering size; no bounds are checked here.
	 */
	protected void removeRange(int fromIndex, int toIndex) {
		int numMoved = size - toIndex;
		System.arraycopy(data, toIndex, data, fromIndex, numMoved);

		int newSize = size - (toIndex - fromIndex);
		while (size != newSize)
			data[--size] = null;
	}

	/**
	 * Only the upper bound is checked; a negative index reaches the array access, which throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void RangeCheck(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException("index: " + index + ", size: "
					+ size);
	}

	/**
	 * Tables order by row count, then column count, then cell by cell in row-major order; the
	 * first nonzero cell result decides. When all cells match, the fall-through at the end gives 0
	 * because both type codes are 52. Any other type is ordered by the difference of unsigned type
	 * codes.
	 */
	@Override
	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;

		switch (o.getType()) {
		case 52:
			TABLE ov = (TABLE)o;
			if (this == ov) return 0;

			if (this.size() != ov.size())
				return this.size()-ov.size();
			if (this.getColumnCount() != ov.getColumnCount())
				return this.getColumnCount()-ov.getColumnCount();

			for (int r = 0; r < this.size(); r++) {
				for (int c = 0; c < this.getColumnCount(); c++) {
					int v = compareTo(this.get(r,c), ov.get(r, c));
					if (v != 0) return v;
				}
			}
		}	
		return (this.getType() & 0xFF) - (o.getType() & 0xFF);
	}

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isNumber() {
		return false;
	}

	/**
	 * Hashing and equality both rest on the identity of data: two tables are equal only when they
	 * share one backing array, and arrays hash by identity, so equal tables hash alike. A table
	 * built by the copy constructor is not equal to its source.
	 */
	@Override
	public int hashCode() {
		return data==null ? 0 : data.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TABLE) return data == ((TABLE)o).data;
		return false;
	}

	/**
	 * Appends the given number of empty row slots, each null until set(row, col) allocates it; the
	 * fresh array copied in holds only nulls.
	 */
	public void add(int rows) {
		ensureCapacity(size + rows); 
		TYPE[][] a = new TYPE[rows][];
		System.arraycopy(a, 0, data, size, rows);
		size += rows;
	}
	
	/**
	 * Returns the index of the new empty row, which is the size before the call.
	 */
	public int addRow() {
		int x = size;
		add(1);
		return x;
	}

	/**
	 * Reads the body that follows the type code: row and column counts as 4-byte ints, each column
	 * name as a length byte and its text, then rows times cols cells, and a trailing property
	 * value.
	 */
	public static TYPE toObject(TypeUtil o) {
		int rows = ByteUtil.getint(o.buf, o.offset); o.offset += 4;
		int cols = ByteUtil.getint(o.buf, o.offset); o.offset += 4;

		if (rows < 0)
			throw new AriesRuntimeException("Invalid TABLE size="+rows);
		
		TABLE no = new TABLE(rows, cols);

		for (int c=0; c<cols; c++) {
			// The length byte is read first because gettinystring takes the offset by value and
			// cannot move it; a length byte of 3 moves the offset by 4.
			int len = ByteUtil.getbyte(o.buf, o.offset) & 0xFF;
			String nm = ByteUtil.gettinystring(o.buf, o.offset);
			no.setHead(c, nm);
			o.offset += 1+len;
		}
		// Row slots must exist before set is called, since set rejects any row at or beyond size.
		no.add(rows);

		for (int r=0; r<rows; r++) {
			for (int c=0; c<cols; c++) {
				no.set(r, c, o.next());
			}
		}

		// Kept as the property map only when its type code is 50; any other value is dropped.
		TYPE prop = o.next();
		if (prop.getType() == 50)
			no.setProperties((TMAP)prop);

		return no;
	}
	
	/**
	 * Reads from offset to the end of buf through the stream reader; the caller's offset is left
	 * unchanged.
	 */
	public static TYPE toObject(byte[] buf, int offset) {
		return toObject(new ByteArrayInputStream(buf, offset, buf.length-offset));
	}
	
	/**
	 * Same layout as the TypeUtil reader; here the rows are added before the names are read, which
	 * gives the same result because names and rows are stored separately.
	 */
	public static TYPE toObject(InputStream in) {
		int rowmax = TcpUtil.getint(in);
		int colmax = TcpUtil.getint(in);

		if (rowmax < 0)
			throw new AriesRuntimeException("Invalid TABLE size="+rowmax);

		TABLE no = new TABLE(rowmax, colmax);
		no.add(rowmax);

		for (int c=0; c<colmax; c++) {
			String nm = TcpUtil.gettinystring(in);
			no.setHead(c, nm);
		}

		for (int r=0; r<rowmax; r++) {
			for (int c=0; c<colmax; c++) {
				no.set(r, c, TypeUtil.next(in));
			}
		}

		TYPE prop = TypeUtil.next(in);
		if (prop.getType() == 50)
			no.setProperties((TMAP)prop);
		return no;
	}
	
	/**
	 * Sorts the used rows in place, comparing column by column in the order given; cols {2, 0}
	 * orders by column 2 and breaks ties with column 0.
	 */
	public void sort(int[] cols) {
		if (data == null) return;
		// only the used rows; slots past size are empty
		if (size > 1) 
			quicksort(data, 0, size-1, cols);
	}
	
	/**
	 * Recurses on both sides of the split point q returned by partion, covering p..q and q+1..r
	 * inclusive.
	 */
	private static void quicksort(TYPE[][] A, int p, int r, int[] key) {
		if (A == null) return;
		if (p < r) {
			int q = partion(A, p, r, key);
			quicksort(A, p, q, key);
			quicksort(A, q+1, r, key);
		}
	}
	
	/**
	 * Partitions around the first row as pivot: j walks down past rows greater than it, i walks up
	 * past rows less than it, and the pair is swapped until the two cross. The returned j leaves
	 * every row in p..j no greater than every row in j+1..r.
	 */
	private static int partion(TYPE[][] A, int p, int r, int[] key) {
		TYPE[] x = A[p];
		int i = p-1; int j = r+1;
		while (true) {
			do {
				j = j-1;
			} while (compare(A[j], x, key) > 0);
			do {
				i = i+1;
			} while (compare(A[i], x, key)<0);
			if (i<j) {
				TYPE[] s = A[i]; A[i] = A[j]; A[j] = s;
			} else return j;
		}
	}
	
	/**
	 * Lexicographic over the key columns: the first column whose values differ decides, and rows
	 * equal on every key compare as 0.
	 */
	private static int compare(TYPE[] types, TYPE[] x, int[] key) {
		for (int i=0; i<key.length; i++) {
			int c = compareTo(types[key[i]], x[key[i]]);
			if (c != 0) return c;
		}
		return 0;
	}
}
