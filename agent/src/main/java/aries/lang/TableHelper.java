/*
 * Wraps a TABLE so callers can reach its columns by header name as well as by index. The
 * constructor and both setHead methods fill a FieldMap that maps each column name to its index.
 * The name-based get, set and typed getters look the name up there and pass the index to the
 * TABLE, while the other methods forward straight to it. An unknown name or a negative column
 * reads as null, zero or false, and a write to one does nothing.
 */
package aries.lang;

public class TableHelper {
  private final TABLE table;
  /**
   * Maps column name to index. Entries are only ever added or overwritten, never removed, so the
   * map can keep names the TABLE no longer carries.
   */
  private FieldMap fmap;

  public TableHelper ( int cols ) { this(new TABLE(cols)); }
  public TableHelper ( String[] head) { this(new TABLE(head)); }
  /**
   * Accepts null: the map is still created, so name lookups return -1 instead of failing, and
   * toString and size check for the missing table.
   */
  public TableHelper ( TABLE table )
  {
    this.table = table;
    // Starts with 31 buckets and grows as more names are added.
    fmap = new FieldMap(31);

    if (table == null) return;

    // If two head entries share a name, the later index wins because put overwrites the earlier
    // one.
    for ( int i=0; i<table.head.length; i++ )
      fmap.put(table.head[i], i);
  }

  public TABLE getTable() { return table; }
  public void  putProperty( String key, TYPE value ) { table.putProperty(key, value); }
  public TYPE  getProperty( String key ) { return table.getProperty(key); }
  public void  setProperties( TMAP prop ) { table.setProperties(prop); }
  public String toString() { return (table != null)? table.toString() : null; }

  public int getColumnCount() { return table.getColumnCount(); }

  public String[] getHead() { return table.getHead(); }
  public String getHead(int col) { return table.getHead(col); }
  public String getHeadString() { return table.getHeadString(); }
  public String getRowString(int x) { return table.getRowString(x); }
  /**
   * The column's previous name stays in the map and still resolves to col, so the old and new
   * names both find it.
   */
  public void   setHead(int col, String nm) { table.setHead(col, nm); fmap.put(nm, col); }
  public void   setHead(String[] nm) {
    table.setHead(nm);
    // Names from an earlier head that are not in nm keep their old indices.
    for ( int i=0; i<nm.length; i++ ) fmap.put(nm[i], i);
  }

  /**
   * Returns 0 when no table is wrapped.
   */
  public int size() { return (table != null)? table.size(): 0; }
  public boolean isEmpty() { return (table != null)? table.isEmpty() : false; }
  public TYPE[][] toArray() { return (TYPE[][])table.toArray(); }
  public TYPE[] get(int index) { return table.get(index); }
  /**
   * Returns -1 when the name was never registered.
   */
  public int getColumnIndex( String colname ) { return fmap.get(colname); }

  public TYPE get(int row, int col) {
    // Catches the -1 that getColumnIndex returns for unknown names, so a failed lookup reads as
    // null and never reaches the TABLE.
    if ( col < 0) return null;
    return table.get(row, col); 
  }
  public boolean hasColumn( String name ) { return fmap.get(name) >= 0; }
  public TYPE get(int row, String colname) {
    int col = fmap.get(colname);
    if ( col < 0) return null;

    return table.get(row, col); 
  }
  public String stringValue (int row, String key) {
    TYPE type = get(row, key); return (type == null)? null : type.getStringValue(); }
  /**
   * A value that is not a NUMBER, including one from a missing column, yields false; otherwise the
   * result is true when its byteValue is nonzero.
   */
  public boolean boolValue (int row, String key) {
    TYPE type = get(row, key); return (type instanceof NUMBER)? ((NUMBER)type).byteValue() != 0 : false; }
  /**
   * Each typed getter follows the same pattern: an absent or non-NUMBER value gives zero of the
   * target type.
   */
  public byte byteValue (int row, String key) {
    TYPE type = get(row, key); return (type instanceof NUMBER)? ((NUMBER)type).byteValue() : (byte)0; }
  public short shortValue (int row, String key) {
    TYPE type = get(row, key); return (type instanceof NUMBER)? ((NUMBER)type).shortValue() : (short)0; }
  public int intValue (int row, String key) {
    TYPE type = get(row, key); return (type instanceof NUMBER)? ((NUMBER)type).intValue() : 0;
  }
  public float floatValue (int row, String key) {
    TYPE type = get(row, key); return (type instanceof NUMBER)? ((NUMBER)type).floatValue() : 0.0f;
  }
  public long longValue (int row, String key) {
    TYPE type = get(row, key); return (type instanceof NUMBER)? ((NUMBER)type).longValue() : 0;
  }
  public double doubleValue (int row, String key) {
    TYPE type = get(row, key); return (type instanceof NUMBER)? ((NUMBER)type).doubleValue() : 0.0;
  }

