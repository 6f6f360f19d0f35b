/*
 * Adds a call to a static hook before every return of a chosen method, passing the instance as a
 * Socket. patch(byte[], name) and patchForLwst parse the class, send each method with that name
 * that isOverMethodBytes does not exclude through patch(MethodNode), and serialize the class; the
 * second variant falls back to the original bytes on any Exception. The hook's descriptor is fixed
 * at construction from the target method name.
 */
package aries.control.bci.async;

import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;
import java.util.List;

public class AsmSocketStream {
    private final String descriptor;
    private final String owner;
    private final String name;

    public AsmSocketStream(String fastInterfaceName, String owner, String name) {
        // fastInterfaceName is pasted in unchanged, so it must already be a field descriptor. For
        // close the hook is (Socket)V; otherwise it takes that type plus a Socket and returns that
        // type, letting it consume the value being returned and supply a replacement.
        this.descriptor = name.equals("close")? "(Ljava/net/Socket;)V":
            "(" + fastInterfaceName+ "Ljava/net/Socket;)" + fastInterfaceName;
        this.owner = owner;
        this.name = name;
    }

    public void patch(MethodNode m) {
        if(!ASMUtil.checkTargetWithInner(m)) return;

        InsnList list = m.instructions;

        AbstractInsnNode current = null;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            current = (AbstractInsnNode) iter.next();

            if(!ASMUtil.isReturnNode(current)){
                continue;
            }

            list.insertBefore(current, createEndCall());
        }
    }

    private InsnList createEndCall() {
        InsnList list = new InsnList();
        // Before an areturn the returned reference is already on the stack, so after this load the
        // stack holds value then this, matching the two-argument descriptor, and the hook's result
        // becomes the returned value; for a void close only this is on the stack.
        list.add(ASMUtil.createALOAD(0));
        list.add(ASMUtil.createINVOKESTATIC(owner, name, descriptor));

        return list;
    }



    private ClassWrapper patchMethodsNamed(ClassWrapper cw, String name) {
        // A null wrapper is passed back as null without any patching.
        if(cw == null) return null;

        for(MethodWrapper mw: (List<MethodWrapper>) cw.methodWrappers){
            if(!HookingUtil.isOverMethodBytes(owner, mw)){
                if(mw.method.name.equals(name)) {
                    patch(mw.method);
                }
            }
        }

        return cw;
    }
    /**
     * Unlike patchForLwst, exceptions from parsing, patching or serializing propagate to the
     * caller here.
     */
    public byte[] patch(byte[] classBufferOfCallee, String name) {
        return ASMUtil.toBytes(patchMethodsNamed(ASMUtil.parse(classBufferOfCallee), name));
    }

    public byte[] patchForLwst(byte[] classBufferOfCallee, String name) {
        try{
            // Any Exception is logged and the unmodified input is returned, so the class is used
            // as it was.
            return ASMUtil.toBytes(patchMethodsNamed(ASMUtil.parse(classBufferOfCallee), name), false, true);
        }catch(Exception e){
            Logger.info("I001", e);
            return classBufferOfCallee;
        }
    }
}
