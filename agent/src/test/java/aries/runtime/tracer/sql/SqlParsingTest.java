package aries.runtime.tracer.sql;

import aries.base.config.ConfigCache;
import aries.lang.profile.BoundParameter;
import aries.util.HashUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** A3: SQL text to parsed SQL plus inline parameters, and the bounded cache of parsed SQLs. */
class SqlParsingTest {

    @BeforeAll
    static void config() {
        ConfigCache.put("enable_parse_sql", "true");
        ConfigCache.put("enable_parse_sql_tablename", "false");
    }

    private static SQL parse(String sql) {
        return SQLParser.parse(HashUtil.hash(sql), sql);
    }

    @Test
    void literalsBecomePlaceholdersAndParameters() {
        SQL sql = parse("select a from t where b = 'x' and c = 12");
        assertEquals("select a from t where b = '$' and c = #", sql.parsedSql);
        assertEquals(HashUtil.hash(sql.parsedSql), sql.parsedSqlHash);
        assertEquals("x,12", sql.getParameter());
    }

    @Test
    void sqlsThatDifferOnlyInLiteralsShareTheirParsedForm() {
        SQL one = parse("update t set n = 1 where id = 'a'");
        SQL two = parse("update t set n = 2 where id = 'b'");
        assertEquals(one.parsedSqlHash, two.parsedSqlHash);
        assertNotEquals(one.getParameter(), two.getParameter());
    }

    @Test
    void aParsedSqlIsCachedByItsHash() {
        String text = "delete from t where id = 42";
        assertSame(parse(text), parse(text));
    }

    @Test
    void sqlWithoutLiteralsStaysAsItIs() {
        String text = "select a from t where b = ?";
        SQL sql = parse(text);
        assertEquals(text, sql.parsedSql);
        assertEquals(HashUtil.hash(text), sql.parsedSqlHash);
    }

    @Test
    void nullSqlGivesAnEmptySql() {
        assertNull(SQLParser.parse(0, null).parsedSql);
    }

    @Test
    void removingCommentsKeepsOperatorsAsTheyAre() {
        ConfigCache.put("remove_sql_comment", "true");
        try {
            assertEquals("select a / b * c from t", parse("select a / b * c from t /* note */").parsedSql);
        } finally {
            ConfigCache.put("remove_sql_comment", "false");
        }
    }

    @Test
    void eachBoundParameterGetsThePositionOfItsMark() {
        SQL sql = parse("select a from t where b = ? and c = ?");
        BoundParameter[] parameters = {
                new BoundParameter("1", "x", (byte) 1, -1, -1), new BoundParameter("2", "y", (byte) 1, -1, -1) };
        sql.adjustBoundParameter(parameters);
        assertEquals(26, parameters[0].startCharIndexOrN1);
        assertEquals(36, parameters[1].startCharIndexOrN1);
    }

    @Test
    void cacheDropsTheOldestBeyondItsCapacity() {
        CachedSQLHashQueue cache = new CachedSQLHashQueue(2);
        SQL first = intern(cache, 1);
        intern(cache, 4);
        assertSame(first, intern(cache, 1), "interning a cached hash again returns the cached SQL");
        intern(cache, 7);
        assertNull(cache.get(1), "the oldest entry left");
        assertEquals(4, cache.get(4).hash);
        assertEquals(7, cache.get(7).hash);
    }

    @Test
    void cacheKeepsEntriesThatShareABucket() {
        CachedSQLHashQueue cache = new CachedSQLHashQueue(3);
        intern(cache, 3);
        intern(cache, 6);
        intern(cache, -3);
        intern(cache, 9);
        assertNull(cache.get(3));
        assertEquals(6, cache.get(6).hash);
        assertEquals(-3, cache.get(-3).hash);
        assertEquals(9, cache.get(9).hash);
    }

    private static SQL intern(CachedSQLHashQueue cache, int hash) {
        return cache.intern(hash, hash + 100, "sql" + hash, "", "", Collections.<Integer>emptyList(), Collections.<Integer>emptyList());
    }
}
