/*
 * Catalogues the standard metrics shown for domains, instances and businesses, tagging each metric
 * with the platforms that report it and the numeric id that MxDef.names holds for its name. Each
 * enum constant looks up its id once, when its enum class is initialised, and checks platform
 * membership by scanning its own list. The static methods pick the Domain, Instance or Business
 * table from a type string, then filter it against the shared Perspective.currentPlatform, so
 * their results change whenever that field does. get also narrows by metric mergers and returns
 * name and id pairs in declaration order, while isInclude and isDomainInclude test a single id.
 */
package com.aries.view.constant;

import aries.def.MxDef;

import com.aries.handler.perf.MetricValueMerger;
import com.aries.handler.perf.MetricValueMergerFactory;
import com.aries.view.core.Perspective;
import com.aries.view.core.Perspective.Platform;

import java.util.ArrayList;
import java.util.List;

public class StandardMetrics {
	/**
	 * Common view of the metric enums, so getTargetArray can return any of them as one array type;
	 * name() is supplied by each enum's built-in name method.
	 */
	protected interface Target {
		short getValue();

		boolean isInclude(Platform p);

		String name();
	}

	/**
	 * Metrics for domain groups, all reported on java, net and php; getTargetArray maps no type
	 * string to this enum.
	 */
	public enum DomainGroup implements Target {
		service_count(Platform.java, Platform.net, Platform.php), visit_day(Platform.java, Platform.net, Platform.php), visit_hour(Platform.java,
		        Platform.net, Platform.php), concurrent_user(Platform.java, Platform.net, Platform.php), service_rate(Platform.java, Platform.net,
		        Platform.php), active_service(Platform.java, Platform.net, Platform.php), bad_response_active_service(Platform.java, Platform.php,
		        Platform.net);

		/**
		 * Platforms given to the constructor; membership in this array is what isInclude tests.
		 */
		private Platform[] platforms;
		/**
		 * Metric id looked up in MxDef.names, narrowed to short.
		 */
		private short value;

		/**
		 * Runs once per constant during enum initialisation, using the constant's own name as the
		 * lookup key, so renaming a constant changes which id it gets. The int result is cast to
		 * short, which keeps only its low 16 bits.
		 */
		private DomainGroup(Platform... platforms) {
			this.value = (short) MxDef.names.getKey(name());
			this.platforms = platforms;
		}

		public short getValue() {
			return value;
		}

