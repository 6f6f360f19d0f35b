/*
 * Aggregates a profile tree into per-key server-time totals split into three groups: method-like
 * entries, SQL entries and external-call entries. The tree is built by ProfileNodeConstructor and
 * walked depth first by constructMapRecursively, and each group is then sorted by total time. Each
 * node's key comes from ServerTimeComponentKeyFactory, so repeated calls with one key share one
 * entry whose count, total time and self time keep growing. The walk descends only through
 * method-like nodes; any other node ends the walk on that branch.
 */
package com.aries.view.component;

import aries.util.FullMethodDescriptionParser;
import aries.util.FullMethodDescriptionParserFactory;
import aries.util.LanguageTypeFromXType;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiDBMessage;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiMethod;
import com.aries.data.lang.profile.PiSql;
import com.aries.view.component.profile.PiDbMessageAction;
import com.aries.view.util.ProfileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerTimeComponentConstructor {
    /**
     * Fills fresh maps, then appends each group to the caller's list in descending total time; the
     * lists are added to, not cleared, so entries already in them stay ahead of the new ones.
     */
    public static void construct(byte languageType, PiData[] profiles, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, List<ServerTimeComponent> methodList, List<ServerTimeComponent> sqlList, List<ServerTimeComponent> txList, byte xtype) {
        Map<Integer, ServerTimeComponent> method = new HashMap<>();
        Map<Integer, ServerTimeComponent> sql = new HashMap<>();
        Map<Integer, ServerTimeComponent> tx = new HashMap<>();
        constructMap(languageType, profiles, textMap, apiMap, method, sql, tx, xtype);

        methodList.addAll(convertToSortedList(method));
        sqlList.addAll(convertToSortedList(sql));
        txList.addAll(convertToSortedList(tx));
    }

    /**
     * If no node map or no root is found, the maps are left unchanged. The root is walked with
     * root set to true, which drives the special text and auto handling below.
     */
    public static void constructMap(byte languageType, PiData[] profiles, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, Map<Integer, ServerTimeComponent> method, Map<Integer, ServerTimeComponent> sql, Map<Integer, ServerTimeComponent> tx, byte xtype) {
        Map<Integer, ProfileNode> nodeMap = ProfileNodeConstructor.constructMap(profiles, null);
        if (nodeMap != null) {
            ProfileNode root = ProfileNodeConstructor.getRoot(nodeMap, null);
            if (root != null) {
                constructMapRecursively(languageType, true, root, method, sql, tx, textMap, apiMap, xtype);
            }
        }
    }

    private static void constructMapRecursively(byte languageType, boolean root, ProfileNode node, Map<Integer, ServerTimeComponent> method, Map<Integer, ServerTimeComponent> sql, Map<Integer, ServerTimeComponent> tx, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, byte xtype) {
        byte profileType = node.data.type;

        // Unsupported types return before anything is counted, so their whole subtree is skipped
        // as well.
        if (!ServerTimeComponentKeyFactory.isServerTimeSupportedProfile(profileType)) {
            return;
        }

        final int duration = ProfileTimeExtractor.getDuration(node.data);
        int methodTime = 0;
        String api = "";

        // For type 48 the key also folds in the connection name, so one statement run on two
        // connections gives two entries.
        int keyOrN1 = ServerTimeComponentKeyFactory.create(profileType).getKey(node.data);
        Map<Integer, ServerTimeComponent> map;
        // Total time includes the time of all children; only methodTime has the children's time
        // removed.
        int time = duration;
        switch (profileType) {
            case 16: {
                map = method;
                // Recurses into the children first and returns the node's own time: with a
                // duration of 100 and children of 30 and 50, methodTime is 20.
                methodTime = getMethodTimeExcludingChildrenMethodTime(languageType, node, method, sql, tx, textMap, apiMap, xtype, duration);
                break;
            }
            case 96: {
                // A DB message not handled as a method profile is dropped together with its
                // subtree; one that is gets method treatment and a fixed API label.
                if (!PiDbMessageAction.isDealingAsMethodProfile(((PiDBMessage) node.data).detail.type)) {
                    return;
                }
                map = method;
                methodTime = getMethodTimeExcludingChildrenMethodTime(languageType, node, method, sql, tx, textMap, apiMap, xtype, duration);
                api = "DB Connection";
                break;
            }
            case 48: {
                // SQL and external-call nodes are not recursed into, so nodes below them never
                // reach any map.
                map = sql;
                break;
            }
            case 32: {
                map = tx;
                break;
            }
            default: {
                return;
            }
        }

        // Text and API are resolved only when a key is first seen; later nodes with the same key
        // only add to the counters.
        if (!map.containsKey(keyOrN1)) {
            String text;
            switch (node.data.type) {
                case 16:
                    // A root method with key 0 whose xtype maps to language 3 gets a fixed label
                    // instead of a text lookup.
                    if (root && LanguageTypeFromXType.toLanguageType(xtype) == 3 && keyOrN1 == 0) {
                        text = "PHP Transaction";
                    } else if (textMap.containsKey(keyOrN1)) {
                        String fullMethodDescription = getText(textMap, keyOrN1, null);
                        text = toPrettyMethodDescription(languageType, fullMethodDescription);
                        // The API label is looked up only here, so for methods it comes from the
                        // first occurrence of each key.
                        api = obtainApiNameField(apiMap, languageType, fullMethodDescription);
                    } else {
                        text = "NULL";
                    }
                    break;

                case 48:
                    // Uses the raw SQL key rather than keyOrN1, because keyOrN1 may be XOR-mixed
                    // with the connection-name hash and would then miss in textMap.
                    text = getText(textMap, ((PiSql) node.data).key, "NULL");
                    break;

                case 32:
                    text = getText(textMap, keyOrN1, "NULL");
                    break;

                case 96:
                    text = PiDbMessageAction.constructCallTreeDescription((PiDBMessage) node.data);
                    break;

                default:
                    throw new RuntimeException();
            }

            // SQL entries wrap the common part so they also carry the connection name resolved
            // from the profile and textMap.
            if (node.data.type == 48) {
                map.put(keyOrN1, new ServerTimeComponentSql(new ServerTimeComponentCommonPart(text, node.data.type),
                        ProfileUtil.getDBConnectionNameFromSqlProfile((PiSql) node.data, textMap)));
            } else {
                map.put(keyOrN1, new ServerTimeComponentCommonPart(text, node.data.type));
            }
        }

        ServerTimeComponent value = map.get(keyOrN1);
        value.setCount(value.getCount() + 1);
        value.setTotalTime(value.getTotalTime() + time);
        value.setMethodTime(value.getMethodTime() + methodTime);
        // The first occurrence always sets the API, even to empty; later ones overwrite it only
        // with a non-empty label, as every DB-message node supplies.
        if (value.getCount() == 1 || !api.isEmpty()) {
            value.setApi(api);
        }
        // The auto flag follows the most recently visited non-root method node with this key.
        if (!root && node.data instanceof PiMethod) {
            value.setAuto(((PiMethod) node.data).auto);
        }
    }

    private static int getMethodTimeExcludingChildrenMethodTime(byte languageType, ProfileNode node, Map<Integer, ServerTimeComponent> method, Map<Integer, ServerTimeComponent> sql, Map<Integer, ServerTimeComponent> tx, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, byte xtype, int methodTime) {
        // Children are visited in childrenOrderByTime order; each child's duration is subtracted
        // after its own subtree is aggregated, and a negative child duration counts as zero, so a
        // child of -5 leaves methodTime unchanged.
        for (ProfileNode child : node.childrenOrderByTime) {
            constructMapRecursively(languageType, false, child, method, sql, tx, textMap, apiMap, xtype);
            methodTime -= Math.max(0, ProfileTimeExtractor.getDuration(child.data));
        }
        return methodTime;
    }

    /**
     * Builds the dotted method path and returns the label of the first pattern that matches it in
     * apiMap's iteration order, or empty when none match.
     */
    private static String obtainApiNameField(Map<StarPatternMatch, String> apiMap, byte languageType, String fullMethodDescription) {
        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
        final String packageNameOrEmpty = parser.getPackageName(fullMethodDescription, "");
        final String classNameOrEmpty = parser.getSimpleClassName(fullMethodDescription, "");
        final String methodName = parser.getMethodName(fullMethodDescription);
        for (StarPatternMatch k : apiMap.keySet()) {
            if (k.match(getMethodPath(packageNameOrEmpty, classNameOrEmpty, methodName))) {
                return apiMap.get(k);
            }
        }
        return "";
    }

    /**
     * Joins only the non-empty parts, so an empty package with class Foo and method bar gives
     * Foo.bar.
     */
    private static String getMethodPath(String packageNameOrEmpty, String classNameOrEmpty, String methodName) {
        String r = "";
        if (packageNameOrEmpty.length() > 0) {
            r += packageNameOrEmpty + ".";
        }
        if (classNameOrEmpty.length() > 0) {
            r += classNameOrEmpty + ".";
        }
        r += methodName;
        return r;
    }

    /**
     * Formats the return type, then package.class.method, then the parameter description, with
     * void used when no return type is found.
     */
    private static String toPrettyMethodDescription(byte languageType, String fullMethodDescription) {
        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
        return parser.getReturnTypeDescription(fullMethodDescription, "void") + " " +
                parser.getPackageName(fullMethodDescription, "") + "." +
                parser.getSimpleClassName(fullMethodDescription, "") + "." +
                parser.getMethodName(fullMethodDescription) + " " +
                parser.getAllParameterDescription(fullMethodDescription, false);
    }

    /**
     * Returns the default when the key is absent or mapped to null.
     */
    private static String getText(Map<Integer, String> textMap, int key, String def) {
        String text = textMap.get(key);

        return text != null ? text : def;
    }

    private static List<ServerTimeComponent> convertToSortedList(Map<Integer, ServerTimeComponent> map) {
        List<ServerTimeComponent> list = new ArrayList<>(map.values());
        // Largest total time comes first.
        list.sort((o1, o2) -> o2.getTotalTime() - o1.getTotalTime());

        return list;
    }
}
