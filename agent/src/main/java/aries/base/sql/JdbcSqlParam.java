/*
 * Records the bound parameter values of one SQL statement by index, together with the SQL text.
 * Values go into an array that grows up to a fixed maximum. parameterCount is one past the highest
 * index stored, so get, getBoundParameter and toString scan only that range and skip empty slots.
 * clear resets the values for reuse.
 */
package aries.base.sql;

import aries.lang.profile.BoundParameter;

import java.util.ArrayList;
import java.util.List;

public class JdbcSqlParam {

	private int parameterCount = 0;
	private final int parameterMaxSize;

	/**
	 * Starts at 77 slots even when parameterMaxSize is smaller; the bound check in put keeps
	 * indexes below the maximum.
	 */
	private BoundParameter[] parameters = new BoundParameter[77];

	private String sql;

	public JdbcSqlParam(final int parameterMaxSize) {
		this.parameterMaxSize = parameterMaxSize;
	}

	/**
	 * 配列のサイズが指定サイズより小さい場合、サイズを拡張します
	 * 最大サイズは初期化時に決まり、これ以上は拡張しません
	 * @param minCapacity 指定サイズ
	 */
	private synchronized void ensureCapacityForParameter(int minCapacity) {
		int oldCapacity = parameters.length;
		if (minCapacity > oldCapacity) {
			BoundParameter oldData[] = parameters;
			// Grows by half plus one, e.g. 77 becomes 116; this is raised to minCapacity if that
			// is larger, then capped at parameterMaxSize.
			int newCapacity = (oldCapacity * 3) / 2 + 1;

			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}

			if ( newCapacity > parameterMaxSize ) {
				newCapacity = parameterMaxSize;
			}

			parameters = new BoundParameter[newCapacity];
			// Copying parameterCount slots is enough, because put never writes at or above that
			// count without raising it.
			System.arraycopy(oldData, 0, parameters, 0, parameterCount);
		}
	}

	/**
	 * バインド変数のインデックスを指定して値を返す
	 *
	 * @param idx バインド変数のインデックス
	 * @return バインド変数
	 */
	public BoundParameter get(int idx) {
		if (idx >= 0 && idx < parameterCount) {
			return parameters[idx];
		}

		return null;
	}

	/**
	 * バインド変数のインデックスとともに値を保持します
	 *
	 * @param index バインド変数のインデックス
	 * @param value バインド変数の値
	 * @param type バインド変数の型 BoundParameterの型定義に合わせる
	 */
	public void put(int index, String value, byte type) {
		if ( parameterMaxSize <= index ) {
			return; //最大の格納容量を超えた場合は無視
		}
		// A negative index passes the size check and fails with ArrayIndexOutOfBoundsException on
		// the store below.
		ensureCapacityForParameter(index+1);
		parameters[index] = new BoundParameter( String.valueOf(index), value, type, -1, -1 );
		int parameterIndex = index+1;
		// The count only grows: putting index 2 and then 0 leaves it at 3, and a repeated index
		// overwrites the earlier value.
		parameterCount = Math.max(parameterCount, parameterIndex);
	}

	/**
	 * カラム等の名前とバインド変数の値を保持します
	 * 名前は値の先頭に付加されます
	 *
	 * @param parameterName 名前
	 * @param value バインド変数の値
	 * @param type バインド変数の型 BoundParameterの型定義に合わせる
	 */
	public void put(String parameterName, String value, byte type) {
		// Appends after the highest slot. With no parameters it uses index 1 and leaves slot 0
		// empty. Otherwise it uses parameterCount, e.g. after puts at 0 and 1 the named value goes
		// to 2.
		put(parameterCount == 0 ? 1: parameterCount, parameterName + ":" +value , type);
	}

	public BoundParameter[] getBoundParameter() {
		List<BoundParameter> boundParameter = new ArrayList<>();
		for(int i=0; i<parameterCount; i++) {
			// Null slots, such as 0 after a first named put, are left out, so result positions
			// need not match indexes.
			if (parameters[i] != null) {
				boundParameter.add(parameters[i]);
			}
		}
		return boundParameter.toArray(new BoundParameter[0]);
	}

	/**
	 * 各バインド変数を文字列化して返します
	 *
	 * @return バインド変数
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parameterCount; i++) {
			if (parameters[i] != null) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				// Entries read index:value, comma separated, e.g. "1:a,3:b" when slot 2 is empty.
				sb.append(i).append(':').append(parameters[i].value);
			}
		}
		return sb.toString();
	}

	/**
	 * オブジェクトの再利用に備え保持した情報を初期化します
	 */
	public synchronized void clear() {
		for(int i=0; i<parameterCount;i++){
			// Nulls only the used slots; the array keeps its grown length, and sql is left as it
			// is.
			parameters[i] = null;
		}
		parameterCount = 0;
	}

	/**
	 * SQLを保持します
	 * @param sql
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return this.sql;
	}
}
