/*
 * Redefines a list of ClassDefinitions in batches of ten, pausing 100 ms after each full batch,
 * and reports success as a Boolean.
 */
package aries.control.pointcut;

import aries.base.ErrorRaiser;
import aries.base.JavaAgent;
import aries.base.log.Logger;
import aries.util.RUNCTR;

import java.lang.instrument.ClassDefinition;
import java.util.List;
import java.util.concurrent.Callable;

public class RedefineTask implements Callable {
	private List classes;

	RedefineTask(List saved) {
		this.classes = saved;
	}

	@Override
	public Boolean call() {
		boolean result = true;

		// A null or empty list reports true. Any Throwable is raised through ErrorRaiser, logged
		// and reported as false. Example: 23 definitions give d=2 and m=3, so batches [0,10) and
		// [10,20) each run with a pause after them, then [20,23) runs.
		if (classes != null && !classes.isEmpty()) {
			try {
				int gap = 10;
				int size = classes.size();
				int d = size / gap;
				int m = size % gap;

				for (int i = 0; i < d; i++) {
					int from = i * gap;
					int to = (i + 1) * gap;
					to = to > size ? size : to;

					redefineBatch(classes.subList(from, to));

					RUNCTR.sleep(100);
				}

				if (m > 0) {
					int div = (d * gap);
					redefineBatch(classes.subList(div, size));
				}

				result = true;
			} catch (Throwable t) {
				ErrorRaiser.raise(Thread.currentThread(), t);

				Logger.info("D006", "redefine(Map<Class<?>, byte[]> classes)");
				Logger.info("D006", t);

				result = false;
			}
		}

		return result;
	}

	/**
	 * A batch with a single definition skips the group attempt and goes straight to individual
	 * redefinition.
	 */
	private void redefineBatch(List clist) {
		boolean byLists = false;

		// two or more definitions are redefined together first; on failure each one is retried alone
		if (clist != null && clist.size() > 1) {
			ClassDefinition[] cd = (ClassDefinition[]) ((List) clist).toArray(new ClassDefinition[0]);
			byLists = JavaAgent.redefineClasses(cd, false);
		}

		redefineIndividually(byLists, clist);
	}

	/**
	 * Each definition is retried alone, and a failure is logged without stopping the rest.
	 */
	private void redefineIndividually(boolean byLists, List clist) {
		if (byLists || clist == null || clist.isEmpty())
			return;

		for (ClassDefinition cd : (List<ClassDefinition>) clist) {
			if (!JavaAgent.redefineClasses(new ClassDefinition[]{cd}))
				Logger.info("D007", cd.getDefinitionClass());
		}
	}
}
