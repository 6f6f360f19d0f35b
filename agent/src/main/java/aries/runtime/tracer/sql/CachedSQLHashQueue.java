package aries.runtime.tracer.sql;

import java.util.List;

/**
 * Parsed SQLs by the hash of their original text, at most {@code capacity} of them: a hash table
 * chained through {@link SQL#hashNext} and a first-in first-out queue through {@link SQL#linkNext},
 * so the oldest entry leaves when a new one would overflow.
 */
final class CachedSQLHashQueue {
	private final SQL[] table;
	private final int capacity;
	private SQL oldest;
	private SQL newest;
	private int size;

	CachedSQLHashQueue(int capacity) {
		this.capacity = capacity;
		this.table = new SQL[capacity];
	}

	synchronized SQL get(int hash) {
		for (SQL e = table[index(hash)]; e != null; e = e.hashNext) {
			if (e.hash == hash) return e;
		}
		return null;
	}

	synchronized SQL intern(int hash, int parsedSqlHash, String parsedSql, String parameter, String originalParameter,
			List<Integer> inlineParameterIndex, List<Integer> boundParameterIndex) {
		SQL o = get(hash);
		if (o != null) return o;

		o = new SQL(hash, parsedSql, parsedSqlHash, parameter, originalParameter, inlineParameterIndex, boundParameterIndex);
		int i = index(hash);
		o.hashNext = table[i];
		table[i] = o;
		if (newest == null) {
			oldest = o;
		} else {
			newest.linkNext = o;
		}
		newest = o;
		if (++size > capacity) removeOldest();
		return o;
	}

	private void removeOldest() {
		SQL o = oldest;
		oldest = o.linkNext;
		o.linkNext = null;
		if (oldest == null) newest = null;

		int i = index(o.hash);
		if (table[i] == o) {
			table[i] = o.hashNext;
		} else {
			SQL prev = table[i];
			while (prev.hashNext != o) prev = prev.hashNext;
			prev.hashNext = o.hashNext;
		}
		o.hashNext = null;
		size--;
	}

	private int index(int hash) {
		return (hash & 0x7fffffff) % table.length;
	}
}
