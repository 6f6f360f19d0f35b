/*
 * Traces threads and tasks started inside a transaction, and prints its tracing steps to standard
 * output. The profile methods add a PiThread entry naming the thread to the current transaction.
 * When an object is built inside a transaction, constructor stores an entry in TransactionMap,
 * keyed by the object's identity hash code, holding the guid, the transaction's txid and a newly
 * generated id. invokeStart later removes that entry. Only when the running thread has no
 * transaction does it start a standalone trace with the stored guid and id, returning an
 * InternalContext that must be passed to invokeEnd, which ends the trace.
 */
package aries.runtime.tracer.impl;

import aries.base.ErrorRaiser;
import aries.base.Parameter;
import aries.base.profile.IProfileThread;
import aries.lang.profile.PiThread;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ConstraintOptions;
import aries.runtime.tracer.InternalContext;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.ThreadCallStep;
import aries.runtime.tracer.TransactionMap;
import aries.runtime.tracer.service.StandaloneServiceTrace;
import aries.util.IdGen;

public class ProfileThreadImpl implements IProfileThread {

	private ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

	/**
	 * An explicit name wins, then the thread's own name, then an empty string.
	 */
	@Override
	public void profile(Thread master, String threadName) {
		final ActiveObject activeObject = activeObjectMeter.getOrNull();
		if (activeObject == null) {
			return;
		}
		addProfile(activeObject, master, getName(master, threadName));
	}

	/**
	 * The name comes from parentThread when given, otherwise from master.
	 */
	@Override
	public void profile(Thread master, Thread parentThread) {
		final ActiveObject activeObject = activeObjectMeter.getOrNull();
		if (activeObject == null) {
			return;
		}
		addProfile(activeObject, master, getName(parentThread, master));
	}

	private void addProfile(ActiveObject activeObject, Thread master, String name) {
		PiThread profileThread = new PiThread();
		// A missing thread is recorded with tid -1 and a null message.
		profileThread.tid = master != null ? master.getId() : -1L;
		profileThread.name = name;
		profileThread.message = master != null ? master.toString() : null;
		// Start offset in milliseconds from the transaction start, narrowed to int; CPU start is
		// always 0.
		profileThread.stime = (int) (System.currentTimeMillis() - activeObject.startTime);
		profileThread.scpu = 0;
		ProfileUtil.addProfile(activeObject, profileThread);
	}

	private String getName(Thread thread, Thread parentThread) {
		if (parentThread != null) return parentThread.getName();
		return thread != null ? thread.getName() : "";
	}

	private String getName(Thread thread, String name) {
		if (name != null) return name;
		return thread != null ? thread.getName() : "";
	}

	@Override
	public void end(Thread thread, Throwable throwable) {
		// Any throwable ending the thread is handed to ErrorRaiser.
		ErrorRaiser.raise(thread, throwable);
	}

	public ProfileThreadImpl() {
	}

	@Override
	public void constructor(Object object) {

		// activeObject을 가져와서 runnable에 바인드
		final ActiveObject activeObject = ActiveObjectMeter.getInstance().getOrNull();
		
		// Objects created outside a transaction are not tracked.
		if (activeObject == null) return;
		
		int identityHashCode = System.identityHashCode(object);

		final TransactionMap.ID o = TransactionMap.get(identityHashCode);
		
		// An existing entry for this identity hash code is left as first recorded, including one
		// from a different object with the same code.
		if (o != null) return;

		System.out.println("GUID : " + activeObject.guid);
		System.out.println("TXID : " + activeObject.txid);
		
		// Without a guid, the txid in decimal serves as the guid.
		final String guid = activeObject.guid == null ? activeObject.txid + "" : activeObject.guid;
		
		// The transaction keeps the length-capped guid, and the map entry gets the guid computed
		// above.
		activeObject.guid = ConstraintOptions.guidMaxLength(guid);
        
		// This id becomes the txid of the trace started later by invokeStart.
		long callee = IdGen.nextLong();
        
		System.out.println("====================================================> constructor");
        System.out.println(Thread.currentThread());
        System.out.println("constructor guid " + guid);
		System.out.println("call => constructor "  + callee);
        System.out.println(object);
        System.out.println("identityHashCode constructor =>" + identityHashCode);
        
        TransactionMap.put (
            identityHashCode,
            guid,
            activeObject.txid,
            callee,
            (byte) 0,
            Thread.currentThread().getId(),
            new ThreadCallStep(activeObject.txid, Thread.currentThread().getName())
        );
	}
	
	@Override
	public Object invokeStart(Object object) {
		System.out.println("====================================================> start");
        System.out.println(Thread.currentThread());
        System.out.println("call => invokeStart ");
		System.out.println(object);
		final ActiveObject activeObject = ActiveObjectMeter.getInstance().getOrNull();
        
		int identityHashCode = System.identityHashCode(object);
		final TransactionMap.ID id = TransactionMap.get(identityHashCode);
		// The entry is removed on the first start, so a later start of the same object finds
		// nothing and is not traced.
		TransactionMap.remove(identityHashCode);
        
		System.out.println(ActiveObjectMeter.getInstance());
		
		if ( id == null ) {
			return null;
		}
		System.out.println("id => " + id);
        System.out.println("id => " + id.tcStep);
        System.out.println("id => " + id.tcStep.txid);
		System.out.println("identityHashCode => " + identityHashCode);
		System.out.println("activeObject => " + activeObject);
		// If this thread already runs a transaction, no new trace is started, whether or not its
		// txid matches the entry's caller.
		if ( activeObject != null ) {
			if ( activeObject.txid == id.caller ) {
				System.out.println(" caller txid : "+ id.caller + " callee : " + id.callee + " activeObject.txid : " + activeObject.txid);
				return null;
			} 
			System.out.println(" caller txid : "+ id.caller + " callee : " + id.callee + " activeObject.txid : " + activeObject.txid + " current.thread : " + Thread.currentThread().getName() + "=" + Thread.currentThread().getId());
			return null;
		}
		if ( id.tcStep != null ) {
		}
    	// The standalone trace is named after the current thread, and the stored guid and id
    	// replace its own values below.
    	InternalContext context = new InternalContext(StandaloneServiceTrace.getInstance().startTrace(0, Thread.currentThread().getName(), 0, Thread.currentThread().getName(), new Parameter(0)), null);
		if ( id.guid != null ) context.activeObject.guid = ConstraintOptions.guidMaxLength(id.guid);
		// A callee of 0 leaves the trace's own generated txid in place.
		if ( id.callee != 0 ) context.activeObject.txid = id.callee;
		System.out.println("ID -> guid " + id.guid);
		System.out.println(context);
		System.out.println(context.activeObject);
		System.out.println(context.step);
		System.out.println("start txid => " + context.activeObject.txid);
        System.out.println("start guid => " + context.activeObject.guid);
		return (Object)context;
    }

    public void invokeEnd(Object object, Throwable throwable) {
		// A null token means invokeStart traced nothing. Otherwise the context is only printed,
		// and the trace is ended through the standalone service with null arguments.
		if (object == null) return;
		System.out.println("====================================================> end");
        System.out.println("call => invokeEnd ");
		System.out.println(object);
		System.out.println(((InternalContext)object).step);
		System.out.println(((InternalContext)object).activeObject);
		System.out.println("end txid => " + ((InternalContext)object).activeObject.txid);
        System.out.println("end guid => " + ((InternalContext)object).activeObject.guid);
		StandaloneServiceTrace.getInstance().endTrace(null, null);
    }
}
