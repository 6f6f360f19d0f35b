/*
 * Decodes tagged values from a byte array or an input stream into TYPE objects. Each value starts
 * with a one-byte tag, and a switch maps that tag to a value class whose static toObject builds
 * the object. The instance form keeps a cursor (buf, offset, size) and passes itself to the
 * decoder. The static forms take an array with a start offset, or an InputStream. The remaining
 * static helpers turn TYPE values into Java numbers and strings, giving zero for anything that is
 * not a NUMBER.
 */
package aries.lang;

import aries.exception.AriesEmptyException;
import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

public class TypeUtil
{
  /**
   * These fields are package visible; the toObject decoders in this package receive this object
   * and work from buf and offset.
   */
  byte[] buf;
  int offset;
  /**
   * Holds the length of the whole buffer, not of the part after the starting offset.
   */
  int size;

  public TypeUtil(byte[] buf) { this(buf, 0);}

  public TypeUtil(byte[] buf, int offset)
  {
    this.buf = buf;
    this.offset = offset;
    // A null buffer counts as empty: size is 0 and hasNext is false.
    this.size = (buf != null)? buf.length : 0;
  }

  /**
   * Tests only the buffer length, so a non-empty buffer that has been read to its end is not
   * empty; loop on hasNext before calling next.
   */
  public boolean  isEmpty() { return size == 0; }

  public boolean hasNext() { return buf != null && offset < size; }

  public TYPE next() {
    if (isEmpty()) throw new AriesEmptyException();

    // The tag byte at offset selects the value class. offset is moved past the tag before the
    // decoder runs, so the decoder starts at the bytes after it.
    byte type = ByteUtil.getbyte( buf, offset );
    offset++;

    switch( type )
    {
      // Tags fall into scalars 0 to 8, strings 17 to 19, arrays 33 to 46, containers 49 to 52, and
      // 81 for CRASH. Gaps such as 34 fall through to the exception. For example, tag 18 selects
      // STRING.
      case 0:           return NULL.toObject( this );
      case 1:           return BYTE.toObject( this );
      case 2:           return SHORT.toObject( this );
      case 3:           return INT.toObject( this );
      case 4:           return LONG.toObject( this );
      case 5:           return FLOAT.toObject( this );
      case 6:           return DOUBLE.toObject( this );
      case 7:           return INT3.toObject( this );
      case 8:           return LONG5.toObject( this );

      case 17:          return TINY_STRING.toObject( this );
      case 18:          return STRING.toObject( this );
      case 19:          return LONG_STRING.toObject( this );

      case 36:          return TINY_BYTES.toObject( this );
      case 33:          return BYTES.toObject( this );
      case 35:          return LONG_BYTES.toObject( this );
      case 37:          return SHORTS.toObject( this );
      case 38:          return INTS.toObject( this );
      case 39:          return LONGS.toObject( this );
      case 40:          return FLOATS.toObject( this );
      case 41:          return DOUBLES.toObject( this );
      case 42:          return INT3S.toObject( this );
      case 46:          return LONG5S.toObject( this );

      case 43:          return TINY_STRINGS.toObject( this );
      case 44:          return STRINGS.toObject( this );
      case 45:          return LONG_STRINGS.toObject( this );

      case 49:          return TLIST.toObject( this );
      case 50:          return TMAP.toObject( this );
      case 51:          return TYPE_MAP.toObject( this );

      case 52:          return TABLE.toObject( this );

      case 81:          return CRASH.toObject( this );
      
    }
    // The byte is sign-extended before hex formatting, so a tag of (byte)0xC8 is reported as
    // ffffffc8.
    throw new AriesRuntimeException("Unknown type (" + Integer.toHexString( type ) + ")");
  }

  /**
   * A form that keeps no state: offset is a local copy, so the caller's position does not move and
   * nothing reports how many bytes the value used.
   */
  public static TYPE next( byte[] buf, int offset ) {
    byte type = ByteUtil.getbyte( buf, offset ); offset++;
    switch( type )
    {
      case 0:           return NULL.toObject( buf, offset );
      case 1:           return BYTE.toObject( buf, offset );
      case 2:           return SHORT.toObject( buf, offset );
      case 3:           return INT.toObject( buf, offset );
      case 4:           return LONG.toObject( buf, offset );
      case 5:           return FLOAT.toObject( buf, offset );
      case 6:           return DOUBLE.toObject( buf, offset );
      case 7:           return INT3.toObject( buf, offset );
      case 8:           return LONG5.toObject( buf, offset );

      case 17:          return TINY_STRING.toObject( buf, offset );
      case 18:          return STRING.toObject( buf, offset );
      case 19:          return LONG_STRING.toObject( buf, offset );

      case 36:          return TINY_BYTES.toObject( buf, offset );
      case 33:          return BYTES.toObject( buf, offset );
      case 35:          return LONG_BYTES.toObject( buf, offset );
      case 37:          return SHORTS.toObject( buf, offset );
      case 38:          return INTS.toObject( buf, offset );
      case 39:          return LONGS.toObject( buf, offset );
      case 40:          return FLOATS.toObject( buf, offset );
      case 41:          return DOUBLES.toObject( buf, offset );
      case 42:          return INT3S.toObject( buf, offset );
      case 46:          return LONG5S.toObject( buf, offset );

      case 43:          return TINY_STRINGS.toObject( buf, offset );
      case 44:          return STRINGS.toObject( buf, offset );
      case 45:          return LONG_STRINGS.toObject( buf, offset );

      case 49:          return TLIST.toObject( buf, offset );
      case 50:          return TMAP.toObject( buf, offset );
      case 51:          return TYPE_MAP.toObject( buf, offset );

      case 52:          return TABLE.toObject( buf, offset );

      case 81:          return CRASH.toObject( buf, offset );

    }
    throw new AriesRuntimeException("Unknown type (" + Integer.toHexString( type ) + ")");
  }

