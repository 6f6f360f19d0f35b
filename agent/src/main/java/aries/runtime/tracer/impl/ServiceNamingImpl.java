/*
 * Sets and rewrites the service name of the current ActiveObject from values seen in instrumented
 * methods: arguments, return values, or descriptors appended to the existing name. Each hook first
 * fetches the ActiveObject and returns when there is none; during an external call, the two naming
 * hooks hand off to ExternalCallNaming. New names come from the ServiceName adapter and are
 * applied through setServiceName, which also rehashes and registers the name with AgentText. After
 * a rename, flags set from configuration can turn later renames or appends on that ActiveObject
 * into no-ops.
 */
package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IServiceNaming;
import aries.control.bci.BCI_TYPE;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.util.Cast;
import aries.util.HashUtil;
import aries.util.StringUtils;

public class ServiceNamingImpl implements IServiceNaming {
    private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
    /**
     * Used in place of transaction naming while activeObject.externalCallStarted is set, so the
     * transaction name is not touched during external calls.
     */
    private final ExternalCallNaming externalCallNaming = new ExternalCallNaming();

    @Override
    public void naming(int hash, String fullDescriptor, Parameter parameter) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        if (activeObject.externalCallStarted) {
            externalCallNaming.namingUseParameter(activeObject, fullDescriptor, parameter);
        } else {
            namingForTransaction(activeObject, fullDescriptor, parameter);
        }
    }

    private void namingForTransaction(ActiveObject activeObject, String fullDescriptor, Parameter parameter) {
        // Once a name has been set with profile_service_name_use_first_execute on, later calls
        // keep that first name.
        if (activeObject.serviceNameUseFirstExecute) {
            return;
        }

        // Descriptors that contain the EXTERNAL_CALL_NAMING_PARAMETER type string are ignored by
        // transaction naming.
        if (fullDescriptor == null || fullDescriptor.contains(BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType())) {
            return;
        }

        try {
            String serviceName = ProfileAdapter.getServiceName().changeServiceName(fullDescriptor, new ParameterWrapper(parameter));
            setServiceNameByParameter(activeObject, serviceName, fullDescriptor, parameter);

            // The flag is read after the rename, so the option decides whether this name becomes
            // final.
            activeObject.serviceNameUseFirstExecute =
                    ConfigCache.getBoolean("profile_service_name_use_first_execute");

        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
    }

    @Override
    public void naming(int hash, String fullDescriptor, Object returnValue) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }

        if (activeObject.externalCallStarted) {
            externalCallNaming.namingUseReturn(activeObject, fullDescriptor, returnValue);
        } else {
            // These are the same first-execute and descriptor guards as namingForTransaction, but
            // they use the return-value marker.
            if (activeObject.serviceNameUseFirstExecute) {
                return;
            }

            if (fullDescriptor == null || fullDescriptor.contains(BCI_TYPE.EXTERNAL_CALL_NAMING_RETURN.getType())) {
                return;
            }

            try {
                String serviceName = ProfileAdapter.getServiceName().changeServiceName(fullDescriptor, returnValue);
                setServiceNameByReturn(activeObject, serviceName, returnValue);

                activeObject.serviceNameUseFirstExecute =
                        ConfigCache.getBoolean("profile_service_name_use_first_execute");

            } catch (Throwable t) {
                Logger.info("B009", t, 10);
            }
        }
    }

    @Override
    public void namingUseInner(int hash, String fullDescriptor, Parameter parameter) {
        String serviceName = null;

        ActiveObject activeObject = activeObjectMeter.getOrNull();
        // Unlike naming, this hook also runs during an external call.
        if (activeObject == null || activeObject.serviceNameUseFirstExecute) {
            return;
        }

        try {
            serviceName = ProfileAdapter.getServiceName().changeServiceName(fullDescriptor, new ParameterWrapper(parameter));
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }

        // An unchanged name returns early without setting the first-execute flag, so later calls
        // may still rename.
        if (StringUtils.isNotNone(serviceName) && serviceName.equals(activeObject.serviceName)) {
            return;
        } else if (StringUtils.isNone(serviceName) && parameter != null) {
            // When the adapter gives no result, the first string argument becomes the candidate
            // name.
            serviceName = parameter.getFirstString();
        }

        // makeServiceName merges the candidate with the current name instead of replacing the name
        // outright.
        setServiceName(activeObject, makeServiceName(activeObject.serviceName, serviceName, fullDescriptor, parameter));

        activeObject.serviceNameUseFirstExecute =
                ConfigCache.getBoolean("profile_service_name_use_first_execute");
    }

    private String makeServiceName(String beforeServiceName, String afterServiceName, String fullDescriptor, Parameter parameter) {

        // With no current name, fullDescriptor is the base that the new name is merged into.
        if (StringUtils.isNone(beforeServiceName)) {
            beforeServiceName = fullDescriptor;
        }


        // A '+' in the base marks appended values. Unless the '+' count matches the argument
        // count, the new name replaces only the leading part and the suffix is kept. For example,
        // base /order+x+y with one argument and new name /pay gives /pay+x+y.
        if (beforeServiceName.contains("+") && !sameConcatenate(beforeServiceName, parameter)) {
            return StringUtils.isNone(afterServiceName) ? beforeServiceName
                    : makeServiceName0(beforeServiceName, afterServiceName, parameter);
        }

        // Otherwise the new name replaces the base whole; when the new name is none by
        // StringUtils.isNone, the base is kept.
        return StringUtils.isNone(afterServiceName) ? beforeServiceName : afterServiceName;
    }

    private boolean sameConcatenate(String value, Parameter parameter) {
        if (parameter == null || value == null) {
            return false;
        }

        int count = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '+') {
                count++;
            }
        }

        // True when the '+' count is one less than the argument count. For example, a+b+c with
        // three arguments has two '+', so the whole name is replaced.
        return (count == parameter.size() - 1);
    }

    private String makeServiceName0(String beforeServiceName, String afterServiceName, Parameter parameter) {
        int indexOf = indexOfConcatenate(beforeServiceName, parameter);
        // Keeps the old name from the chosen '+' onward and puts the new name in front of it.
        return afterServiceName + (indexOf <= -1 ? "" :  beforeServiceName.substring(indexOf));
    }

    private int indexOfConcatenate(String value, Parameter parameter) {
        if (parameter == null) {
            return value.indexOf('+');
        }

        int findIndexOf = -1;
        for (int i=0; i<parameter.size(); i++) {
            // Steps to the n-th '+' for n arguments; with two arguments, /a+x+y gives index 4,
            // which leaves +y. When a search finds no '+', the next search restarts at zero.
            findIndexOf = value.indexOf('+', findIndexOf == -1 ? 0 : findIndexOf + 1);
        }

        // If the last search found nothing, or there are no arguments, the first '+' is used.
        return findIndexOf == -1 ? value.indexOf('+') : findIndexOf;
    }

    @Override
    public void appendNaming(String fullDescriptor) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        // serviceAppendNameUseFirstExecute stops further appends once one has been applied with
        // service_append_naming_use_first_execute on.
        if (activeObject == null || activeObject.serviceAppendNameUseFirstExecute) {
            return;
        }

        try {
            String serviceName =
                    ProfileAdapter.getServiceName().appendServiceName(activeObject.serviceName, fullDescriptor);

            if (serviceName == null) {
                return;
            }

            // Skips when the current name already contains '+' followed by this descriptor, so
            // repeated calls do not append it twice; for example, /main+/sub with descriptor /sub
            // is skipped.
            if (alreadyExistsNaming(activeObject.serviceName, fullDescriptor)) {
                return;
            }
            setServiceName(activeObject, serviceName);

            activeObject.serviceAppendNameUseFirstExecute =
                    ConfigCache.getBoolean("service_append_naming_use_first_execute");

        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
    }

    @Override
    public void appendNaming(String fullDescriptor, Parameter parameter) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null || activeObject.serviceAppendNameUseFirstExecute) {
            return;
        }

        try {
            String serviceName =
                    ProfileAdapter.getServiceName().appendServiceName(activeObject.serviceName, fullDescriptor, new ParameterWrapper(parameter));

            if (serviceName == null) {
                return;
            }

            // This duplicate check compares the argument values picked by paramOrder, joined with
            // '+'.
            if (alreadyExistsNaming(activeObject.serviceName, parameter)) {
                return;
            }

            // setServiceNameByParameter applies the name, so an adapter result equal to the
            // current name falls back to the first string argument or the descriptor.
            setServiceNameByParameter(activeObject, serviceName, fullDescriptor, parameter);

            activeObject.serviceAppendNameUseFirstExecute =
                    ConfigCache.getBoolean("service_append_naming_use_first_execute");

        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
    }

    @Override
    public void appendNaming(String fullDescriptor, Object returnValue) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null || activeObject.serviceAppendNameUseFirstExecute) {
            return;
        }

        try {
            String serviceName =
                    ProfileAdapter.getServiceName().appendServiceName(activeObject.serviceName, fullDescriptor, returnValue);

            if (serviceName == null) {
                return;
            }

            // The return value is string-concatenated, so a null return checks for the text +null.
            if (alreadyExistsNaming(activeObject.serviceName, returnValue)) {
                return;
            }

            // serviceName is non-null here, so the name changes only when it differs from the
            // current one.
            setServiceNameByReturn(activeObject, serviceName, returnValue);

            activeObject.serviceAppendNameUseFirstExecute =
                    ConfigCache.getBoolean("service_append_naming_use_first_execute");

        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
    }

    private void serviceNameChange(ActiveObject activeObject) {
        // setServiceName always sets serviceNameChanged first, so every rename made through it is
        // registered with AgentText under the new hash.
        if (activeObject.serviceNameChanged) {
            AgentText.addServiceName(activeObject.serviceHash, activeObject.serviceName);
        }
    }

    private void setServiceName(ActiveObject activeObject, String serviceName) {
        activeObject.serviceName = serviceName;
        activeObject.serviceHash = HashUtil.hash(activeObject.serviceName);
        activeObject.serviceNameChanged = true;
        serviceNameChange(activeObject);
    }

    private void setServiceNameByParameter(ActiveObject activeObject, String serviceName, String fullDescriptor, Parameter parameter) {
        // When the adapter returns null or the current name, the first string argument takes over
        // if parameters exist, and fullDescriptor is used when that is still null.
        if (serviceName != null && !serviceName.equals(activeObject.serviceName)) {
            setServiceName(activeObject, serviceName);
        } else {
            if (parameter != null) {
                serviceName = parameter.getFirstString();
            }
            setServiceName(activeObject, serviceName == null ? fullDescriptor : serviceName);
        }
    }

    private void setServiceNameByReturn(ActiveObject activeObject, String serviceName, Object returnValue) {
        // A non-null adapter result is applied only when it differs. A null result falls back to a
        // String return value and otherwise leaves the name as it is.
        if (serviceName != null) {
            if (!serviceName.equals(activeObject.serviceName)) {
                setServiceName(activeObject, serviceName);
            }
        } else if (returnValue instanceof String) {
            setServiceName(activeObject, (String) returnValue);
        }
    }

    private boolean alreadyExistsNaming(String serviceName, String fullDescriptor) {
        return serviceName != null && serviceName.contains("+" + fullDescriptor);
    }

    private boolean alreadyExistsNaming(String serviceName, Object returnValue) {
        return serviceName != null && serviceName.contains("+" + returnValue);
    }

    private boolean alreadyExistsNaming(String serviceName, Parameter parameter) {
        String order = order(parameter);
        return order != null && serviceName != null && serviceName.contains("+" + order);
    }

    private String order(Parameter parameter) {
        if (parameter == null || parameter.getParamOrder() == null) {
            return null;
        }

        try {
            StringBuilder sb = new StringBuilder();
            String[] tokens = StringUtils.token(parameter.getParamOrder(), ",");

            for (int i=0, max=tokens.length; i<max; i++) {
                int index = new Cast(tokens[i]).cint();
                // paramOrder positions are one-based; zero and negative values are used unchanged
                // as indexes.
                if (index > 0) {
                    index -= 1;
                }
                if (parameter.get(index) != null) {
                    sb.append((Object) parameter.get(index));
                }

                // The '+' separator goes between tokens even when a value is null. So paramOrder
                // 2,1 over arguments a and b gives b+a, and a null b gives +a.
                if (i < max - 1) {
                    sb.append("+");
                }
            }

            return sb.toString();
        } catch (Exception e) {
            // Any exception while building the order is logged, and the method returns null.
            Logger.info("I001", e);
        }

        return null;
    }
}
