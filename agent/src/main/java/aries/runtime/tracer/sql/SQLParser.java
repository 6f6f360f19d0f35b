/*
 * Normalizes SQL text for tracing by replacing inline literals with markers and recording where
 * literals and bind placeholders sit, caching results under the caller's hash. parse checks two
 * hash caches and otherwise runs parse0, which chains three passes. parseInlineParameterIndex
 * turns quoted strings into "'$'" and number runs into "#" while collecting the literal text.
 * parseBoundParameterIndex records "?" and optional ":key" positions in that output, and
 * removeComments optionally strips block comments. Each pass tracks quote and comment mode with
 * its own local flags. setBoundParameterIndexByColonKey is a separate scan over raw SQL that marks
 * where each numbered ":key" parameter starts and ends.
 */
package aries.runtime.tracer.sql;

import aries.base.config.ConfigCache;
import aries.lang.profile.BoundParameter;
import aries.util.HashUtil;
import aries.util.IntSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析sql->提取抽象
 * 'ab'     ->   $'
 * 1        ->  #
 * abcd ==> abcd
 * ========
 * 提取?作为变量
 * A ? B ? C
 */
public final class SQLParser {
    static final String COMMA = "_j5_c_";//特殊置换，用于保护参数逗号不被拆分

    private SQLParser() {
    }

    /**
     * reStruct相关字段
     */
    private static final CachedSQLHashQueue parsedSQLs = new CachedSQLHashQueue(1003);
    /**
     * Records hashes of SQL whose normalized text hashed the same as the supplied hash; parse0
     * adds them before returning the unchanged text.
     */
    private static final IntSet noNeedParsingSQLs = new IntSet(1003, 1.0F);
    
    /**
     * Serves both cache lookups in parse; a miss returns null, which parse treats as "not cached".
     */
    private static SQL findSqlByHash(int hash) {
        return parsedSQLs.get(hash);
    }

    /**
     * 将日志trace 中的sql值解析为抽象，优先使用缓存结果
     */
    public static SQL parse(int sqlHash, String sql) {
        // Null input yields an empty SQL rather than an exception; when parsing is disabled by
        // config, the raw text comes back with its hash and no parameter extraction.
        if (sql == null) return new SQL();
        if (!ConfigCache.getBoolean("enable_parse_sql")) return new SQL(sqlHash, sql);

        // A nonzero value from the no-change set is tried as a key into the parsed cache first; on
        // zero or a miss the direct lookup by sqlHash follows, and only when both miss is the text
        // parsed.
        int hash = noNeedParsingSQLs.getFast(sqlHash);
        if (hash != 0) {
            SQL o = findSqlByHash(hash);
            if (o != null) return o;
        }
        SQL o = findSqlByHash(sqlHash);
        if (o != null) return o;

        return parse0(sqlHash, sql);
    }

    private static SQL parse0(int sqlHash, String sql) {
        // Collects the text of every literal, each one closed by a comma when the inline pass ends
        // it.
        StringBuilder parameter = new StringBuilder();
        List<Integer> inlineParameterIndex = new ArrayList<Integer>();//内联参数索引
        List<Integer> boundParameterIndex = new ArrayList<Integer>();//绑定参数索引
        // The inline pass runs first so quoted text is already reduced to "'$'" before the bound
        // pass looks for "?" and ":"; the table-name flag decides whether digits after letters
        // also become "#".
        String parsedSql = parseInlineParameterIndex(sql, parameter, inlineParameterIndex, ConfigCache.getBoolean("enable_parse_sql_tablename"));
        parsedSql = parseBoundParameterIndex(parsedSql, boundParameterIndex);

        // Runs after both index passes, so the recorded indices refer to the text as it stood
        // before this step.
        parsedSql = removeComments(parsedSql);
        String parameterString = parameterString(parameter);
        int parsedSqlHash = HashUtil.hash(parsedSql);
        // Equal hashes are taken to mean normalization changed nothing: the original text is
        // returned, its hash goes into the no-change set, and no parsed-cache entry is made;
        // otherwise the normalized form is interned under the original hash.
        if (sqlHash == parsedSqlHash) {
            noNeedParsingSQLs.put(sqlHash);
            return new SQL(sqlHash, sql, sqlHash, parameterString, parameter.toString(), inlineParameterIndex, boundParameterIndex);
        } else {
            return parsedSQLs.intern(sqlHash, parsedSqlHash, parsedSql, parameterString, parameter.toString(), inlineParameterIndex, boundParameterIndex);
        }
    }


