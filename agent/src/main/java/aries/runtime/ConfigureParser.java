package aries.runtime;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.util.SortUtil;
import aries.util.StringKeyHashtable;
import aries.util.StringSet;
import aries.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class ConfigureParser {
    private static final ConfigureParser INSTANCE = new ConfigureParser();
    private List<Object> replaceUrlRegexList = new CopyOnWriteArrayList<Object>();

    private ConfigureParser() {

    }

    public static ConfigureParser getInstance() {
        return INSTANCE;
    }

    private StringSet getStaticCollectionDumpTarget() {
        StringSet list = new StringSet(11, 1);
        String[] property = ConfigCache.getValues("static_collection_dump_target");
        if (property == null || property.length == 0) return list;
        for (String item : property) {
            item = item.trim();
            if (item.indexOf('.') > 0) {
                list.put(item);
            }
        }
        return list;
    }

    void parseStaticCollectionDumpTarget() {
        StringSet list = getStaticCollectionDumpTarget();
        if (list.isEmpty()) return;
        List<StringKeyHashtable> targets = new ArrayList<StringKeyHashtable>();
        String[] tokens = SortUtil.sort(list.elements(), list.size());
        for (String value : tokens) {

            int pos = value.lastIndexOf('.');
            int arrow = value.indexOf("->");
            String className = "err";
            String fieldName = value;
            String fieldName2 = null;

            try {
                className = value.substring(0, pos);
                // 예) a.b.Leak.count->connectionCount처럼 필드를 지정한 경우
                if (arrow < 0) {
                    fieldName = value.substring(pos + 1);
                } else {
                    fieldName = value.substring(pos + 1, arrow);
                    fieldName2 = value.substring(arrow + 2);
                }
            } catch (Exception e) {
                className = "err";
                fieldName = value;
                fieldName2 = null;
            }

            className = className.trim();
            fieldName = fieldName.trim();
            fieldName2 = fieldName2 != null ? fieldName2.trim() : null;

            StringKeyHashtable dumpTarget = new StringKeyHashtable();
            dumpTarget.put("class_name", className);
            dumpTarget.put("field_name", fieldName);
            dumpTarget.put("field_name2", fieldName2);
            targets.add(dumpTarget);
        }
        ConfigCache.setStaticCollectionDumpTarget(targets);
    }

    void parseAdditionalKey() {
        String[] request_keys = ConfigCache.getValues("url_additional_request_keys");
        int[] size = null;
        if (request_keys != null && request_keys.length > 0) {
            size = new int[request_keys.length];
            for (int i = 0; i < request_keys.length; i++) {
                if (request_keys[i] != null) {
                    if (request_keys[i].lastIndexOf(':') >= 0) {
                        int idx = request_keys[i].lastIndexOf(':');
                        int idxSize = 0;
                        try {
                            idxSize = Integer.parseInt(request_keys[i].substring(idx + 1));
                        } catch (Exception e) {
                            Logger.debug("I001", e);
                        }
                        request_keys[i] = request_keys[i].substring(0, idx);
                        size[i] = idxSize;
                    }
                }
            }
        }
        ConfigCache.setUrlAdditionalRequest(request_keys, size);
    }

    void parseReplaceUrlRegex() {
        replaceUrlRegexList.clear();
        String property = ConfigCache.getValue("replace_url_regex");
        if (property.length() == 0) {
            return;
        }
        String[] tokens = StringUtils.token(property, " ");
        if (tokens.length % 2 != 0) {
            return;
        }
        for (int i = 0, max = tokens.length; i < max; i++) {
            replaceUrlRegexList.add(isEven(i) ? Pattern.compile(tokens[i]) : tokens[i]);
        }
    }

    void parseDBSessionQuery() {
        String[] infos = ConfigCache.getValues("db_session_sql");
        if (infos.length == 0) {
            return;
        }
        StringKeyHashtable table = new StringKeyHashtable(27, 1);
        for (String dbsql : infos) {
            dbsql = dbsql.trim();
            try {
                int sep = dbsql.indexOf(':');
                if (sep > -1) {
                    table.put(dbsql.substring(0, sep).trim().toLowerCase(), dbsql.substring(sep + 1).trim());
                }
            } catch (Exception ee) {
                Logger.debug("I001", ee);
            }
        }
        ConfigValue.db_session_sql = table;
    }

    String[] parseLeakChecker(String[] leakCheckerConfigValues) {
        if (leakCheckerConfigValues.length <= 0) return new String[0];
        String[] className = new String[leakCheckerConfigValues.length];
        String[] condition = new String[leakCheckerConfigValues.length];
        for (int i = 0; i < leakCheckerConfigValues.length; i++) {
            if (leakCheckerConfigValues[i] != null && leakCheckerConfigValues[i].lastIndexOf(':') >= 0) {
                try {
                    int idx = leakCheckerConfigValues[i].lastIndexOf(':');
                    className[i] = leakCheckerConfigValues[i].substring(0, idx);
                    condition[i] = leakCheckerConfigValues[i].substring(idx + 1);
                } catch (Exception e) {
                    Logger.debug("I001", e);
                }
            }
        }
        ConfigCache.setLeakChecker(condition, className);
        return condition;
    }

    List<Object> getReplaceUrlRegexList() {
        return replaceUrlRegexList;
    }

    private boolean isEven(int num) {
        return (num & 1) == 0;
    }
}
