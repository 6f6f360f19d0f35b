package aries.lang;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.exception.AriesRuntimeException;
import aries.lang.profile.BoundParameter;
import aries.lang.record.JMXJDBCConnectionRecord;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TypedValuesTest {

	private static byte[] concat(TYPE... values) {
		int n = 0;
		for (TYPE v : values) n += v.toBytes().length;
		byte[] out = new byte[n];
		int off = 0;
		for (TYPE v : values) {
			byte[] b = v.toBytes();
			System.arraycopy(b, 0, out, off, b.length);
			off += b.length;
		}
		return out;
	}

	@Test
	void everyTypeReadsBackThroughTheThreeReaders() {
		TYPE[] values = {
				new NULL(), new BYTE((byte) -7), new BOOL(true), new SHORT((short) -300), new INT(-70000),
				new LONG(Long.MIN_VALUE), new FLOAT(1.5f), new DOUBLE(-2.25), new INT3(-8000000), new LONG5(-(1L << 38)),
				new TINY_STRING("caf\u00e9"), new STRING("\uc548\ub155"), new LONG_STRING("long"),
				new TINY_BYTES(new byte[] { 1, 2 }), new BYTES(new byte[] { 3 }), new LONG_BYTES(new byte[] { 4, 5, 6 }),
				new SHORTS(new short[] { 1, -1 }), new INTS(new int[] { 7, -7 }), new LONGS(new long[] { 1L << 40, -2 }),
				new FLOATS(new float[] { 0.5f }), new DOUBLES(new double[] { 0.25 }), new INT3S(new int[] { -5 }),
				new LONG5S(new long[] { -(1L << 39), 9 }), new TINY_STRINGS(new String[] { "a", "" }),
				new STRINGS(new String[] { "b" }), new LONG_STRINGS(new String[] { "c", "d\u00e9" }), new CRASH("boom") };
		byte[] all = concat(values);

		TypeUtil seq = new TypeUtil(all);
		ByteArrayInputStream in = new ByteArrayInputStream(all);
		int off = 0;
		for (TYPE v : values) {
			TYPE fromSeq = seq.next();
			TYPE fromArray = TypeUtil.next(all, off);
			TYPE fromStream = TypeUtil.next(in);
			for (TYPE read : new TYPE[] { fromSeq, fromArray, fromStream }) {
				assertEquals(v.getType(), read.getType(), v.getTypeName());
				assertEquals(0, v.compareTo(read), v.getTypeName());
				assertEquals(v.getStringValue(), read.getStringValue(), v.getTypeName());
			}
			off += v.toBytes().length;
		}
		assertFalse(seq.hasNext());
		assertEquals(-1, in.read());
	}

	@Test
	void nestedValuesInsideATableReadBack() {
		TYPE_MAP texts = new TYPE_MAP();
		texts.put(new INT(42), new LONG_STRING("select 1"));
		TMAP inner = new TMAP();
		inner.put("names", new LONG_STRINGS(new String[] { "x", "y" }));
		inner.put("texts", texts);
		inner.put("ok", new BOOL(true));
		TLIST list = new TLIST();
		list.add(inner);
		list.add(new INT(5));

		TABLE table = new TABLE(new String[] { "id", "items" });
		table.add(new TYPE[] { new INT(1), list });
		table.add(new TYPE[] { new INT(2), null });
		table.putProperty("total", new LONG(2));

		byte[] bytes = concat(table, new INT(99));
		for (int pass = 0; pass < 2; pass++) {
			TABLE t;
			if (pass == 0) {
				TypeUtil seq = new TypeUtil(bytes);
				t = (TABLE) seq.next();
				assertEquals(99, TypeUtil.cint(seq.next()));
			} else {
				ByteArrayInputStream in = new ByteArrayInputStream(bytes);
				t = (TABLE) TypeUtil.next(in);
				assertEquals(99, TypeUtil.cint(TypeUtil.next(in)));
			}
			assertEquals(2, t.size());
			assertEquals("items", t.getHead(1));
			assertEquals(0, t.get(1, 1).getType());
			assertEquals(2L, TypeUtil.clong(t.getProperty("total")));
			TLIST l = (TLIST) t.get(0, 1);
			assertEquals(list, l);
			TMAP m = (TMAP) l.get(0);
			assertArrayEquals(new String[] { "x", "y" }, ((LONG_STRINGS) m.get("names")).value);
			assertEquals("select 1", ((TYPE_MAP) m.get("texts")).stringValue(new INT(42)));
			assertTrue(m.boolValue("ok"));
		}
	}

	@Test
	void tableWithAnEmptyRowOrCellPrints() {
		TABLE table = new TABLE(new String[] { "id", "name" });
		table.add(new TYPE[] { new INT(1), null });
		table.addRow();
		assertEquals("{['id','name']\n[1(INT),null(null)]\n[]}", table.toString());
	}

	@Test
	void equalArrayValuesAreFoundInAHashSet() {
		Set<TYPE> set = new HashSet<>();
		for (int pass = 0; pass < 2; pass++) {
			TYPE[] values = { new TINY_BYTES(new byte[] { 1 }), new BYTES(new byte[] { 2 }), new LONG_BYTES(new byte[] { 3 }),
					new SHORTS(new short[] { 4 }), new INTS(new int[] { 5 }), new INT3S(new int[] { 6 }), new LONGS(new long[] { 7 }),
					new LONG5S(new long[] { 8 }), new FLOATS(new float[] { 9 }), new DOUBLES(new double[] { 10 }),
					new TINY_STRINGS(new String[] { "a" }), new STRINGS(new String[] { "b" }), new LONG_STRINGS(new String[] { "c" }) };
			for (TYPE v : values) {
				if (pass == 0) set.add(v);
				else assertTrue(set.contains(v), v.getTypeName());
			}
		}
	}

	@Test
	void tmapReadsMissingOrOtherTypesAsDefaults() {
		TMAP m = new TMAP();
		m.put("s", new STRING("v"));
		m.put("n", new NULL());
		m.put("l", new LONG(7));
		assertNull(m.stringValue("missing"));
		assertNull(m.stringValue("n"));
		assertEquals(0, m.intValue("s"));
		assertEquals(7, m.intValue("l"));
		assertEquals(-1L, m.longValueOrDefault("s", -1L));
		assertFalse(m.boolValue("missing"));

		TLIST pairs = new TLIST();
		pairs.add(m);
		TMAP outer = new TMAP();
		outer.put("pairs", pairs);
		Map<String, Object> plain = outer.toMap();
		Map<?, ?> first = (Map<?, ?>) ((List<?>) plain.get("pairs")).get(0);
		assertEquals(7L, first.get("l"));
		assertEquals("v", first.get("s"));
	}

	@Test
	void badInputIsRefused() {
		assertThrows(AriesRuntimeException.class, () -> TypeUtil.next(new byte[] { 99 }, 0));
		byte[] cut = Arrays.copyOf(new LONG(1).toBytes(), 5);
		assertThrows(AriesRuntimeException.class, () -> TypeUtil.next(new ByteArrayInputStream(cut)));
		byte[] negative = new byte[5];
		negative[0] = 35;
		ByteUtil.setint(negative, 1, -1);
		assertThrows(AriesRuntimeException.class, () -> TypeUtil.next(negative, 0));
	}

	@Test
	void tinyStringsAreCutAt255Bytes() {
		char[] c = new char[300];
		Arrays.fill(c, 'a');
		TINY_STRING back = (TINY_STRING) TypeUtil.next(new TINY_STRING(new String(c)).toBytes(), 0);
		assertEquals(255, back.value.length());
	}

	@Test
	void boundParametersRoundTrip() {
		BoundParameter[] params = { new BoundParameter("1", "x\u00e9", (byte) 3, 10, 12), new BoundParameter(":a", "", (byte) 0, -1, -1) };
		byte[] out = new byte[GeneralSerializer.getArrayByteLength(params, BoundParameterSerializer.INSTANCE)];
		GeneralSerializer.writeArray(out, new INT(), params, BoundParameterSerializer.INSTANCE);
		BoundParameter[] back = GeneralSerializer.readArray(out, new INT(), BoundParameterSerializer.INSTANCE, new BoundParameter[0]);
		assertEquals(2, back.length);
		assertEquals("x\u00e9", back[0].value);
		assertEquals(12, back[0].endCharIndexOrN1);
		assertEquals(":a", back[1].key);
		assertEquals(-1, back[1].startCharIndexOrN1);
	}

	@Test
	void recordReadsBackAfterItsType() {
		TLIST pools = new TLIST();
		TMAP pool = new TMAP();
		pool.put("name", new STRING("jdbc/main"));
		pool.put("active", new INT(3));
		pools.add(pool);
		byte[] bytes = new JMXJDBCConnectionRecord(17, pools.toBytes()).toBytes();

		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		assertEquals(0x0132, TcpUtil.getshort(in));
		JMXJDBCConnectionRecord back = (JMXJDBCConnectionRecord) new JMXJDBCConnectionRecord().readFromStream(in, false);
		assertEquals(17, back.getOid());
		assertEquals(pools, back.getDataSources());
		assertEquals(-1, in.read());
	}
}
