package aries.control.util;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.control.ProcessorExecutors;
import aries.util.FileUtil;

import java.io.File;
import java.security.AccessControlException;

public class ClassDumpUtil
{
	private ClassDumpUtil()
	{
	}

	public static void dump(final String className, byte[] original, byte[] transformed)
	{
		final byte[] originalBytecode = original;
		final byte[] newBytecode = transformed;

		if(!ConfigCache.getBoolean("dump_mode"))return;

		ProcessorExecutors.heavyProcessExecutor.execute(new Runnable(){
			public void run()
			{
				if(ConfigCache.getBoolean("dump_class_all")){
					ClassDumpUtil.writeDump(className, newBytecode, originalBytecode);
				} else {
					String cfgValue = ConfigCache.getValue("dump_class");

					if(ClassDumpUtil.isDumpClassEnabled(cfgValue, className)){				
						ClassDumpUtil.writeDump(className, newBytecode, originalBytecode);
					}
				}
			}
		});
	}

	private static void writeDump(String className, byte[] newBytecode, byte[] originalBytecode){
		try
		{
						
			StringBuilder fullPath = new StringBuilder(ConfigCache.getValue("dump_dir"));
													
			fullPath.append("_").append(ConfigCache.getShort("domain_id")).append("_");
			fullPath.append("".equals(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT) ? ConfigCache.getShort("inst_id") : AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT);
			fullPath.append(File.separator);
													
			int lastDotIndex =className.lastIndexOf('.');
			StringBuilder classDir = new StringBuilder();
			String fileName           = null;
			String packagePath        = null;
			if(lastDotIndex>-1){
				classDir.append(className.substring(0,lastDotIndex).replace('.', '/'));
				fileName = className.substring(lastDotIndex+1);
				packagePath = classDir.toString();
					
				FileUtil.ensureDirectoryExist(fullPath.toString()+packagePath);
			}else{
				fileName = className;
				packagePath = classDir.toString();
			}
			FileUtil.ensureDirectoryExist(fullPath.toString()+"original"+File.separator+packagePath);
			FileUtil.save(fullPath.toString()+"original"+File.separator+packagePath+File.separator+fileName+".class", originalBytecode);
			if (newBytecode != null)
			{
				FileUtil.save(fullPath.toString()+packagePath+File.separator+fileName+".class", newBytecode);
			}
		} catch(AccessControlException e){
			Logger.trace("D013", e.getMessage());
		} catch (Exception e) {
			Logger.info("I001",  "ClassDumpUtil.dump = "+e.getMessage());
			Logger.debug("I001", e);
		}		
	}

	private static boolean isDumpClassEnabled(String dumpClass, String className){
		if (dumpClass == null || dumpClass.length() == 0 || className == null || className.length() == 0) {
			return false;
		} else {
			dumpClass = dumpClass.trim();
			className = className.trim();
			return className.equals(dumpClass);
		}
	}
}
