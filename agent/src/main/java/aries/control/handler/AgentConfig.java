package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.ModuleManager;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.config.AgentConfigDef;
import aries.config.AgentConfigIgnoreDef;
import aries.config.AgentConfigRedefineDef;
import aries.config.AgentConfigRestartDef;
import aries.control.state.AgentControlState;
import aries.control.pointcut.PointCutConfigurer;
import aries.control.pointcut.PointCutUtil;
import aries.lang.BYTE;
import aries.lang.INTS;
import aries.lang.STRINGS;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.util.SimpleProperties;
import aries.util.StringKeyHashtable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class AgentConfig implements IRequestHandler {
    private final StringKeyHashtable guidParamKeys = new StringKeyHashtable();
    private final StringKeyHashtable guidReturnKeys = new StringKeyHashtable();
    private final StringKeyHashtable userParamKeys = new StringKeyHashtable();
    private final StringKeyHashtable userReturnKeys = new StringKeyHashtable();
    private final List changedValues = new ArrayList();
    private final List unchangedValues = new ArrayList();
    private final List guidParamNames = new ArrayList();
    private final List guidReturnNames = new ArrayList();
    private final List staleKeys = new ArrayList();
    private final TLIST changedRestartKeys = new TLIST();

    @Override
    public short getKey() {
        return 120;
    }

    @Override
    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        switch(request.level2Key) {
        case 70:
            return this.setServiceGuidPointCut(request.body);
        case 71:
            return this.handleServiceGuid(request.body);
        case 80:
            return this.setServiceUserPointCut(request.body);
        case 81:
            return this.handleServiceUser(request.body);
        case 102:
            return this.updateConfigs(request.body);
        case 105:
            return this.getConfigFileValues();
        case 106:
            return this.getAppliedConfig();
        case 107:
            return this.applyStringConfigs(request.body);
        default:
            throw new NotAvailableCommandException();
        }
    }

    private byte[] handleServiceGuid(byte[] body) {
        AgentControlState.putRaw("service_guid_raw", body);
        this.registerServiceParams(body, "service_guid_param", "service_guid_return");
        return (new BYTE(true)).toBytes();
    }

    private byte[] handleServiceUser(byte[] body) {
        AgentControlState.putRaw("service_user_raw", body);
        this.registerServiceParams(body, "service_user_param", "service_user_return");
        return (new BYTE(true)).toBytes();
    }

    private void registerServiceParams(byte[] body, String paramKey, String returnKey) {
        ArrayList names = new ArrayList();
        ArrayList returnNames = new ArrayList();
        this.collectServiceMethods(body, names, returnNames);
        this.registerNames(paramKey, names);
        this.registerNames(returnKey, returnNames);
    }

    private void registerNames(String key, List names) {
        if (!names.isEmpty()) {
            AgentControlState.putValues(key, (String[]) names.toArray(new String[0]));
        }
    }

    private void collectServiceMethods(byte[] body, List names, List returnNames) {
        TLIST tlist = (TLIST) TypeUtil.next(body, 0);
        for (int i = 0; i < tlist.size(); i++) {
            this.collectMethodEntry((TMAP) tlist.get(i), names, returnNames);
        }
    }

    private void collectMethodEntry(TMAP tmap, List names, List returnNames) {
        byte languageType = tmap.byteValue("languageType");
        String methodDescription = tmap.stringValue("fullMethodDescription");
        String className = this.getClassName(methodDescription);
        String methodName = this.getMethodName(methodDescription);
        boolean useReturn = tmap.boolValue("useReturnForExtraction");
        INTS indexes = (INTS) (Object) tmap.get("parameterIndexForExtraction");
        if (languageType == 1) {
            String entry = className + " " + methodName;
            if (indexes.length() > 0) {
                names.add(entry + this.formatParameterIndexes(indexes));
            }
            if (useReturn) {
                returnNames.add(entry);
            }
        }
    }

    private byte[] applyStringConfigs(byte[] body) {
        TMAP tmap = (TMAP) TypeUtil.next(body, 0);
        Enumeration enumeration = tmap.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if ((!AgentConfigIgnoreDef.names.hasName(key) && !ConfigCache.containsKeyFromConfigFile(key)) || "trace_collection".equals(key) || "trace_throwable".equals(key)) {
                TYPE type = tmap.get(key);
                if (type instanceof STRINGS) {
                    AgentControlState.putStrings(key, TypeConverter.toSTRINGS(type));
                }
            }
        }
        return (new BYTE(AgentControlState.applyChanges())).toBytes();
    }

    private void removeUnlisted(StringKeyHashtable table, List names, int pointCut) {
        Enumeration enumeration = table.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (!names.contains(key)) {
                this.staleKeys.add(key);
                table.remove(key);
            }
        }
        PointCutUtil.restore((String[]) this.staleKeys.toArray(new String[0]), pointCut);
        this.staleKeys.clear();
    }

    private byte[] updateConfigs(byte[] body) {
        TMAP tmap = (TMAP) TypeUtil.next(body, 0);
        Enumeration enumeration = tmap.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (!AgentConfigIgnoreDef.names.hasName(key) && !ConfigCache.containsKeyFromConfigFile(key)) {
                this.applyConfigValue(tmap.get(key), key);
            }
        }
        ConfigCache.setModified(true);
        ModuleManager.apply();
        this.notifyConfigKeys(tmap);
        return this.changedRestartKeys.toBytes();
    }

    private void applyConfigValue(TYPE type, String key) {
        if (type instanceof STRINGS) {
            STRINGS strings = TypeConverter.toSTRINGS(type);
            if (this.isRestartRequired(key, strings)) {
                this.changedRestartKeys.add(TypeConverter.toSTRING(key));
            }
            this.applyRedefinedValue(key, strings);
        }
    }

    private void notifyConfigKeys(TMAP tmap) {
        Enumeration enumeration = tmap.keys();
        while (enumeration.hasMoreElements()) {
            RuntimeModuleResetter.resetModuleIfListed((String) enumeration.nextElement());
        }
    }

    private byte[] getConfigFileValues() {
        TMAP tmap = new TMAP();
        SimpleProperties configFile = ConfigCache.getConfigFile();
        Enumeration enumeration = configFile.propertyNames();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (AgentConfigDef.names.hasName(key) && !AgentConfigIgnoreDef.names.hasName(key)) {
                tmap.put(key, TypeConverter.toSTRINGS(configFile.getPropertyList(key)));
            }
        }
        return tmap.toBytes();
    }

    private byte[] getAppliedConfig() {
        Map currentAppliedConfig = ConfigCache.getCurrentAppliedConfig();
        String[] keys = (String[]) currentAppliedConfig.keySet().toArray(new String[0]);
        TMAP tmap = new TMAP();
        for (String key : keys) {
            tmap.put(key, (TYPE)currentAppliedConfig.get(key));
        }
        return tmap.toBytes();
    }

    private boolean isRestartRequired(String key, STRINGS strings) {
        if ((strings.length() > 0) && AgentConfigRestartDef.names.hasName(key)) {
            if (ConfigCache.containsKey(key) && ConfigCache.getValues(key).length > 0) {
                if (strings.length() != ConfigCache.getValues(key).length) {
                    return true;
                }
                for (String value : ConfigCache.getValues(key)) {
                    if (value != null && !strings.containValue(value)) {
                        return true;
                    }
                }
            }
            if (ConfigCache.containsKey(key) && ConfigCache.getValues(key).length == 0) {
                return true;
            }
        }
        if (this.changedRestartKeys.contains(TypeConverter.toSTRING(key))) {
            this.changedRestartKeys.remove(this.changedRestartKeys.indexOf(TypeConverter.toSTRING(key)));
        }

        return false;
    }

    private synchronized void applyRedefinedValue(String key, STRINGS strings) {
        try {
            Integer pointCut = (Integer) AgentConfigRedefineDef.names.get(key);
            if (pointCut != null && pointCut != 0) {
                this.applyWithPointCut(pointCut, key, strings);
            } else {
                this.applyConfigToCache(key, strings);
            }
        } catch (Exception e) {
            Logger.info("I001", e);
        }
    }

    private void applyWithPointCut(int pointCut, String key, STRINGS strings) {
        if (ConfigCache.containsKey(key) && ConfigCache.getValues(key).length > 0) {
            String[] oldValues = ConfigCache.getValues(key);

            for (String value : oldValues) {
                if (value != null) {
                    if (!strings.containValue(value)) {
                        this.changedValues.add(value);
                    } else {
                        this.unchangedValues.add(value);
                    }
                }
            }

            ConfigCache.remove(key);
            PointCutConfigurer.applyAndRestore(this.changedValues, pointCut, key);
            this.changedValues.clear();
        }

        for (String value : strings.value) {
            if (!this.unchangedValues.contains(value)) {
                this.changedValues.add(value);
            }
        }

        this.applyConfigToCache(key, strings);
        PointCutConfigurer.applyAndRedefine(this.changedValues, pointCut, key);
        this.changedValues.clear();
        this.unchangedValues.clear();
    }

    private void applyConfigToCache(String key, STRINGS strings) {
        String[] dotConfigValues = null;
        if (ConfigCache.containsKeyFromConfigFile(key)) {
            String[] configFileValues = ConfigCache.getValues(key);
            if (configFileValues.length > 0) {
                if (ConfigCache.isInitialize()) {
                    Logger.info("I023", "Agent own advanced option is found : " + key + " = " + Arrays.toString(configFileValues));
                }
                return;
            }
        } else {
            if (ConfigCache.containsKeyFromDotConfig(key)) {
                dotConfigValues = ConfigCache.getValues(key);
            }
            ConfigCache.put(key, strings);
            if (key.equals("high_priority_url_for_plc_group")) {
                AgentControlState.updatePlcGroup(key);
            }
            if (key.equals("low_priority_url_for_plc_group")) {
                AgentControlState.updatePlcGroup(key);
            }
            if (dotConfigValues != null && dotConfigValues.length > 0 && ConfigCache.isInitialize()) {
                this.logChangedValue(key, dotConfigValues, ConfigCache.getValues(key));
                ConfigCache.getDotConfigFile().put(key, ConfigCache.getValues(key));
            }
            if (key.equals("jennifer_front_js")) {
                ConfigCache.getDotConfigFile().put(key, ConfigCache.getValues(key));
            }
        }
    }

    private void logChangedValue(String key, String[] before, String[] after) {
        String beforeText = Arrays.toString(before);
        String afterText = Arrays.toString(after);
        if (before.length != after.length || !beforeText.equals(afterText)) {
            Logger.info("I022", "changed advanced option value : " + key + ", before = " + beforeText + ", after = " + afterText);
        }
    }

    private void collectMethodsWithCallback(byte[] body, ConfigApplyCallback callback) {
        TLIST tlist = (TLIST) TypeUtil.next(body, 0);
        for (int i = 0; i < tlist.size(); i++) {
            TMAP tmap = (TMAP) tlist.get(i);
            byte languageType = tmap.byteValue("languageType");
            String methodDescription = tmap.stringValue("fullMethodDescription");
            String className = this.getClassName(methodDescription);
            String methodName = this.getMethodName(methodDescription);
            boolean useReturn = tmap.boolValue("useReturnForExtraction");
            INTS indexes = (INTS) (Object) tmap.get("parameterIndexForExtraction");
            if (languageType == 1) {
                String entry = className + " " + methodName;
                if (indexes.length() > 0) {
                    this.guidParamNames.add(entry + this.formatParameterIndexes(indexes));
                    callback.visitIndexedMethod(entry, indexes);
                }
                if (useReturn) {
                    this.guidReturnNames.add(entry);
                    callback.visitMethod(entry);
                }
            }
        }
        callback.finish();
        this.guidParamNames.clear();
        this.guidReturnNames.clear();
        ConfigCache.setModified(true);
        ModuleManager.apply();
    }

    private byte[] setServiceGuidPointCut(byte[] body) {
        this.collectMethodsWithCallback((byte[]) body, new ConfigApplyCallback() {
            @Override
            public void visitIndexedMethod(String name, INTS indexes) {
                AgentConfig.this.guidParamKeys.put(name + AgentConfig.this.formatParameterIndexes(indexes), (String)null);
            }

            @Override
            public void visitMethod(String name) {
                AgentConfig.this.guidReturnKeys.put(name, (String)null);
            }

            @Override
            public void finish() {
                ConfigCache.put("service_guid_param", (String[]) AgentConfig.this.guidParamNames.toArray(new String[0]));
                ConfigCache.put("service_guid_return", (String[]) AgentConfig.this.guidReturnNames.toArray(new String[0]));
                PointCutConfigurer.loadServiceGuid(18);
                PointCutConfigurer.loadServiceGuid(17);
                AgentConfig.this.removeUnlisted(AgentConfig.this.guidParamKeys, AgentConfig.this.guidParamNames, 18);
                AgentConfig.this.removeUnlisted(AgentConfig.this.guidReturnKeys, AgentConfig.this.guidReturnNames, 17);
                PointCutConfigurer.loadServiceGuid(18, true);
                PointCutConfigurer.loadServiceGuid(17, true);
            }
        });
        return (new BYTE(true)).toBytes();
    }

    private byte[] setServiceUserPointCut(byte[] body) {
        this.collectMethodsWithCallback((byte[]) body, new ConfigApplyCallback() {
            @Override
            public void visitIndexedMethod(String name, INTS indexes) {
                AgentConfig.this.userParamKeys.put(name + AgentConfig.this.formatParameterIndexes(indexes), (String)null);
            }

            @Override
            public void visitMethod(String name) {
                AgentConfig.this.userReturnKeys.put(name, (String)null);
            }

            @Override
            public void finish() {
                ConfigCache.put("service_user_param", (String[]) AgentConfig.this.guidParamNames.toArray(new String[0]));
                ConfigCache.put("service_user_return", (String[]) AgentConfig.this.guidReturnNames.toArray(new String[0]));
                PointCutConfigurer.loadServiceUser(21);
                PointCutConfigurer.loadServiceUser(22);
                AgentConfig.this.removeUnlisted(AgentConfig.this.userParamKeys, AgentConfig.this.guidParamNames, 21);
                AgentConfig.this.removeUnlisted(AgentConfig.this.userReturnKeys, AgentConfig.this.guidReturnNames, 22);
                PointCutConfigurer.loadServiceUser(21, true);
                PointCutConfigurer.loadServiceUser(22, true);
            }
        });
        return (new BYTE(true)).toBytes();
    }

    private String getMethodName(String methodDescription) {
        int lastIndex = methodDescription.lastIndexOf(46);
        return lastIndex != -1 ? methodDescription.substring(lastIndex + 1) : methodDescription;
    }

    private String getClassName(String methodDescription) {
        int lastIndex = methodDescription.lastIndexOf(46);
        return lastIndex != -1 ? methodDescription.substring(0, lastIndex) : "";
    }

    private String formatParameterIndexes(INTS indexes) {
        StringBuilder builder = new StringBuilder("{");
        for (int i = 0; i < indexes.length(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(Integer.toString(indexes.get(i) + 1));
        }
        builder.append("}");
        return builder.toString();
    }

    private interface ConfigApplyCallback {
        void visitIndexedMethod(String name, INTS indexes);

        void visitMethod(String name);

        void finish();
    }
}
