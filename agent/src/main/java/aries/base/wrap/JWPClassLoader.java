package aries.base.wrap;

/**
 * Defines one generated JDBC wrapper class (its bytes given) beside the class it wraps: the wrapped class's
 * loader is the parent; the agent's classes come from the agent's loader.
 */
public class JWPClassLoader extends ClassLoader {
    private final String wrapperName;
    private final byte[] body;
    private Class<?> wrapper;

    public JWPClassLoader(ClassLoader parent, String wrapperName, byte[] body) {
        super(parent);
        this.wrapperName = wrapperName;
        this.body = body;
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.equals(wrapperName)) {
            if (wrapper == null) {
                wrapper = defineClass(name, body, 0, body.length);
            }
            return wrapper;
        }
        try {
            return super.loadClass(name, resolve);
        } catch (ClassNotFoundException e) {
            ClassLoader agent = JWPClassLoader.class.getClassLoader();
            if (agent == null || agent == getParent()) {
                throw e;
            }
            return agent.loadClass(name);
        }
    }
}
