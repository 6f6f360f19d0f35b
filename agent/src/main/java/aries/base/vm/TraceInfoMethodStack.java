/*
 * A method-stack registry entry keyed from BucketManager's method-stack counter, holding a name, a
 * class loader label and an optional stack.
 */
package aries.base.vm;

public class TraceInfoMethodStack extends TraceInfo {

    private String name;

    private String classLoader;

    public boolean newStack;

    public StackTraceElement[] stack;

    public TraceInfoMethodStack(final Object target, String name, String classLoader) {
        super(target, BucketManager.getMethodStack());
        this.name = name;
        this.classLoader = classLoader;
        // New entries start with newStack true.
        this.newStack = true;

    }

    public String getName() {
        return this.name;
    }

    public String getClassLoader() {
        return this.classLoader;
    }

}
