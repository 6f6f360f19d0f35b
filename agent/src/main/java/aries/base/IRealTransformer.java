/*
 * Contract that receives a class's bytes with its loader and returns the bytes to use.
 */
package aries.base;

public interface IRealTransformer {

	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, byte[] classfileBuffer);
}
