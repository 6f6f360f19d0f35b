/*
 * Rewrites MongoDB driver connection classes as they load, so that each connection's lifecycle
 * calls static hooks in ProfileMongoDBConnection. patch picks a strategy from the exact class
 * name. Each strategy is an anonymous InjectionMongoDBConnection that names an entry method and an
 * exit method. Its patch loop hands each matching MethodWrapper to instrumentEntry or
 * instrumentExit. Those methods add instruction lists, built by an InstructionFactory, at the
 * return points of the target method: they push this, a state field, a local or an argument, then
 * invokestatic. The Builder's prefix names the state field and the extra locals.
 */
package aries.control.bci;

import aries.base.profile.ProfileMongoDBConnection;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;

public class ASMMongoDBConnection
  extends AbstractPatch
{
  /**
   * The name handed to ASMUtil.ensureField for the per-connection state field, and the start of
   * the local names given to ASMCommon.emitResultStore. It is set once from Builder.prefix.
   */
  String instrumentPrefix;
  
  /**
   * Private, so instances come only from Builder.build.
   */
  private ASMMongoDBConnection(Builder paramBuilder)
  {
    this.instrumentPrefix = paramBuilder.prefix;
  }
  
  /**
   * An exact, case-sensitive match on the dotted class name, so a slash-separated internal name
   * would not match. The same holds for the predicates below.
   */
  public boolean isLegacyInternalConnection(String paramString)
  {
    return paramString.equals("com.mongodb.DBPort");
  }
  
  public boolean isLegacyWrappedConnection(String paramString)
  {
    return paramString.equals("com.mongodb.DBTCPConnector$MyPort");
  }
  
  public boolean isWrappedConnection(String paramString)
  {
    return paramString.equals("com.mongodb.connection.DefaultConnectionPool$PooledConnection");
  }
  
  public boolean isMongoDBJMXMBeanServerLegacy(String paramString)
  {
    // True for either of two package locations of the legacy JMX MBean server class.
    return (paramString.equals("com.mongodb.util.management.jmx.JMXMBeanServer")) || (paramString.equals("com.mongodb.management.jmx.JMXMBeanServer"));
  }
  
  public boolean isMongoDBJMXMBeanServer(String paramString)
  {
    return paramString.equals("com.mongodb.internal.management.jmx.JMXMBeanServer");
  }
  
  /**
   * Dispatches on the exact class name and returns whether every required method was found. An
   * unknown class yields false and is left unchanged. InternalStreamConnection and DBPort both get
   * the constructor/close patch, so both kinds of object get the state field and report init and
   * close.
   */
  public boolean patch(ClassWrapper paramClassWrapper)
  {
    String str = paramClassWrapper.getClassName();
    if (str.equals("com.mongodb.connection.InternalStreamConnection")) {
      return patchInternalStreamConnection(paramClassWrapper);
    }
    if (str.equals("com.mongodb.DBPort")) {
      return patchInternalStreamConnection(paramClassWrapper);
    }
    // The legacy MyPort wrapper is hooked at get and done, not at construction.
    if (isLegacyWrappedConnection(str)) {
      return patchLegacyWrappedConnection(paramClassWrapper, str);
    }
    if (isWrappedConnection(str)) {
      return patchPooledConnection(paramClassWrapper, str);
    }
    return false;
  }
  
  private boolean patchGetPooledConnection(ClassWrapper paramClassWrapper)
  {
    // Only the entry side is hooked. The exit name is null, so the result depends only on a
    // getPooledConnection method being present.
    return new InjectionMongoDBConnection(paramClassWrapper, "getPooledConnection", null)
    {
      boolean instrumentEntry(final MethodWrapper paramAnonymousMethodWrapper)
      {
        // The field initializer below runs once, when this factory is built, so the method gains
        // one local no matter how many return sites it has.
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          // reserves a local slot for the pooled connection in the instrumented method
          final LocalVariableNode pooledConnectionVar = ASMUtil.addNewLocalVariable(paramAnonymousMethodWrapper.method, "_j5_mongodb_connection_pooled_", Type.getType(Object.class), new LabelNode(), new LabelNode());
          
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            // Only this is pushed, yet the hook takes two Objects and returns one. Placed before
            // an areturn, the value being returned is already on the stack beneath this. The hook
            // therefore receives (returned value, this), and what it returns becomes the method's
            // return value.
            localInsnList.add(ASMUtil.createALOAD(0));
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "connectionAllocateFromPool", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"));
            return localInsnList;
          }
        });
        return true;
      }
      
      boolean instrumentExit(MethodWrapper paramAnonymousMethodWrapper)
      {
        return true;
      }
    }.patch();
  }
  
  private boolean patchInternalStreamConnection(ClassWrapper paramClassWrapper)
  {
    // Hooks every method named <init>, meaning each constructor overload, and every close
    // overload. Both names must match at least one method for patch to return true.
    return new InjectionMongoDBConnection(paramClassWrapper, "<init>", "close")
    {
      // field on the instrumented class that carries the profiling state of the connection
      FieldNode connectionField = ASMUtil.ensureField(classWrapper, instrumentPrefix);
      
      boolean instrumentEntry(MethodWrapper paramAnonymousMethodWrapper)
      {
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            // Stack trace: this (the target of the later PUTFIELD), this (the first hook
            // argument), then the field value or null. The hook consumes the last two, and its
            // returned Object is written back into the field, so internalConnectionInit decides
            // what state the connection keeps.
            localInsnList.add(ASMUtil.createALOAD(0));
            localInsnList.add(ASMUtil.createALOAD(0));
            if (connectionField != null)
            {
              localInsnList.add(ASMUtil.createALOAD(0));
              localInsnList.add(ASMUtil.createGETFIELD(classWrapper, connectionField));
            }
            else
            {
              localInsnList.add(ASMUtil.createACONST_NULL());
            }
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "internalConnectionInit", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"));
            localInsnList.add(ASMUtil.createPUTFIELD(classWrapper, connectionField));
            return localInsnList;
          }
        });
        return true;
      }
      
      boolean instrumentExit(MethodWrapper paramAnonymousMethodWrapper)
      {
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            // The close hook takes this and the stored state, or null when no field node was
            // obtained. It returns void, so the stack is left as the original return expects.
            localInsnList.add(ASMUtil.createALOAD(0));
            if (connectionField != null)
            {
              localInsnList.add(ASMUtil.createALOAD(0));
              localInsnList.add(ASMUtil.createGETFIELD(classWrapper, connectionField));
            }
            else
            {
              localInsnList.add(ASMUtil.createACONST_NULL());
            }
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "internalConnectionClose", "(Ljava/lang/Object;Ljava/lang/Object;)V"));
            return localInsnList;
          }
        });
        return true;
      }
    }.patch();
  }
  
  private boolean patchCloseOnly(ClassWrapper paramClassWrapper)
  {
    // With a null entry name, patch treats entry as satisfied, so only the presence of a close
    // method decides the result.
    return new InjectionMongoDBConnection(paramClassWrapper, null, "close")
    {
      FieldNode fieldNode;
      
      boolean instrumentEntry(MethodWrapper paramAnonymousMethodWrapper)
      {
        return true;
      }
      
      boolean instrumentExit(MethodWrapper paramAnonymousMethodWrapper)
      {
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            localInsnList.add(ASMUtil.createALOAD(0));
            // fieldNode belongs to this anonymous class, not to the patched class. When it is
            // null, the hook's second argument is a null constant instead of a field read.
            if (fieldNode != null)
            {
              localInsnList.add(ASMUtil.createALOAD(0));
              localInsnList.add(ASMUtil.createGETFIELD(classWrapper, fieldNode));
            }
            else
            {
              localInsnList.add(ASMUtil.createACONST_NULL());
            }
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "internalConnectionClose", "(Ljava/lang/Object;Ljava/lang/Object;)V"));
            return localInsnList;
          }
        });
        return true;
      }
    }.patch();
  }
  
  private boolean patchInitOnly(ClassWrapper paramClassWrapper)
  {
    // A constructor-only patch that reports the new instance to jmxRegister at every constructor
    // return. With no exit name, it succeeds whenever a method named <init> exists.
    return new InjectionMongoDBConnection(paramClassWrapper, "<init>", null)
    {
      FieldNode fieldNode;
      
      boolean instrumentEntry(MethodWrapper paramAnonymousMethodWrapper)
      {
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            localInsnList.add(ASMUtil.createALOAD(0));
            if (fieldNode == null) {
              localInsnList.add(ASMUtil.createACONST_NULL());
            } else {
              localInsnList.add(ASMUtil.createALOAD(0));
              localInsnList.add(ASMUtil.createGETFIELD(classWrapper, fieldNode));
            }
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "jmxRegister", "(Ljava/lang/Object;Ljava/lang/Object;)V"));
            return localInsnList;
          }
        });
        return true;
      }
      
      boolean instrumentExit(MethodWrapper paramAnonymousMethodWrapper)
      {
        return true;
      }
    }.patch();
  }
  
  private boolean patchGetDatabase(ClassWrapper paramClassWrapper)
  {
    // only hook getDatabase when the class declares it
    String str = null;
    // Looks for the first MethodNode named getDatabase. If there is none, str stays null; patch
    // below then matches no method, yet returns true because both names are null.
    Iterator localIterator = paramClassWrapper.methods.iterator();
    while (localIterator.hasNext())
    {
      MethodNode localMethodNode = (MethodNode)localIterator.next();
      if (localMethodNode.name.equals("getDatabase"))
      {
        str = "getDatabase";
        break;
      }
    }
    return new InjectionMongoDBConnection(paramClassWrapper, str, null)
    {
      boolean instrumentEntry(MethodWrapper paramAnonymousMethodWrapper)
      {
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            // Calls getAddress virtually on the patched class, then loads slot 1, which is the
            // first declared parameter of an instance method. The hook's descriptor types that
            // argument as String.
            localInsnList.add(ASMUtil.createALOAD(0));
            localInsnList.add(ASMUtil.createINVOKEVIRTUAL(classWrapper.getClassName(), "getAddress", "()Lcom/mongodb/ServerAddress;"));
            localInsnList.add(ASMUtil.createALOAD(1));
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "openDatabase", "(Ljava/lang/Object;Ljava/lang/String;)V"));
            return localInsnList;
          }
        });
        return true;
      }
      
      boolean instrumentExit(MethodWrapper paramAnonymousMethodWrapper)
      {
        return true;
      }
    }.patch();
  }
  
  private boolean patchGetAndClose(ClassWrapper paramClassWrapper)
  {
    // Entry hooks methods named get and exit hooks close, and both must exist for a true result.
    return new InjectionMongoDBConnection(paramClassWrapper, "get", "close")
    {
      FieldNode fieldNode;
      
      boolean instrumentEntry(final MethodWrapper paramAnonymousMethodWrapper)
      {
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            // emitResultStore gets a name built from the prefix; for example, prefix "_j5" gives
            // "_j5_legacy_jmx_return". The hook takes three arguments but only two are pushed
            // after this call, so its first argument is whatever emitResultStore leaves on the
            // stack.
            ASMCommon.emitResultStore(localInsnList, paramAnonymousMethodWrapper.method, instrumentPrefix + "_" + "legacy_jmx_return", new LabelNode(), new LabelNode());
            // Slot 1 is the first argument of get.
            localInsnList.add(ASMUtil.createALOAD(1));
            if (fieldNode == null)
            {
              localInsnList.add(ASMUtil.createPushNode(-1));
            }
            else
            {
              localInsnList.add(ASMUtil.createALOAD(0));
              localInsnList.add(ASMUtil.createGETFIELD(classWrapper, fieldNode));
            }
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "jmxLegacyRegister", "(Ljava/lang/Object;Ljava/lang/Object;I)V"));
            return localInsnList;
          }
        });
        return true;
      }
      
      boolean instrumentExit(MethodWrapper paramAnonymousMethodWrapper)
      {
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            // Unregistering passes only this, so it does not depend on the state field.
            localInsnList.add(ASMUtil.createALOAD(0));
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "jmxLegacyUnRegister", "(Ljava/lang/Object;)V"));
            return localInsnList;
          }
        });
        return true;
      }
    }.patch();
  }
  
  private boolean patchPooledConnection(ClassWrapper paramClassWrapper, final String paramString)
  {
    // Pooled wrappers are reported at each constructor return, using the server address from their
    // connection description. The exit hook does nothing, but a close method must still exist for
    // patch to return true.
    return new InjectionMongoDBConnection(paramClassWrapper, "<init>", "close")
    {
      FieldNode fieldNode;
      
      boolean instrumentEntry(final MethodWrapper paramAnonymousMethodWrapper)
      {
        // local slot holding the connection description fetched at the end of the constructor
        final LocalVariableNode localLocalVariableNode = ASMUtil.addNewLocalVariable(paramAnonymousMethodWrapper.method, "_j5_desc_", Type.getType(Object.class), new LabelNode(), new LabelNode());
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            // getDescription is invoked on the wrapper's own class (paramString). The result is
            // parked in the added local so it can be reloaded for getServerAddress. The stack then
            // holds this and the address, and the third argument is the field value or null,
            // matching the three-Object descriptor.
            localInsnList.add(ASMUtil.createALOAD(0));
            localInsnList.add(ASMUtil.createINVOKEVIRTUAL(paramString, "getDescription", "()Lcom/mongodb/connection/ConnectionDescription;"));
            localInsnList.add(ASMUtil.createASTORE(localLocalVariableNode));
            localInsnList.add(ASMUtil.createALOAD(0));
            localInsnList.add(ASMUtil.createALOAD(localLocalVariableNode.index));
            localInsnList.add(ASMUtil.createINVOKEVIRTUAL("com.mongodb.connection.ConnectionDescription", "getServerAddress", "()Lcom/mongodb/ServerAddress;"));
            if (fieldNode == null) {
              localInsnList.add(ASMUtil.createACONST_NULL());
            } else {
              localInsnList.add(ASMUtil.createALOAD(0));
              localInsnList.add(ASMUtil.createGETFIELD(classWrapper, fieldNode));
            }
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "wrappedConnectionAllocate", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V"));
            return localInsnList;
          }
        });
        return true;
      }
      
      boolean instrumentExit(MethodWrapper paramAnonymousMethodWrapper)
      {
        return true;
      }
    }.patch();
  }
  
  private boolean patchLegacyWrappedConnection(ClassWrapper paramClassWrapper, String paramString)
  {
    // A legacy wrapped connection is reported when get hands it out and when done is called.
    return new InjectionMongoDBConnection(paramClassWrapper, "get", "done")
    {
      boolean instrumentEntry(final MethodWrapper paramAnonymousMethodWrapper)
      {
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            // The local is named prefix plus "_wrapper_return". Only null is pushed afterwards, so
            // the hook's first argument is what emitResultStore leaves on the stack, and its
            // second is always null.
            ASMCommon.emitResultStore(localInsnList, paramAnonymousMethodWrapper.method, instrumentPrefix + "_" + "wrapper_return", new LabelNode(), new LabelNode());
            localInsnList.add(ASMUtil.createACONST_NULL());
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "wrappedLegacyConnectionAllocate", "(Ljava/lang/Object;Ljava/lang/Object;)V"));
            return localInsnList;
          }
        });
        return true;
      }
      
      boolean instrumentExit(MethodWrapper paramAnonymousMethodWrapper)
      {
        // index of the local passed to the release hook, -1 when none is found
        int j = -1;
        // Takes the first local-variable entry whose declared type is WeakReference and passes its
        // slot to the release hook. If there is no such entry, the index stays -1 and null is
        // passed instead.
        Iterator localIterator = paramAnonymousMethodWrapper.method.localVariables.iterator();
        while (localIterator.hasNext())
        {
          LocalVariableNode localLocalVariableNode = (LocalVariableNode)localIterator.next();
          if (localLocalVariableNode.desc.equals("Ljava/lang/ref/WeakReference;"))
          {
            j = localLocalVariableNode.index;
            break;
          }
        }
        // Copied into a final local so the anonymous factory can capture it.
        final int localIndex = j;
        ASMUtil.insertBeforeAllReturnInstrument(paramAnonymousMethodWrapper.method.instructions, new InstructionFactory()
        {
          public InsnList create()
          {
            InsnList localInsnList = new InsnList();
            localInsnList.add(ASMUtil.createALOAD(0));
            if (localIndex != -1) {
              localInsnList.add(ASMUtil.createALOAD(localIndex));
            } else {
              localInsnList.add(ASMUtil.createACONST_NULL());
            }
            localInsnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "wrappedLegacyConnectionRelease", "(Ljava/lang/Object;Ljava/lang/Object;)V"));
            return localInsnList;
          }
        });
        return true;
      }
    }.patch();
  }
  
  /**
   * Only the string is kept; the BCI_TYPE argument plays no part in the built patch.
   */
  public static class Builder
    implements IBuilder
  {
    String prefix;
    
    public Builder(String paramString, BCI_TYPE paramBCI_TYPE)
    {
      this.prefix = paramString;
    }
    
    public ASMMongoDBConnection build()
    {
      return new ASMMongoDBConnection(this);
    }
  }
  
  /**
   * An inner, non-static class, so subclasses can read the outer instrumentPrefix. It holds the
   * target class and the entry and exit method names; either name may be null, meaning that side
   * is not required.
   */
  abstract class InjectionMongoDBConnection
  {
    ClassWrapper classWrapper;
    String entryMethodName;
    String exitMethodName;
    
    public InjectionMongoDBConnection(ClassWrapper paramClassWrapper, String entryMethodName, String exitMethodName)
    {
      this.classWrapper = paramClassWrapper;
      this.entryMethodName = entryMethodName;
      this.exitMethodName = exitMethodName;
    }
    
    /**
     * Called once for each matching method, for example once per constructor overload. patch does
     * not consult the returned flag.
     */
    abstract boolean instrumentEntry(MethodWrapper paramMethodWrapper);
    
    abstract boolean instrumentExit(MethodWrapper paramMethodWrapper);
    
    // succeeds when every requested method (a null name counts as found) was instrumented
    public boolean patch()
    {
      boolean entryInstrumented = false;
      boolean exitInstrumented = false;
      Iterator localIterator = this.classWrapper.methodWrappers.iterator();
      while (localIterator.hasNext())
      {
        MethodWrapper localMethodWrapper = (MethodWrapper)localIterator.next();
        // String.equals(null) is false, so a null name never matches. Because of the else-if, a
        // method that matches the entry name is never also passed to instrumentExit.
        if (localMethodWrapper.method.name.equals(this.entryMethodName))
        {
          instrumentEntry(localMethodWrapper);
          entryInstrumented = true;
        }
        else if (localMethodWrapper.method.name.equals(this.exitMethodName))
        {
          instrumentExit(localMethodWrapper);
          exitInstrumented = true;
        }
      }
      // Example: names <init> and close on a class with constructors but no close leave
      // exitInstrumented false. patch then returns false, even though the constructors have
      // already been rewritten.
      if (this.entryMethodName == null) {
        entryInstrumented = true;
      }
      if (this.exitMethodName == null) {
        exitInstrumented = true;
      }
      return (entryInstrumented) && (exitInstrumented);
    }
  }
}
