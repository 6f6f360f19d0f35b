/*
 * Lists the realtime metrics offered for each scope (domain, instance, business) and the platforms
 * each one supports. Each constant's short id is looked up at enum initialization from MxDef.names
 * by the constant's own name, so constant names must match keys there. get filters one scope by
 * Perspective.currentPlatform and returns name/id string pairs. isInclude checks whether an id
 * belongs to a scope regardless of platform.
 */
package com.aries.view.constant;

import aries.def.MxDef;

import com.aries.view.core.Perspective;
import com.aries.view.core.Perspective.Platform;

import static com.aries.view.core.Perspective.Platform.*;

import java.util.ArrayList;
import java.util.List;

public class RealtimeMetrics {
	
	public enum Domain {
		service_rate(java, php, net),
		service_time(java, php, net),
		active_user(java, php, net),
		active_service(java, php, net),		
		bad_response_active_service(java, php, net),
		concurrent_user(java, php, net),
		visit_hour(java, php, net),
		visit_day(java, php, net),		
		max_active_service(java, php, net),
		;				
	
		private short value;
		/**
		 * Platforms given in the constructor; a constant lists only those it supports.
		 */
		private Platform[] platforms;
				
		private Domain(Platform... platforms) {
			// The id depends only on name(), so same-named constants in different enums, such as
			// active_user in all three, get the same id.
			this.value = ((short)MxDef.names.getKey(name()));
			this.platforms = platforms;
		}		
				
		public short getValue() { return this.value; }
		
		/**
		 * Linear scan with ==; returns true only if platform was passed to the constructor.
		 */
		public boolean isInclude(Platform platform) {
			for (Platform support : platforms) {
				if (support == platform)
					return true;						
			}
			return false;
		}
	}

	public enum Instance {
		gc_time(java, net),
		gc_count(java, net),
		gc_time_usage(java, net),
		file_count(java, php, net),
		finalize_pending(java, php, net),
		heap_committed(java, net),
		heap_used(java, net),
		heap_usage(java, net),
		nonheap_used(java, net),
		sys_cpu(java, php, net),
		sys_mem(java, php, net),
		sys_mem_rate(java, php, net),
		proc_cpu(java, php, net),
		proc_mem(java, php, net),
		/**
		 * Supported only on net, so get("instance") leaves it out under java or php.
		 */
		threadpool_used(net),
		
		service_rate(java, php, net),
		service_time(java, php, net),	
		user_req_interval(java, php, net),
		active_user(java, php, net),
		active_service(java, php, net),
		bad_response_active_service(java, php, net),
		concurrent_user(java, php, net),
		average_db_pool_active_count(java, php, net),
		average_db_pool_idle_count(java, net),
		/**
		 * Supported only on java.
		 */
		average_db_pool_configured_count(java),
		
		max_db_pool_active_count(java, php, net),
		max_active_service(java, php, net),
		max_sys_cpu(java, php, net),
		max_proc_cpu(java, php, net),		
		max_sys_mem_rate(java, php, net),
		;		
	
		private short value;
		private Platform[] platforms;
				
		private Instance(Platform... platforms) {
			this.value = ((short)MxDef.names.getKey(name()));
			this.platforms = platforms;
		}		
				
		public short getValue() { return this.value; }
		
		/**
		 * For heap_used(java, net), isInclude(php) returns false and isInclude(java) returns true.
		 */
		public boolean isInclude(Platform platform) {
			for (Platform support : platforms) {
				if (support == platform)
					return true;						
			}
			return false;
		}
	}

	public enum Business {
		biz_service_detail_rate(java, php, net),
		biz_service_detail_time(java, php, net),
		active_service(java, php, net),
		bad_response_active_service(java, php, net),
		active_sql(java, php, net),
		active_externalcall(java, php, net),
		active_user(java, php, net),
		service_rate(java, php, net),	
		max_tps(java, php, net),
		service_time(java, php, net),	
		user_req_rate(java, php, net),
		user_req_interval(java, php, net),
		concurrent_user(java, php, net),
		;
	
		private short value;
		private Platform[] platforms;
				
		private Business(Platform... platforms) {
			this.value = ((short)MxDef.names.getKey(name()));
			this.platforms = platforms;
		}		
				
		public short getValue() { return this.value; }
		
		public boolean isInclude(Platform platform){
			for (Platform support : platforms) {
				if (support == platform)
					return true;						
			}
			return false;
		}
	}
	
	/**
	 * Builds {name, id as a decimal string} pairs in declaration order, keeping only constants
	 * that support Perspective.currentPlatform; for example, with php current, "instance" skips
	 * heap_used but keeps sys_cpu. type must be non-null because equals is called on it, and any
	 * string other than the three scope names returns an empty list.
	 */
	public static List<String[]> get(String type) {
		List<String[]> list = new ArrayList<String[]>();
		
		if (type.equals("domain")) {
			for(Domain domain : Domain.values()) {
				if (domain.isInclude(Perspective.currentPlatform))
					list.add(new String[] {domain.name(), String.valueOf(domain.getValue())});
			}		
		} else if (type.equals("instance")) {
			for(Instance instance : Instance.values()) {
				if (instance.isInclude(Perspective.currentPlatform)) {
					list.add(new String[] {instance.name(), String.valueOf(instance.getValue())});
				}
			}
		} else if (type.equals("business")) {
			for(Business business : Business.values()) {
				if (business.isInclude(Perspective.currentPlatform))
					list.add(new String[] {business.name(), String.valueOf(business.getValue())});
			}
		}
		
		return list;
	}
	
	/**
	 * Compares mxid with every constant of the chosen scope, ignores platform support and stops at
	 * the first hit; an unrecognised type, or an id not in the scope, leaves the result false.
	 */
	public static boolean isInclude(String type, short mxid) {
		boolean isInclude = false;
		
		if (type.equals("domain")) {		
			for (RealtimeMetrics.Domain domain : RealtimeMetrics.Domain.values()) {
				if (domain.getValue() == mxid) {
					isInclude = true;
					break;
				}
			}
		} else if (type.equals("instance")) {		
			for (RealtimeMetrics.Instance instance : RealtimeMetrics.Instance.values()) {
				if (instance.getValue() == mxid) {
					isInclude = true;
					break;
				}
			}
		} else if (type.equals("business")) {		
			for (RealtimeMetrics.Business business : RealtimeMetrics.Business.values()) {
				if (business.getValue() == mxid) {
					isInclude = true;
					break;
				}
			}
		}
		
		return isInclude;		
	}
}
