/*
 * Service-name adapter that cuts a derived name just after its first underscore; this applies to
 * HTTP request URIs and to names built from parameters. Renamed and appended names are not cut,
 * and the append methods join with '+' without null checks.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.log.Logger;
import aries.runtime.IAdapterServiceName;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class ServiceNameAdapterIfExistUnderscoreRemove extends AbstractDefaultAdapter implements IAdapterServiceName {

    private final Pattern pattern;

    public ServiceNameAdapterIfExistUnderscoreRemove() {
        // The lazy first group stops at the first underscore, and replacing with "$1$2" keeps the
        // text up to and including it. So "/order_list.do" becomes "/order_", and a name without
        // an underscore is unchanged.
        pattern = Pattern.compile("^(?i)(.*?)(\\Q_\\E)(.*?)$");
    }

    @Override
    public String getHttpServiceName(Object request) {
        if (request instanceof HttpServletRequest)
            return getServiceName(((HttpServletRequest) request).getRequestURI());
        return null;
    }

    @Override
    public String getServiceName(String name, ParameterWrapper parameter) {
        return getServiceName(order(name, parameter));
    }

    private String getServiceName(String pretty) {
        try {
            return pattern.matcher(pretty).replaceAll("$1$2");
        } catch (Exception e) {
            Logger.debug("I001", e);
            // Any exception from the match, such as for a null name, returns the input as given.
            return pretty;
        }
    }

    @Override
    public String changeServiceName(String name, ParameterWrapper parameter) {
        return order(name, parameter);
    }

    @Override
    public String changeServiceName(String originName, Object returnValue) {
        if (returnValue instanceof String)
            return (String) returnValue;
        return originName;
    }

    @Override
    public String appendServiceName(String original, String append) {
        // A null append or return value is joined as the text "null".
        return original + '+' + append;
    }

    @Override
    public String appendServiceName(String original, String append, ParameterWrapper parameter) {
        return original + '+' + order(append, parameter);
    }

    @Override
    public String appendServiceName(String original, String append, Object returnValue) {
        return original + '+' + returnValue;
    }
}
