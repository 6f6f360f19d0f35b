/*
 * Base class for BCI type descriptors in which every hook returns null unless a subclass overrides
 * it. getClassName returns the className field that most subclass constructors set (AccessPublic
 * leaves it null), and getType is left for each subclass to supply.
 */
package aries.control.bci.type;

import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;

public abstract class TypeSuper implements BCI_TYPE.IType {
    
    /**
     * Binary name of the runtime class the injected calls target; it stays null unless a subclass
     * constructor assigns it.
     */
    protected String className;

    /**
     * @see aries.control.bci.BCI_TYPE.IType
     */
    @Override
    public Patch create() {
        return null;
    }

    /**
     * @see aries.control.bci.BCI_TYPE.IType
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * @see aries.control.bci.BCI_TYPE.IType
     */
    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String fieldName() {
        // No subclass shown overrides fieldName or fieldSignature, so every type here reports null
        // for both.
        return null;
    }

    @Override
    public String fieldSignature() {
        return null;
    }

    @Override
    public String start() {
        return null;
    }
    
    @Override
    public String startSignature() {
        // This null is inherited by Context, CustomMethod, Method, MethodSampling and Service,
        // which name start methods without giving a descriptor.
        return null;
    }
    
    @Override
    public String end() {
        return null;
    }
    
    @Override
    public String endSignature() {
        return null;
    }    
}