  /**
   * Index-based twins of the getters above; a negative col reaches get and so yields the same null
   * or zero defaults.
   */
  public String stringValue (int row, int col) {
    TYPE type = get(row, col); return (type == null)? null : type.getStringValue(); }
  public boolean boolValue (int row, int col) {
    TYPE type = get(row, col); return (type instanceof NUMBER)? ((NUMBER)type).byteValue() != 0 : false; }
  public byte byteValue (int row, int col) {
    TYPE type = get(row, col); return (type instanceof NUMBER)? ((NUMBER)type).byteValue() : (byte)0; }
  public short shortValue (int row, int col) {
    TYPE type = get(row, col); return (type instanceof NUMBER)? ((NUMBER)type).shortValue() : (short)0; }
  public int intValue (int row, int col) {
    TYPE type = get(row, col); return (type instanceof NUMBER)? ((NUMBER)type).intValue() : 0;
  }
  public float floatValue (int row, int col) {
    TYPE type = get(row, col); return (type instanceof NUMBER)? ((NUMBER)type).floatValue() : 0.0f;
  }
  public long longValue (int row, int col) {
    TYPE type = get(row, col); return (type instanceof NUMBER)? ((NUMBER)type).longValue() : 0;
  }
  public double doubleValue (int row, int col) {
    TYPE type = get(row, col); return (type instanceof NUMBER)? ((NUMBER)type).doubleValue() : 0.0;
  }
 
  public void set(int index, TYPE[] row) { table.set(index, row); }
  public void set(int row, int col, TYPE value) {
    // A write to a negative column is dropped, matching how get treats it.
    if ( col < 0) return;
    table.set(row, col, value); 
  }
  public void set(int row, String colname, TYPE value) {
    int col = fmap.get(colname);
    // An unknown name makes the write a no-op instead of an error.
    if ( col < 0) return;
    
    table.set(row, col, value); 
  }
  public boolean add(TYPE[] row) { return table.add(row); }
  public void add(int index, TYPE[] row) { table.add(index, row); }
  public TYPE[] remove(int index) { return table.remove(index); }
  public boolean addAll(TABLE c) { return table.addAll(c); }
  public boolean addAll(int index, TABLE c) { return table.addAll(index, c); }

  public void add(int rows) { table.add(rows); }
  public int addRow() { return table.addRow(); }

  /**
   * Chained hash map from String to int that returns -1 for absent keys, so hasColumn relies on
   * every stored index being non-negative.
   */
  static class FieldMap
  {
    /**
     * Each bucket slot heads a singly linked chain of the entries whose masked hash lands there.
     */
    private transient Entry table[];
    private transient int count;
    /**
     * Equal to the capacity, so the table grows once it holds as many entries as it has buckets.
     */
    private int threshold;
    private static class Entry
    {
      
      protected Entry( String key, int value, Entry next)
      {
        this.key = key;
        this.value = value;
        this.next = next;
      }
  
      String key;
      int value;
      Entry next;
    }
  
    /**
     * x must be positive; with a capacity of zero, the modulo in get and put would throw
     * ArithmeticException.
     */
    public FieldMap ( int x  ) { table = new Entry[x]; threshold = x; }
  
    public int size() { return count; }
  
    public int get(String key)
    {
      // Null keys are never stored, so they are reported as absent.
      if ( key == null) return -1;
  
      int hash = key.hashCode();

      Entry tab[] = table;
      // Masking the sign bit keeps the index non-negative for negative hash codes. For example, a
      // hash of -5 masks to 2147483643, which modulo 31 gives bucket 28.
      int index = (hash & 0x7fffffff) % tab.length;
      for ( Entry e=tab[index]; e!=null; e=e.next )
        if ( e.key.equals(key) ) return e.value;
  
      return -1;
    }
  
    /**
     * Grows to 2n+1 buckets (31, then 63, then 127) and relinks every existing entry into the new
     * array without creating new entries.
     */
    protected void rehash()
    {
      int oldCapacity = table.length;
      Entry oldMap[] = table;
  
      int newCapacity = oldCapacity * 2 + 1;
      Entry newMap[] = new Entry[newCapacity];
  
      // The threshold follows the new capacity, so the next growth comes after the table fills
      // again.
      threshold = newCapacity;
      table = newMap;
  
      for (int i = oldCapacity; i-- > 0;)
      {
        for ( Entry old= oldMap[i]; old!=null;)
        {
          Entry e = old;
          old = old.next;
  
          int index = (e.key.hashCode() & 0x7fffffff) % newCapacity;
          // Each entry is pushed onto the head of its new chain, so chain order can reverse;
          // lookups are unaffected because keys are unique.
          e.next = newMap[index];
          newMap[index] = e;
        }
      }
    }
  
    /**
     * Returns the previous index for an existing key, or -1 when the key is new or null.
     */
    public synchronized int put(String key, int value)
    {
      if ( key == null) return -1;
      int hash = key.hashCode();

      Entry tab[] = table;
      int index = (hash & 0x7fffffff) % tab.length;
      for ( Entry e=tab[index]; e!=null; e=e.next )
        if (e.key.equals(key))
        {
          int old = e.value;
          e.value = value;
          return old;
        }
  
      // Growth is checked only for new keys. With 31 buckets, the 32nd distinct name arrives at
      // count 31 and triggers a rehash first.
      if ( count >= threshold)
      {
        rehash();
  
        tab = table;
        // The bucket must be recomputed because the capacity has changed.
        index = (hash & 0x7fffffff) % tab.length;
      }
  
      // New entries go at the head of the bucket's chain.
      Entry e = new Entry(key, value, tab[index]);
      tab[index] = e;
      count++;
  
      return -1;
    }
  }
}
