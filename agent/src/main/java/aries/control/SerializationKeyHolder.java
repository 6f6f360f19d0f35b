/*
 * Caches one AES serialization in a static AtomicReference. refresh replaces it with one made from
 * SecureRandomGenerator.randomUUID(16) when enable_network_encrypt is set, and clears it
 * otherwise.
 */
package aries.control;

import aries.base.config.ConfigCache;
import aries.util.AESBytesSerialization;
import aries.util.AESBytesSerializationFactory;
import aries.util.SecureRandomGenerator;

import java.util.concurrent.atomic.AtomicReference;

/*
 * The class for caching key.
 */
public class SerializationKeyHolder {
	
	private static final AtomicReference keyReference;
	
	static {
		keyReference = new AtomicReference();
	}

	private SerializationKeyHolder() {
		super();
	}
	
	public static void refresh(){
		if (ConfigCache.getBoolean("enable_network_encrypt")) {
			keyReference.set(AESBytesSerializationFactory.create(SecureRandomGenerator
					.randomUUID(16)));
		} else {
			keyReference.set(null);
		}
	}

	/**
	 * Returns null before the first refresh and after any refresh with encryption off.
	 */
	public static AESBytesSerialization getSerialization() {
		return (AESBytesSerialization) keyReference.get();
	}
}
