/*
 * Holds per-client tracking data in public mutable fields: the client's hash, the thread keys
 * using it, creation time, class name, DB name and URL.
 */
package aries.base.sql;

import aries.util.IntSet;

/**
 * MongoDBConnectionObject 保持用オブジェクト
 */
public class MongoDBConnectionObject {

	public boolean enabled = false;

	/**
	 * mongoClientのハッシュ値
	 */
	public int internalConnectionHash = 0;

	/**
	 * 使用しているスレッドのキー
	 */
	public IntSet threadKeys = new IntSet(2,1.0f);

	/**
	 * 生成タイムスタンプ
	 */
	public long startTime = 0;

    /**
     * className
     */
    public String className = null;

	/**
	 * dbName
	 */
	public String dbName = "";

	/**
	 * url
	 */
	public String url = "";

}
