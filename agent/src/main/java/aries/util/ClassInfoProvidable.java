package aries.util;

/** What the class searches need to know of a loaded class. */
public interface ClassInfoProvidable {

    String getClassNameOrEmpty();

    String getSuperClassNameOrNull();

    String[] getInterfaceNames();

    /** The declared methods as name(parameter descriptors)return descriptor. */
    String[] getMethodDescription();

    String getClassLoaderNameOrEmpty();

    boolean isCanProfile();
}
