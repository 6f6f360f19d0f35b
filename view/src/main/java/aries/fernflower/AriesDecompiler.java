package aries.fernflower;

import aries.org.objectweb.asm.ClassReader;
import org.jetbrains.java.decompiler.main.decompiler.BaseDecompiler;
import org.jetbrains.java.decompiler.main.decompiler.ConsoleFileSaver;
import org.jetbrains.java.decompiler.main.extern.IContextSource;
import org.jetbrains.java.decompiler.main.extern.IFernflowerLogger;
import org.jetbrains.java.decompiler.main.extern.IResultSaver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;

/**
 * Decompiles one class file to Java source text with Vineflower.
 */
public class AriesDecompiler {

	public static String decompile(byte[] classBytes) {
		if (classBytes == null) {
			return "";
		}
		final String name = new ClassReader(classBytes).getClassName();
		final StringBuilder source = new StringBuilder();
		BaseDecompiler decompiler = new BaseDecompiler(new ConsoleFileSaver(null), Collections.<String, Object>emptyMap(),
				IFernflowerLogger.NO_OP);
		decompiler.addSource(new IContextSource() {
			public String getName() {
				return name;
			}

			public Entries getEntries() {
				return new Entries(Collections.singletonList(Entry.atBase(name)), Collections.<String>emptyList(),
						Collections.<Entry>emptyList());
			}

			public InputStream getInputStream(String resource) {
				return resource.equals(name + CLASS_SUFFIX) ? new ByteArrayInputStream(classBytes) : null;
			}

			public IOutputSink createOutputSink(IResultSaver saver) {
				return new IOutputSink() {
					public void begin() {
					}

					public void acceptClass(String qualifiedName, String fileName, String content, int[] mapping) {
						source.append(content);
					}

					public void acceptDirectory(String directory) {
					}

					public void acceptOther(String path) {
					}

					public void close() {
					}
				};
			}
		});
		decompiler.decompileContext();
		return source.toString();
	}
}