    private static String parameterString(StringBuilder parameter) {
        // Drops one trailing separator: collected "1,ab," gives "1,ab", while a lone "," or text
        // ending inside a digit run is returned as is.
        int parameterLength = parameter.length() - 1;
        if (parameter.length() > 1 && parameter.charAt(parameterLength) == ',') {
            return parameter.substring(0, parameterLength);
        } else {
            return parameter.toString();
        }
    }

    /**
     * 收集原sql中内联参数index  => 实际的参数位置   `#`,`$`
     *
     * @param parameter 收集到的内联参数，以逗号分隔
     */
    private static String parseInlineParameterIndex(String sql, StringBuilder parameter, List<Integer> inlineParameterIndex, boolean usingTemp) {
        if (sql == null) return "";
        // sb receives the normalized SQL; characters of literals go to parameter instead of sb.
        StringBuilder sb = new StringBuilder(sql.length());
        // Toggled by every single quote outside a comment, so "'it''s'" closes and reopens: the
        // text becomes "'$''$'" and parameter gets "it,s,".
        boolean quotationMark = false;//单引号标识符
        // Set while inside an unquoted digit run; whichever character ends the run appends a comma
        // to parameter.
        boolean numberMark = false;//数字标识符
        // Set after an unquoted letter, underscore, "." or "E"; when the table-name flag is off a
        // digit following it stays literal.
        boolean alphabetMark = false;//字母标识符
        boolean commentMark = false;//注释标识符
        for (int i = 0, len = sql.length(); i < len; i++) {
            char charAt = sql.charAt(i);
            switch (charAt) {
                case ' ':
                case '\t':
                    if (commentMark) sb.append(charAt);
                    else {
                        // Whitespace outside quotes is kept and ends any number or word run;
                        // inside quotes it becomes part of the literal.
                        if (!quotationMark) {
                            sb.append(charAt);
                            if (numberMark) {
                                parameter.append(',');
                                numberMark = false;
                            }
                            if (alphabetMark) alphabetMark = false;
                        } else parameter.append(charAt);
                    }
                    break;
                case '\r':
                case '\n':
                    // Line breaks are kept outside quotes, also in comment mode; inside quotes
                    // they go to parameter.
                    if (!quotationMark) sb.append(charAt);
                    else parameter.append(charAt);
                    if (alphabetMark) alphabetMark = false;
                    if (numberMark) {
                        parameter.append(',');
                        numberMark = false;
                    }
                    break;
                case '\'':
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }
                    // The closing quote writes "$'" and records the index of "$"; the opening one
                    // writes only "'", so "'ab'" becomes "'$'" with "ab," in parameter.
                    if (quotationMark) {
                        sb.append('$').append('\'');
                        inlineParameterIndex.add(sb.length() - 2);
                        parameter.append(',');
                    } else sb.append('\'');
                    quotationMark = !quotationMark;
                    if (alphabetMark) alphabetMark = false;
                    break;
                case '/':
                    if (quotationMark) {
                        parameter.append(charAt);
                        continue;
                    }
                    if (is(i, sql, '*', "/*", charAt, sb)) {
                        commentMark = true;
                        i++;
                    }
                    if (alphabetMark) alphabetMark = false;
                    if (numberMark) {
                        parameter.append(',');
                        numberMark = false;
                    }
                    break;
                case '*':
                    if (quotationMark) {
                        parameter.append(charAt);
                        continue;
                    }
                    if (is(i, sql, '/', "*/", charAt, sb)) {
                        commentMark = false;
                        i++;
                    }
                    if (alphabetMark) alphabetMark = false;
                    if (numberMark) {
                        parameter.append(',');
                        numberMark = false;
                    }
                    break;
                case '-':
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }
                    // Inside a number run a minus joins the literal, so "1-2" yields one "#" with
                    // parameter "1-2"; outside one, "-5" becomes "-#".
                    if (quotationMark || numberMark) {
                        parameter.append(charAt);
                        continue;
                    }

                    // "--" copies the rest of the line through its newline unchanged, digits
                    // included; i is left on the newline so the loop's i++ moves past it, and with
                    // no newline the whole remainder is copied and the loop ends.
                    if (is(i, sql, '-')) {
                        int x = sql.indexOf('\n', i);
                        if (x > -1) {
                            sb.append(sql.substring(i, x + 1));
                            i += (x - i);
                        } else {
                            sb.append(sql.substring(i));
                            i = sql.length();
                        }
                    } else sb.append(charAt);

                    if (alphabetMark) alphabetMark = false;
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }

                    if (quotationMark) {
                        parameter.append(charAt);
                        continue;
                    }

