/*
 * Adds cursor profiling to a MongoDB cursor class. patch ensures a state field named by the
 * Builder's string, then walks every method. For each method that ASMUtil.checkTargetWithInner
 * accepts, it inserts a call into ProfileMongoDB at the return points, with the hook chosen by the
 * method's name. Each call passes this and the current value of that field.
 */
package aries.control.bci;

import aries.base.profile.ProfileMongoDB;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;

import java.util.Iterator;
import java.util.List;

public class ASMMongoDBCursor
  extends AbstractPatch
{
  /**
   * The state field's name, taken from Builder.fieldName and given to ASMUtil.ensureField.
   */
  private String fieldName;
  
  /**
   * Returns true however many methods matched, so a class with no cursor methods still counts as
   * patched.
   */
  public boolean patch(ClassWrapper paramClassWrapper)
  {
    List localList = paramClassWrapper.methodWrappers;
    FieldNode localFieldNode = ASMUtil.ensureField(paramClassWrapper, this.fieldName);
    Iterator localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      MethodWrapper localMethodWrapper = (MethodWrapper)localIterator.next();
      instrumentMethod(paramClassWrapper, localFieldNode, localMethodWrapper);
    }
    return true;
  }
  
  private void instrumentMethod(final ClassWrapper paramClassWrapper, final FieldNode paramFieldNode, final MethodWrapper paramMethodWrapper)
  {
    if (!ASMUtil.checkTargetWithInner(paramMethodWrapper.method)) {
      return;
    }
    final String str = paramMethodWrapper.method.name;
    // The factory chooses by method name. Constructors, hasNext, next and close get a hook call;
    // any other accepted method gets an empty instruction list.
    ASMUtil.insertBeforeAllReturnInstrument(paramMethodWrapper.method.instructions, new InstructionFactory()
    {
      public InsnList create()
      {
        InsnList localInsnList = new InsnList();
        // pick the profiler hook matching the cursor method; other methods get no instructions
        String hookMethodName = null;
        String hookDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;)V";
        if (str.equals("<init>"))
        {
          hookMethodName = "cursorOpen";
        }
        else if (str.equals("hasNext"))
        {
          hookMethodName = "cursorHasNext";
          // hasNext uses (Z,Object,Object)Z. The boolean being returned sits under this and the
          // field value and is passed in first, and the hook's boolean result is what hasNext then
          // returns. The void hooks leave the return value untouched.
          hookDescriptor = "(ZLjava/lang/Object;Ljava/lang/Object;)Z";
        }
        else if (str.equals("next"))
        {
          hookMethodName = "cursorNext";
        }
        else if (str.equals("close"))
        {
          hookMethodName = "cursorClose";
        }
        if (hookMethodName != null) {
          return ASMMongoDBCursor.this.emitCall(paramClassWrapper, paramMethodWrapper, paramFieldNode, ProfileMongoDB.class.getName(), hookMethodName, hookDescriptor);
        }
        return localInsnList;
      }
    });
  }
  
  private InsnList emitCall(ClassWrapper paramClassWrapper, MethodWrapper paramMethodWrapper, FieldNode paramFieldNode, String hookClass, String hookMethod, String hookDescriptor)
  {
    InsnList localInsnList = new InsnList();
    // Pushes this twice: once as the first hook argument and once as the base for GETFIELD. That
    // leaves (this, field value) as the last two arguments.
    localInsnList.add(ASMUtil.createALOAD(0));
    localInsnList.add(ASMUtil.createALOAD(0));
    localInsnList.add(ASMUtil.createGETFIELD(paramClassWrapper, paramFieldNode));
    localInsnList.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, hookDescriptor));
    return localInsnList;
  }
  
  private ASMMongoDBCursor(Builder paramBuilder)
  {
    this.fieldName = paramBuilder.fieldName;
  }
  
  public static class Builder
    implements IBuilder
  {
    String fieldName;
    
    public Builder(String paramString, BCI_TYPE paramBCI_TYPE)
    {
      this.fieldName = paramString;
    }
    
    public ASMMongoDBCursor build()
    {
      return new ASMMongoDBCursor(this);
    }
  }
}
