/*
 * A tracked collection entry keyed from BucketManager's collection counter, with stack and
 * application fields filled in by its users.
 */
package aries.base.vm;

public class TraceInfoCollection extends TraceInfo {

    public boolean newStack;

    public StackTraceElement[] stack;

    public String application;

    TraceInfoCollection(Object target) {
        super(target, BucketManager.getCollectionKey());
    }
}