		/**
		 * Linear scan by identity, which is enough for enum values; returns false when p is null
		 * or not in the list.
		 */
		public boolean isInclude(Platform p) {
			for (Platform support : this.platforms) {
				if (support == p) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Metrics offered for a domain view, selected by the type string "domain". Most constants
	 * cover java, php and net, but average_db_pool_idle_count covers java and net only and
	 * average_db_pool_configured_count java only, so other perspectives never list them.
	 */
	public enum Domain implements Target {
		alive_inst_count(Platform.java, Platform.php, Platform.net), service_count(Platform.java, Platform.php, Platform.net), service_err_count(
		        Platform.java, Platform.php, Platform.net), service_rate(Platform.java, Platform.php, Platform.net), service_slow_count(Platform.java,
		        Platform.php, Platform.net), service_time(Platform.java, Platform.php, Platform.net), service_method_time(Platform.java, Platform.php,
		        Platform.net), service_sql_time(Platform.java, Platform.php, Platform.net), service_externalcall_time(Platform.java, Platform.php,
		        Platform.net), service_fetch_time(Platform.java, Platform.php, Platform.net), event_normal_count(Platform.java, Platform.php,
		        Platform.net), event_warning_count(Platform.java, Platform.php, Platform.net), event_fatal_count(Platform.java, Platform.php,
		        Platform.net), event_count(Platform.java, Platform.php, Platform.net), sum_instance_event_normal_count(Perspective.ALL),
		/**
		 * The sum_instance_ constants take Perspective.ALL as their whole platform list rather
		 * than naming platforms one by one.
		 */
		sum_instance_event_warning_count(Perspective.ALL), sum_instance_event_fatal_count(Perspective.ALL), sum_instance_event_count(Perspective.ALL),

		error_count(Platform.java, Platform.php, Platform.net), active_service(Platform.java, Platform.php, Platform.net), bad_response_active_service(
		        Platform.java, Platform.php, Platform.net), user_req_interval(Platform.java, Platform.php, Platform.net), concurrent_user(
		        Platform.java, Platform.php, Platform.net), visit_hour(Platform.java, Platform.php, Platform.net), visit_day(Platform.java,
		        Platform.php, Platform.net),

		sql_count(Platform.java, Platform.php, Platform.net), sql_time(Platform.java, Platform.php, Platform.net), externalcall_count(Platform.java,
		        Platform.php, Platform.net), externalcall_time(Platform.java, Platform.php, Platform.net),

		fetch_count(Platform.java, Platform.php, Platform.net), fetch_time(Platform.java, Platform.php, Platform.net), frontend_measure_count(
		        Platform.java, Platform.php, Platform.net), average_frontend_time(Platform.java, Platform.php, Platform.net),
		average_frontend_network_time(Platform.java, Platform.php, Platform.net),

		average_db_pool_active_count(Platform.java, Platform.php, Platform.net), average_db_pool_idle_count(Platform.java, Platform.net),

		average_db_pool_configured_count(Platform.java),

		max_db_pool_active_count(Platform.java, Platform.php, Platform.net),

		max_tps(Platform.java, Platform.php, Platform.net), max_active_service(Platform.java, Platform.php, Platform.net);

		private Platform[] platforms;
		private short value;

		private Domain(Platform... platforms) {
			this.value = (short) MxDef.names.getKey(name());
			this.platforms = platforms;
		}

		public short getValue() {
			return value;
		}

		public boolean isInclude(Platform p) {
			for (Platform support : this.platforms) {
				if (support == p) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Metrics for a single instance, selected by "instance". Entries such as the gc_ and heap_
	 * ones cover java and net only, and threadpool_used covers net only, so a php perspective
	 * never lists them.
	 */
	public enum Instance implements Target {
		gc_time(Platform.java, Platform.net), gc_count(Platform.java, Platform.net), gc_time_usage(Platform.java, Platform.net), file_count(
		        Platform.java, Platform.php, Platform.net), finalize_pending(Platform.java, Platform.php, Platform.net),

		heap_committed(Platform.java, Platform.net), heap_used(Platform.java, Platform.net), heap_usage(Platform.java, Platform.net), nonheap_used(
		        Platform.java, Platform.net),

		sys_cpu(Platform.java, Platform.php, Platform.net), sys_mem(Platform.java, Platform.php, Platform.net), sys_mem_rate(Platform.java,
		        Platform.php, Platform.net), proc_cpu(Platform.java, Platform.php, Platform.net), proc_mem(Platform.java, Platform.php, Platform.net),

		thread_daemon(Platform.java, Platform.php, Platform.net), thread_current(Platform.java, Platform.php, Platform.net), thread_started(
		        Platform.java, Platform.php, Platform.net), threadpool_used(Platform.net),

		collection_count(Platform.java, Platform.net), socket_count(Platform.java, Platform.php, Platform.net),

		service_count(Platform.java, Platform.php, Platform.net), service_time(Platform.java, Platform.php, Platform.net), service_err_count(
		        Platform.java, Platform.php, Platform.net), service_slow_count(Platform.java, Platform.php, Platform.net), service_method_time(
		        Platform.java, Platform.php, Platform.net), service_sql_time(Platform.java, Platform.php, Platform.net), service_externalcall_time(
		        Platform.java, Platform.php, Platform.net), service_fetch_time(Platform.java, Platform.php, Platform.net), service_rate(Platform.java,
		        Platform.php, Platform.net), service_cpu(Platform.java, Platform.php, Platform.net),

		active_service(Platform.java, Platform.php, Platform.net), bad_response_active_service(Platform.java, Platform.php, Platform.net),

		active_user(Platform.java, Platform.php, Platform.net), user_req_interval(Platform.java, Platform.php, Platform.net),

		concurrent_user(Platform.java, Platform.php, Platform.net), visit_hour(Platform.java, Platform.php, Platform.net), visit_day(Platform.java,
		        Platform.php, Platform.net),

		event_normal_count(Platform.java, Platform.php, Platform.net), event_warning_count(Platform.java, Platform.php, Platform.net), event_fatal_count(
		        Platform.java, Platform.php, Platform.net), event_count(Platform.java, Platform.php, Platform.net),

		error_count(Platform.java, Platform.php, Platform.net),

		sql_count(Platform.java, Platform.php, Platform.net), sql_time(Platform.java, Platform.php, Platform.net), externalcall_count(
		        Platform.java, Platform.php, Platform.net), externalcall_time(Platform.java, Platform.php, Platform.net),

		fetch_count(Platform.java, Platform.php, Platform.net), fetch_time(Platform.java, Platform.php, Platform.net),
		frontend_measure_count(Platform.java, Platform.php, Platform.net),

		average_frontend_time(Platform.java, Platform.php, Platform.net),
		average_frontend_network_time(Platform.java, Platform.php, Platform.net),

		alive_agent(Platform.java, Platform.php, Platform.net),

		average_db_pool_active_count(Platform.java, Platform.php, Platform.net), average_db_pool_idle_count(Platform.java, Platform.net),

		average_db_pool_configured_count(Platform.java),

		max_db_pool_active_count(Platform.java, Platform.php, Platform.net),

		max_tps(Platform.java, Platform.php, Platform.net), max_active_service(Platform.java, Platform.php, Platform.net),

		max_sys_cpu(Platform.java, Platform.php, Platform.net), max_proc_cpu(Platform.java, Platform.php, Platform.net), max_sys_mem_rate(
		        Platform.java, Platform.php, Platform.net),

		/**
		 * The lone semicolon closes the list after the trailing comma above, so new constants can
		 * be added before it without changing punctuation.
		 */
		;

		private Platform[] platforms;
		private short value;

		private Instance(Platform... platforms) {
			this.value = (short) MxDef.names.getKey(name());
			this.platforms = platforms;
		}

		public short getValue() {
			return value;
		}

		public boolean isInclude(Platform p) {
			for (Platform support : this.platforms) {
				if (support == p) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Metrics for a business view, selected by "business"; every constant here covers all three
	 * platforms, so only the merger filter in get can drop one.
	 */
	public enum Business implements Target {
		user_req_interval(Platform.java, Platform.php, Platform.net), concurrent_user(Platform.java, Platform.php, Platform.net),

		sql_count(Platform.java, Platform.php, Platform.net), sql_time(Platform.java, Platform.php, Platform.net), externalcall_count(Platform.java,
		        Platform.php, Platform.net), externalcall_time(Platform.java, Platform.php, Platform.net),

		fetch_count(Platform.java, Platform.php, Platform.net), fetch_time(Platform.java, Platform.php, Platform.net),

		service_count(Platform.java, Platform.php, Platform.net), service_time(Platform.java, Platform.php, Platform.net), service_err_count(
		        Platform.java, Platform.php, Platform.net), service_slow_count(Platform.java, Platform.php, Platform.net), service_method_time(
		        Platform.java, Platform.php, Platform.net), service_sql_time(Platform.java, Platform.php, Platform.net), service_externalcall_time(
		        Platform.java, Platform.php, Platform.net), service_fetch_time(Platform.java, Platform.php, Platform.net), service_rate(Platform.java,
		        Platform.php, Platform.net), service_cpu(Platform.java, Platform.php, Platform.net),

		active_service(Platform.java, Platform.php, Platform.net), bad_response_active_service(Platform.java, Platform.php, Platform.net),

		event_normal_count(Platform.java, Platform.php, Platform.net), event_warning_count(Platform.java, Platform.php, Platform.net), event_fatal_count(
		        Platform.java, Platform.php, Platform.net), event_count(Platform.java, Platform.php, Platform.net),

		error_count(Platform.java, Platform.php, Platform.net),

		frontend_measure_count(Platform.java, Platform.php, Platform.net),

		average_frontend_time(Platform.java, Platform.php, Platform.net), average_frontend_network_time(Platform.java, Platform.php, Platform.net),

		max_tps(Platform.java, Platform.php, Platform.net);

		private Platform[] platforms;
		private short value;

		private Business(Platform... platforms) {
			this.value = (short) MxDef.names.getKey(name());
			this.platforms = platforms;
		}

		public short getValue() {
			return value;
		}

		public boolean isInclude(Platform p) {
			for (Platform support : this.platforms) {
				if (support == p) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns the chosen enum's values() array, a fresh copy on each call. Only the exact
	 * lowercase strings "domain", "instance" and "business" match, so callers must pass one of
	 * them: any other string returns null and the loops below then throw NullPointerException, and
	 * a null type throws at equals.
	 */
	private static Target[] getTargetArray(String type) {
		if (type.equals("domain")) {
			return Domain.values();
		} else if (type.equals("instance")) {
			return Instance.values();
		} else if (type.equals("business")) {
			return Business.values();
		}
		return null;
	}

	/**
	 * Returns {name, id} pairs for the chosen table's metrics that the current platform reports.
	 * With no mergers every such metric is kept; with mergers a metric is kept when at least one
	 * merger can merge its id. For example, on a php perspective
	 * Domain.average_db_pool_configured_count (java only) is skipped before any merger is asked.
	 */
	public static List<String[]> get(String type, MetricValueMerger... metricValueMergers) {
		Target[] targets = getTargetArray(type);

		List<String[]> list = new ArrayList<String[]>();

		for (Target target : targets) {
			if (target.isInclude(Perspective.currentPlatform) == true) {

				// Reset for each target; records whether the merger filter accepts this metric.
				boolean isIncludeMetricMerger = false;

				// An empty varargs array means no merger filtering at all, not that no merger
				// accepts, so every platform-matched metric passes.
				if (metricValueMergers.length > 0) {
					for (MetricValueMerger merger : metricValueMergers) {
						// Stops at the first merger that accepts the id, since later mergers
						// cannot change the outcome.
						if (MetricValueMergerFactory.isMergeableMetric(merger, target.getValue())) {
							isIncludeMetricMerger = true;
							break;
						}
					}
				} else {
					isIncludeMetricMerger = true;
				}

				if (isIncludeMetricMerger) {
					// The id is stored as decimal text from String.valueOf beside the constant
					// name, and the list keeps enum declaration order.
					list.add(new String[] { target.name(), String.valueOf(target.getValue()) });
				}
			}
		}

		return list;
	}

	/**
	 * True when the chosen table has a metric with this id that the current platform reports; an
	 * id listed only for other platforms yields false. The same type-string rules as
	 * getTargetArray apply.
	 */
	public static boolean isInclude(String type, short mxid) {
		boolean isInclude = false;

		Target[] targets = getTargetArray(type);
		for (Target target : targets) {
			if (target.isInclude(Perspective.currentPlatform) == true && target.getValue() == mxid) {
				isInclude = true;
				break;
			}
		}

		return isInclude;
	}

	/**
	 * Same test as isInclude("domain", mxid), but it reads Domain.values() directly, so it needs
	 * no type string and cannot meet a null table.
	 */
	public static boolean isDomainInclude(short mxid) {
		boolean isInclude = false;

		for (Domain domain : Domain.values()) {
			if (domain.isInclude(Perspective.currentPlatform) == true && domain.getValue() == mxid) {
				isInclude = true;
				break;
			}
		}

		return isInclude;
	}

}