  public static TYPE next( InputStream in ) {
    // Reads one tag byte from the stream, then hands the same stream to the matching decoder.
    byte type = TcpUtil.getbyte( in );
    switch( type )
    {
      case 0:           return NULL.toObject( in );
      case 1:           return BYTE.toObject( in );
      case 2:           return SHORT.toObject( in );
      case 3:           return INT.toObject( in );
      case 4:           return LONG.toObject( in );
      case 5:           return FLOAT.toObject( in );
      case 6:           return DOUBLE.toObject( in );
      case 7:           return INT3.toObject( in );
      case 8:           return LONG5.toObject( in );

      case 17:          return TINY_STRING.toObject( in );
      case 18:          return STRING.toObject( in );
      case 19:          return LONG_STRING.toObject( in );

      case 36:          return TINY_BYTES.toObject( in );
      case 33:          return BYTES.toObject( in );
      case 35:          return LONG_BYTES.toObject( in );
      case 37:          return SHORTS.toObject( in );
      case 38:          return INTS.toObject( in );
      case 39:          return LONGS.toObject( in );
      case 40:          return FLOATS.toObject( in );
      case 41:          return DOUBLES.toObject( in );
      case 42:          return INT3S.toObject( in );
      case 46:          return LONG5S.toObject( in );

      case 43:          return TINY_STRINGS.toObject( in );
      case 44:          return STRINGS.toObject( in );
      case 45:          return LONG_STRINGS.toObject( in );

      case 49:          return TLIST.toObject( in );
      case 50:          return TMAP.toObject( in );
      case 51:          return TYPE_MAP.toObject( in );

      case 52:          return TABLE.toObject( in );

      case 81:          return CRASH.toObject( in );        
    }
    throw new AriesRuntimeException("Unknown type (" + Integer.toHexString( type ) + ")");
  }

  /**
   * Boxes a numeric TYPE into the java.lang wrapper chosen by its type code. Codes 7 and 8 become
   * Integer and Long, and any other code goes through getNumberValue into a Float. A null type
   * throws NullPointerException at getType.
   */
  public static Number getNumber( TYPE type ) {
    Number n;
    switch( type.getType() )
    {
      case 1:
        n = new Byte(((NUMBER)type).byteValue());
      break;

      case 2:
        n = new Short(((NUMBER)type).shortValue());
      break;

      case 3:
        n = new Integer(((NUMBER)type).intValue());
      break;

      case 4:
        n = new Long(((NUMBER)type).longValue());
      break;

      case 5:
        n = new Float(((NUMBER)type).floatValue());
      break;

      case 6:
        n = new Double(((NUMBER)type).doubleValue());
      break;

      case 7:
        n = new Integer(((NUMBER)type).intValue());
      break;

      case 8:
        n = new Long(((NUMBER)type).longValue());
      break;

      default:
        // Any code outside 1 to 8 lands here and becomes a Float built from getNumberValue.
        n = new Float(type.getNumberValue());
      break;
    }

    return n;
  }

  /**
   * These converters accept null: instanceof is false for null, so null and non-numeric values
   * give zero of the target type.
   */
  public static byte cbyte(TYPE type) {
    return (type instanceof NUMBER)? ((NUMBER)type).byteValue() : (byte)0;
  }
  public static short cshort(TYPE type) {
    return (type instanceof NUMBER)? ((NUMBER)type).shortValue() : (short)0;
  }
  public static int cint(TYPE type) {
    return (type instanceof NUMBER)? ((NUMBER)type).intValue() : 0;
  }
  public static long clong(TYPE type) {
    return (type instanceof NUMBER)? ((NUMBER)type).longValue() : (long)0;
  }

  public static float cfloat(TYPE type) {
    return (type instanceof NUMBER)? ((NUMBER)type).floatValue() : (float)0.0;
  }
  public static double cdouble(TYPE type) {
    return (type instanceof NUMBER)? ((NUMBER)type).doubleValue() : (double)0.0;
  }

  
  /**
   * Code 0 maps to Java null. Unlike the numeric converters, a null argument throws
   * NullPointerException here.
   */
  public static String cstring(TYPE type) {
    return (type.getType()==0)? null : type.getStringValue();
  }

  /**
   * Gives the same result as cstring.
   */
  public static String cerror(TYPE type) {
    return cstring(type);
  }
}