                    // With the flag on, every unquoted digit run becomes "#", even after letters:
                    // "t1" gives "t#" and parameter "1".
                    if (usingTemp) {
                        if (!numberMark) {
                            sb.append('#');
                            inlineParameterIndex.add(sb.length() - 1);
                            numberMark = true;
                        }
                        parameter.append(charAt);
                    } else {
                        // With it off, a digit right after a word character stays in the text, so
                        // "abc1" is kept while "x=12" becomes "x=#" with "12" in parameter.
                        if (!numberMark && !alphabetMark) {//123
                            sb.append('#');
                            inlineParameterIndex.add(sb.length() - 1);//index匹配
                            numberMark = true;
                            parameter.append(charAt);
                        } else if (alphabetMark) sb.append(charAt);//'abc1'
                        else parameter.append(charAt);//'1.1'
                    }
                    break;
                case 'E':
                case '.':
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }
                    // "." and uppercase "E" extend a number, so "1.5E3" is one "#" literal;
                    // elsewhere they are kept in the text and start a word. Lowercase "e" falls to
                    // the default branch and ends the number.
                    if (quotationMark || numberMark) {//文本不是数字,在数字编辑中按数字处理
                        parameter.append(charAt);
                    } else {
                        sb.append(charAt);
                        if (!alphabetMark) alphabetMark = true;
                    }
                    break;
                case '?':
                    // A "?" inside quotes is dropped from both outputs; anywhere else it stays for
                    // the bound pass to find.
                    if (commentMark || !quotationMark) {
                        sb.append(charAt);
                        continue;
                    }
                    break;
                default:
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }

                    if (quotationMark) {
                        if (charAt == ',') parameter.append(COMMA);//单引号内的逗号要特殊转换，令其不被识别为参数分隔符
                        else parameter.append(charAt);
                        continue;
                    }

                    // The first unquoted non-digit after a number ends the run: in "id=1," the
                    // comma is written after "#" and a separator is added to parameter.
                    if (numberMark) {
                        sb.append(charAt);
                        numberMark = false;
                        parameter.append(',');
                    } else sb.append(charAt);

                    // Only ASCII letters and underscore start a word here; any other character
                    // clears the flag.
                    alphabetMark = charAt >= 'a' && charAt <= 'z' || charAt >= 'A' && charAt <= 'Z' || charAt == '_';

                    break;
            }
        }
        return sb.toString();
    }


    private static String parseBoundParameterIndex(String sql, List<Integer> boundParameterIndex) {
        if (sql == null) return "";

        // Runs on the inline pass output; characters between quotes are dropped and the closing
        // quote writes "$'", so the "'$'" runs left by that pass come through unchanged.
        StringBuilder sb = new StringBuilder(sql.length());
        boolean quotationMark = false;//单引号标识符
        boolean commentMark = false;//注释标识符
        for (int i = 0, len = sql.length(); i < len; i++) {
            char charAt = sql.charAt(i);
            switch (charAt) {
                case ' ':
                case '\t':
                    if (commentMark) sb.append(charAt);
                    else {
                        if (!quotationMark) sb.append(charAt);
                    }
                    break;
                case '\r':
                case '\n':
                    // Line breaks outside quotes are kept, comment mode included.
                    if (!quotationMark) sb.append(charAt);
                    break;
                case '\'':
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }

                    if (quotationMark) sb.append('$').append('\'');
                    else sb.append('\'');
                    quotationMark = !quotationMark;
                    break;
                case '/':
                    if (!quotationMark) {//绑定参数不在引号内
                        if (is(i, sql, '*', "/*", charAt, sb)) {
                            commentMark = true;
                            i++;
                        }
                    }
                    break;
                case '*':
                    if (!quotationMark) {//绑定参数不在引号内
                        if (is(i, sql, '/', "*/", charAt, sb)) {
                            commentMark = false;
                            i++;
                        }
                    }
                    break;
                case '-':
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }
                    if (quotationMark) { //绑定参数不在引号内 例如: in('--'  ?)
                         continue;
                    }

                    // Same "--" handling as the inline pass: the rest of the line is copied
                    // unchanged and i ends on the newline.
                    if (is(i, sql, '-')) {
                        int x = sql.indexOf('\n', i);
                        if (x > -1) {
                            sb.append(sql.substring(i, x + 1));
                            i += (x - i);
                        } else {
                            sb.append(sql.substring(i));
                            i = sql.length();
                        }
                    } else sb.append(charAt);
                    break;
                case '.':
                case 'E':
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }
                    if (!quotationMark) {
                        sb.append(charAt);
                    }
                    break;
                case ':':
                    sb.append(charAt);
                    // The colon is always written; its index is recorded only when
                    // enable_parse_sql_with_key is set, it sits outside quotes and comments, and
                    // isKey accepts it.
                    if (ConfigCache.getBoolean("enable_parse_sql_with_key")) {//占位符深度探测
                        if (!commentMark && !quotationMark) { //绑定参数不可以在引号/注释内
                            if (isKey(i, sql)) boundParameterIndex.add(sb.length() - 1);
                        }
                    }
                    break;
                case '?':
                    sb.append(charAt);
                    if (!commentMark && !quotationMark) { //绑定参数不可以在引号/注释内
                        // Records the index of "?" in this pass's output, e.g. "id=? and n=?"
                        // gives 3 and 11.
                        boundParameterIndex.add(sb.length() - 1);
                    }
                    break;
                default:
                    if (commentMark) {
                        sb.append(charAt);
                        continue;
                    }

                    // Quoted characters are not copied; only the quote handling above writes
                    // inside a string.
                    if (quotationMark) {
                        continue;
                    }
                    sb.append(charAt);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 去除sql语句注释
     */
    private static String removeComments(final String sql) {
        // With the flag off the text is returned untouched, untrimmed.
        if (!ConfigCache.getBoolean("remove_sql_comment")) return sql;
        try {
            StringBuilder sb = new StringBuilder(sql.length());
            boolean commentMark = false;//注释标识符
            for (int i = 0, len = sql.length(); i < len; i++) {
                char charAt = sql.charAt(i);
                switch (charAt) {

                    case '/':
                        if (is(i, sql, '*', "/*", charAt, sb, false)) {
                            commentMark = true;
                            i++;
                        } else {
                            if (!commentMark) sb.append(charAt);
                        }
                        break;
                    case '*':
                        if (is(i, sql, '/', "*/", charAt, sb, false)) {
                            commentMark = false;
                            i++;
                        } else {
                            if (!commentMark) sb.append(charAt);
                        }
                        break;
                    default:
                        if (!commentMark) sb.append(charAt);
                        break;
                }
            }

            // Only the ends are trimmed; "--" line comments are not touched here.
            return sb.toString().trim();
        } catch (Throwable t) {
            // Any failure returns the input unchanged.
            return sql;
        }
    }

    /**
     * 判断是否是命名参数
     */
    private static boolean isKey(int i, String sql) {
        // A colon counts as a named-parameter key only when neither the next nor the previous
        // character is a colon, so both colons of a "::" cast are rejected while "=:1" is
        // accepted.
        return !is(i, sql, ':') && !sameBefore(i, sql);
    }


    /**
     * 是否与前一个字符相同
     */
    private static boolean sameBefore(int i, String sql) {
        // Callers pass the index of a colon, so this reduces to checking the character before it;
        // index 0 has none.
        return i > 0 && sql.charAt(i) == ':' && sql.charAt(i - 1) == ':';
    }

    private static boolean is(int i, String sql, char value) {
        // Bounds-checked look at the next character; false at the end of the string.
        return i + 1 < sql.length() && sql.charAt(i + 1) == value;
    }

    private static boolean is(int i, String sql, char target, String targetValue, char charAt, StringBuilder sb) {
        // Appending form, used by the two index passes.
        return is(i, sql, target, targetValue, charAt, sb, true);
    }

    /**
     * @param append      是否添加
     */
    private static boolean is(int i, String sql, char target, String targetValue, char charAt, StringBuilder sb, boolean append) {
        // On a match the two-character token is appended and the caller skips its second
        // character; otherwise only the current character is appended.
        if (is(i, sql, target)) {
            if (append) sb.append(targetValue);
            return true;
        }
        if (append) sb.append(charAt);
        return false;
    }

    /**
     * <p>
     * <b>冒号:</b>
     * <pre>
     * 从sql语句中提取并设置参数的索引位置.
     * boundParameters.key按从1至N的序号匹配.
     * </pre>
     * </p>
     *
     * @param sql             sql语句
     * @param boundParameters 绑定参数
     * @return boundParameters
     */
    public static BoundParameter[] setBoundParameterIndexByColonKey(String sql, BoundParameter[] boundParameters) {
        // Null or empty arguments come back unchanged; otherwise the result is a new array built
        // by the scan.
        if (sql == null || boundParameters == null || boundParameters.length == 0) return boundParameters;
        return setBoundParameterIndexByColonKey0(sql, boundParameters);
    }

    private static BoundParameter[] setBoundParameterIndexByColonKey0(String sql, BoundParameter[] boundParameters) {
        boolean quotationMark = false;//单引号标识符
        boolean commentMark = false;//注释标识符

        boolean colonMark = false;//冒号标识符
        // Counts ":key" and "?" placeholders together from 1, so a parameter keyed "3" matches the
        // third placeholder of either kind.
        int index = 0;
        // Array slot of the key whose name is being read, or -1 when none is open.
        int position = -1;

        MutableBoundParameter[] mutableBoundParameters = convertMutableBoundParameter(boundParameters);

        for (int i = 0, max = sql.length(); i < max; i++) {
            char charAt = sql.charAt(i);
            switch (charAt) {
                case ' ':
                case '\t':
                    // Space, tab, line break and comma end a name: colon writes this delimiter's
                    // index as the end of the open parameter, clears colonMark, and position is
                    // then reset.
                    colonMark = colon(colonMark, position, mutableBoundParameters, i);
                    if (colonMark) continue;
                    position = -1;
                    break;
                case '\r':
                case '\n':
                    colonMark = colon(colonMark, position, mutableBoundParameters, i);
                    if (colonMark) continue;
                    position = -1;
                    break;
                case ',':
                    colonMark = colon(colonMark, position, mutableBoundParameters, i);
                    if (colonMark) continue;
                    position = -1;
                    break;
                case '\'':
                    // Quotes inside a comment do not toggle quote mode.
                    if (commentMark) continue;
                    quotationMark = !quotationMark;
                    break;
                case '/':
                    if (!quotationMark) {//绑定参数不在引号内
                        if (is(i, sql, '*')) {
                            commentMark = true;
                            i++;
                        }
                    }
                    break;
                case '*':
                    if (!quotationMark) {//绑定参数不在引号内
                        if (is(i, sql, '/')) {
                            commentMark = false;
                            i++;
                        }
                    }
                    break;
                case '-':
                    if (commentMark || quotationMark) {
                        continue;
                    }
                    // "--" skips to the newline, and the loop's i++ steps past it; with no newline
                    // the scan ends.
                    if (is(i, sql, '-')) {
                        int x = sql.indexOf('\n', i);
                        if (x > -1) i += (x - i);
                        else i = sql.length();
                    }
                    break;
                case ':':
                    if (commentMark || quotationMark) continue;
                    // In "id=:1 and x=? and y=:3 " the first key sets start 3 and end 5 on the
                    // parameter keyed "1", the "?" takes number 2, and ":3" sets start 20 and end
                    // 22 on the parameter keyed "3".
                    if (isKey(i, sql)) {
                        colonMark = true;
                        index++;

                        for (int j = 0, count = mutableBoundParameters.length; j < count; j++) {
                            if (mutableBoundParameters[j].key.equals(String.valueOf(index))) {//按参数序号匹配
                                mutableBoundParameters[j].startCharIndexOrN1 = i;
                                position = j;
                                break;
                            }
                        }
                    }
                    break;
                case '?':
                    if (commentMark || quotationMark) continue;
                    index++;
                    break;
            }
        }
        return convertBoundParameter(mutableBoundParameters);
    }

    /**
     * 闭合冒号参数组合
     */
    private static boolean colon(boolean colonMark, int position, MutableBoundParameter[] mutableBoundParameters, int index) {
        // Writes an end index only when a key is open and matched a parameter.
        if (colonMark && position > -1) {
            mutableBoundParameters[position].endCharIndexOrN1 = index;
        }
        return false;//重置
    }

    private static MutableBoundParameter[] convertMutableBoundParameter(BoundParameter[] boundParameters) {
        // Builds a new array with one MutableBoundParameter per input element in the same order,
        // so the scan never writes into the caller's array.
        MutableBoundParameter[] mutableBoundParameters = new MutableBoundParameter[boundParameters.length];
        for (int i = 0, count = boundParameters.length; i < count; i++)
            mutableBoundParameters[i] = new MutableBoundParameter(boundParameters[i]);//clone
        return mutableBoundParameters;
    }


    private static BoundParameter[] convertBoundParameter(MutableBoundParameter[] mutableBoundParameters) {
        // Turns each mutable entry back into a BoundParameter, keeping the input order.
        BoundParameter[] boundParameters = new BoundParameter[mutableBoundParameters.length];
        for (int i = 0, count = mutableBoundParameters.length; i < count; i++)
            boundParameters[i] = mutableBoundParameters[i].toBoundParameter();
        return boundParameters;
    }
}
