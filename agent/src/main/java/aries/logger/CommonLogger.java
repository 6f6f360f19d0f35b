/*
 * Static logging front end. Each call looks up the calling class name from the current stack and
 * passes it, with the message, to the Impl stored in the volatile impl field. Assigning a new Impl
 * sends all later logging to it, and volatile lets other threads see the change. The default Impl
 * prints every level to System.out with a level prefix.
 */
package aries.logger;

import aries.util.StringUtils;

public class CommonLogger
{
	public static interface Impl
	{
		public void debug(String classname, String message);
		public void warn(String classname, String message);
		public void error(String classname, String message);
	}
	
	//--------------------------------------------------
	public static volatile Impl impl = new Impl()
	{
		@Override
		public void debug(String caller, String msg)
		{
			// All three levels, including errors, go to System.out and not System.err.
			System.out.println("[NOLOGGER-DEBUG] " + caller + ": " + msg);
		}
		
		@Override
		public void warn(String caller, String msg)
		{
			System.out.println("[NOLOGGER-WARN] " + caller + ": " + msg);
		}

		@Override
		public void error(String caller, String msg)
		{
			System.out.println("[NOLOGGER-ERROR] " + caller + ": " + msg);
		}
	};

	//--------------------------------------------------
	public static void debug(String message)
	{
		impl.debug(getCallersClassName(), message);
	}
	
	public static void warn(String message)
	{
		impl.warn(getCallersClassName(), message);
	}
	
	public static void warn(Throwable t)
	{
		// A Throwable is logged as its full stack trace text.
		String message = StringUtils.getStackTrace(t);
		impl.warn(getCallersClassName(), message);
	}
	
	public static void error(Throwable t)
	{
		String message = StringUtils.getStackTrace(t);
		impl.error(getCallersClassName(), message);
	}
	
	//--------------------------------------------------
	private static String getCallersClassName()
	{
		try
		{
			// Frame 0 is getStackTrace, 1 is this method, 2 is the public debug/warn/error method
			// and 3 is its caller. That holds only when this method is called directly from those
			// public methods. A shorter stack falls into the catch.
			return Thread.currentThread().getStackTrace()[3].getClassName();
		}
		catch (Exception e)
		{
			return "UnknownCaller";
		}
	}
}
