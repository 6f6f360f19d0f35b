/*
 * Lifecycle contract for a loadable module: start, stop, reset, trigger, applying config options,
 * receiving ini file names and redefining classes.
 */
package aries.base;

import java.util.List;

public interface IModuleMain {

	public void start();

	public void stop();

	public void reset(String name);

	public void trigger();

	/**
	 * config option에 따른 적용.
	 */
	public void apply();

	public void setIniFiles(String[] iniFileNames);

	public void redefine(int intent, String className);

	void redefine(List<String> list, int intent);
}
