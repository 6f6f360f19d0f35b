/*
 * Holds a method call's arguments as boxed objects in a fixed-size array, together with the
 * receiver, the first string argument and a parameter order string. The primitive set overloads
 * and the toObject helpers box values by autoboxing. toString renders the arguments as a
 * comma-separated list in parentheses.
 */
package aries.base;

public class Parameter {
	private Object owner;
    private Object[] parameters;
    private String firstStrArg;
    private String parameterOrder;

    /**
     * A length of zero or less leaves the array null. size() is then 0, and every set or
     * setFirstString call throws NullPointerException.
     */
    public Parameter(int len) {
    	if (len <= 0) {
    		return;
    	}
    	parameters = new Object[len];
    }
    
    public int size() {
    	return parameters == null ? 0 : parameters.length;
    }
    
    public boolean isEmpty() {
    	return size() == 0;
    }
    
    public Object getThis() {
    	return owner;
    }
    
    public void setThis(Object owner) {
    	this.owner = owner;
    }

    public Object[] getValues() {
    	return parameters;
    }
    
    public Object get(int idx) {
    	// Returns null for any index at or past the end, or when there is no array. A negative
    	// index is not checked and throws ArrayIndexOutOfBoundsException.
    	if (parameters != null && idx < parameters.length) {
    		return parameters[idx];
    	}
    	return null;
    }
    
    public String getFirstString() {
    	return firstStrArg;
    }
    
    /**
     * Stores the string both as the remembered first string and in slot idx, so getFirstString and
     * get(idx) return the same value.
     */
    public void setFirstString(int idx, String firstStrArg) {
    	this.firstStrArg = firstStrArg;
    	parameters[idx] = firstStrArg;
    }
        
    public String getParamOrder() {
    	return parameterOrder;
    }
    
    public void setParamOrder(String parameterOrder) {
    	this.parameterOrder = parameterOrder;
    }
    
    /**
     * No bounds check: idx must lie in 0..size()-1. Each overload below stores its primitive
     * boxed, for example set(0, 5) stores an Integer.
     */
    public void set(int idx, Object arg) {
    	parameters[idx] = arg;
    }
    
    public void set(int idx, boolean arg) {
    	parameters[idx] = arg;
    }

    public void set(int idx, char arg) {
    	parameters[idx] = arg;
    }

    public void set(int idx, short arg) {
    	parameters[idx] = arg;
    }

    public void set(int idx, byte arg) {
    	parameters[idx] = arg;
    }

    public void set(int idx, int arg) {
    	parameters[idx] = arg;
    }

    public void set(int idx, long arg) {
    	parameters[idx] = arg;
    }
    
    public void set(int idx, float arg) {
    	parameters[idx] = arg;
    }

    public void set(int idx, double arg) {
    	parameters[idx] = arg;
    }
    
    /**
     * Boxes by autoboxing, so for example toObject(true) returns a Boolean and toObject(3L)
     * returns a Long.
     */
    public static Object toObject(boolean arg) {
    	return arg;
    }
    
    public static Object toObject(char arg) {
    	return arg;
    }

    public static Object toObject(short arg) {
    	return arg;
    }

    public static Object toObject(byte arg) {
    	return arg;
    }

    public static Object toObject(int arg) {
    	return arg;
    }
    
    public static Object toObject(long arg) {
    	return arg;
    }

    public static Object toObject(float arg) {
    	return arg;
    }

    public static Object toObject(double arg) {
    	return arg;
    }
    
    @Override
    public String toString() {
    	// With no argument array the result is "()". Otherwise, for example, the arguments 1, null
    	// and "a" render as "(1,null,a)".
    	if (parameters == null) {
    		return "()";
    	}
    	StringBuilder sb = new StringBuilder("(");
    	for (int i = 0; i < parameters.length; ++i) {
    		if (i > 0) {
    			sb.append(",");
    		}
    		if (parameters[i] == null) {
    			sb.append("null");
    		} else { 	
        		sb.append(parameters[i]);
    		}
    	}
    	sb.append(")");
    	return sb.toString(); 
    }
}
