/*
 * Wraps one Parameter and forwards each call to it unchanged, exposing its size, receiver, values
 * and order string; getParameterOrder reads getParamOrder, and getParameter returns the wrapped
 * instance itself.
 */
package aries.base;

public class ParameterWrapper {
    private Parameter parameter;
    public ParameterWrapper(Parameter parameter) {
        this.parameter = parameter;
    }

    public int size() {
        return this.parameter.size();
    }

    public Object getThis() {
        return this.parameter.getThis();
    }

    public Object[] getValues() {
        return this.parameter.getValues();
    }

    public Object get(int index) {
        return this.parameter.get(index);
    }

    public String getParameterOrder() {
        return this.parameter.getParamOrder();
    }

    @Override
    public String toString() {
        return parameter.toString();
    }

    public Parameter getParameter() {
        return parameter;
    }
}
