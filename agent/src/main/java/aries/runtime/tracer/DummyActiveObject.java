/*
 * Provides one shared placeholder ActiveObject, built with 0, and cannot itself be instantiated.
 */
package aries.runtime.tracer;

public class DummyActiveObject {

	public static final ActiveObject INSTANCE = new ActiveObject(0);

	private DummyActiveObject() {
	}

}
