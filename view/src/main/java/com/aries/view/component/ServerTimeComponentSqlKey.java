/*
 * Keys SQL profiles by statement key, mixing in the connection-name hash by XOR when a name is
 * present, so the same statement on different connections is counted apart.
 */
package com.aries.view.component;

import aries.util.Assertion;
import aries.util.HashUtil;
import aries.util.StringUtils;

import com.aries.data.lang.profile.PiSql;

public class ServerTimeComponentSqlKey {
    private ServerTimeComponentSqlKey() {}

    public static final ServerTimeComponentKey INSTANCE = p -> {
        Assertion.check(p instanceof PiSql);

        PiSql sql = (PiSql) p;
        if (StringUtils.isNone(sql.dbConnectionNameOrNull)) {
            return sql.key;
        } else {
            // -1 marks a hash that was not precomputed, so the name is hashed here; with key 6 and
            // hash 3 the result is 5.
            if (sql.dbConnectionNameHashOrN1 == -1) {
                return sql.key ^ HashUtil.hash(sql.dbConnectionNameOrNull);
            } else {
                return sql.key ^ sql.dbConnectionNameHashOrN1;
            }
        }
    };
}
