package aries.fernflower;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aries.asm.builder.CodeBuilder;
import com.aries.data.db.StoreKey;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

class AriesDecompilerTest {

    private static byte[] classBytes(Class<?> type) throws Exception {
        try (InputStream in = type.getResourceAsStream(type.getSimpleName() + ".class")) {
            return in.readAllBytes();
        }
    }

    @Test
    void decompilesAndDisassemblesClassBytes() throws Exception {
        byte[] bytes = classBytes(StoreKey.class);
        String source = AriesDecompiler.decompile(bytes);
        assertTrue(source.contains("package com.aries.data.db;"), source);
        assertTrue(source.contains("public class StoreKey implements Serializable"), source);
        assertTrue(source.contains("public long getKey()"), source);
        String code = new CodeBuilder(bytes).build(true);
        assertTrue(code.contains("public long getKey()"), code);
        assertTrue(code.contains("LSHL"), code);
    }
}
