/*
 * Prepends to each qualifying method a push of one string followed by a static call whose owner,
 * name and descriptor come from a BCI_TYPE through the Builder. The string is the class name
 * alone, or, when the boolean flag is set, the class name and the method's name-with-description
 * joined by a single space. The two-argument patch always uses the class-name-only form.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;

public class ASMStackTrace extends AbstractPatch {

  private final String ownerClass;
  private final String startMethod;
  private final String startSignature;

  /**
   * Copies the hook target from the BCI_TYPE once, so the patch itself holds only plain strings.
   */
  public static class Builder implements IBuilder {
    private String className;
    private String startName;
    private String startDescriptor;

    public Builder(BCI_TYPE bci_type) {
      this.className = bci_type.getClassName();
      this.startName = bci_type.start();
      this.startDescriptor = bci_type.startSignature();
    }

    @Override
    public ASMStackTrace build() {
      return new ASMStackTrace(this);
    }
  }

  public ASMStackTrace(Builder builder) {
    this.ownerClass = builder.className;
    this.startMethod = builder.startName;
    this.startSignature = builder.startDescriptor;
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw) {
    // Delegates with the flag false, so only the class name is pushed.
    return patch(wrapper, mw, false);
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw, boolean descriptionTenantKey) {
    if (ASMUtil.checkTargetWithInner(mw.method)) {
      ASMUtil.insertBefore(mw.method.instructions, buildPushCall(wrapper.getClassName(), mw.getNameWithDescription(), descriptionTenantKey));
      return true;
    }

    return false;
  }

  /**
   * With set true, class "Foo" and "bar()V" push "Foo bar()V"; otherwise only "Foo" is pushed.
   */
  private InsnList buildPushCall(String className, String methodNameWithDescription, boolean set) {
    InsnList l = new InsnList();

    if (set) {
      l.add(ASMUtil.createPushNode(className + " " + methodNameWithDescription));
    } else {
      l.add(ASMUtil.createPushNode(className));
    }
    l.add(ASMUtil.createINVOKESTATIC(this.ownerClass, this.startMethod, this.startSignature));

    return l;
  }
}
