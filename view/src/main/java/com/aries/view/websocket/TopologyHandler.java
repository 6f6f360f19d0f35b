/*
 * Answers topology requests over a websocket. Each JSON message either stores the user's map time
 * window, or, for each requested sid, builds a list of instance nodes: names, status, license
 * status, event level and an optional saved screen location. Each node also carries its outgoing
 * edges to non-instance targets and to other instances. Every edge gets four counts of matching
 * active services, bucketed by time against the active service range. Active service arrays are
 * cached per sid in a map that lives for one message, so each sid is fetched at most once per
 * message. The result is sent only when the callback's real flag is true.
 */
package com.aries.view.websocket;

import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TableHelper;
import aries.lang.profile.IpPort;
import aries.util.Cast;
import aries.util.FullMethodDescriptionParser;
import aries.util.FullMethodDescriptionParserFactory;

import com.aries.data.core.RemoteCallTypeProperty;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.aries.data.viewdata.ActiveServiceViewData;
import com.aries.view.Logger;
import com.aries.view.cache.target.InstanceCacheManager;
import com.aries.view.cache.target.InstanceInfo;
import com.aries.view.constant.TopologyRemoteCallType;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.DomainService;
import com.aries.view.service.perf.ActiveServiceService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.EventService;
import com.aries.view.service.perf.TopologyService;
import com.aries.view.util.MetricsDataConvertor;
import com.aries.view.util.StringUtils;
import com.aries.view.websocket.command.Ryan;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopologyHandler extends AbstractWebsocketHandler
{
	/**
	 * Field initializers run after the superclass constructor returns, so these lookups see
	 * webApplicationContext as that constructor left it.
	 */
	private TopologyService topologyService = (TopologyService) webApplicationContext.getBean(TopologyService.class);
	private ActiveServiceService activeService = (ActiveServiceService) webApplicationContext.getBean(ActiveServiceService.class);
	private EventService eventService = (EventService) webApplicationContext.getBean(EventService.class);
	private DomainService domainService = (DomainService) webApplicationContext.getBean(DomainService.class);
	
	/**
	 * Package-private; WebSocketDispatcher creates this handler when the request path ends in
	 * topology.
	 */
	TopologyHandler(ServletContext context, LoginUser user)
	{
		super(context, user, WebsocketType.TOPOLOGY);
	}
	
	@Override
	protected void onOpenProcess()
	{
	}
	
	@Override
	protected void onCloseProcess(String message)
	{
	}
	
	@Override
	public void onMessageProcess(String message)
	{
		// The work runs inside Ryan.repeat with a boolean flag; onMessageProcessV2 builds the full
		// result every time but sends it only when that flag is true.
		Ryan.repeat('X', (real) -> onMessageProcessV2(real, message));
	}
	
	/**
	 * Any exception that reaches the outer catch is logged and nothing is sent for that message.
	 */
	private void onMessageProcessV2(boolean real, String message)
	{
		// Empty messages and the literal text undefined are dropped without a reply.
		if (StringUtils.isEmpty(message) || "undefined".equals(message))
			return;
		
		try
		{
			JSONObject result = new JSONObject();
			JSONArray topologyDataArray = new JSONArray();
			
			JSONObject msg = new JSONObject(message);
			// Keyed by both the requested sids and the target sids of instance-to-instance edges,
			// so a target that is also a requested sid reuses the same array.
			Map<Short, ActiveServiceViewData[]> activeServiceArrayBySid = new HashMap<Short, ActiveServiceViewData[]>();
			
			// A message carrying saveMapConfigTimeMin only stores that value and sends nothing;
			// any other keys in it are ignored.
			if (msg.has("saveMapConfigTimeMin"))
			{
				int saveMapConfigTimeMin = msg.getInt("saveMapConfigTimeMin");
				
				topologyService.saveMapConfigTimeMin(user.getId(), saveMapConfigTimeMin);
			}
			else
			{
				JSONObject locationInfo = null;
				
				if (msg.has("readLocationInfo"))
				{
					// locationInfo stays null unless this flag converts to true, and then no node
					// or edge gets a location field.
					if (new Cast(msg.get("readLocationInfo")).cboolean())
					{
						locationInfo = topologyService.readLocation(user.getId());
					}
				}
					
				// Read once per message and shared by every sid in the loop below.
				int mapConfigTimeMin = topologyService.readMapConfigTimeMin(user.getId());
				
				// The sid key must hold a JSONArray; if it is missing or of another type, the
				// exception aborts the whole message.
				JSONArray sids = (JSONArray)msg.get("sid");
			
				for (int s = 0; s < sids.length(); ++s)
				{
					JSONObject resultObj = new JSONObject();
					
					short sid = new Cast(sids.get(s)).cshort();
					
					// Maps instance oid to event level; if the table holds several rows for one
					// oid, the last row wins, and oids with no row yield null at the lookup below.
					Map<Integer, Byte> eventLevelMap = new HashMap<Integer, Byte>();
					TABLE table = eventService.getAliveIconizeEvents(sid);
					
					TableHelper helper = new TableHelper(table);
					for(int i = 0; i < helper.size(); ++i)
					{
						eventLevelMap.put( helper.intValue( i, "oid"), helper.byteValue( i, "eventLevel"));
					}
					
					// Fetched again for each sid and passed to both counting methods to choose a
					// bucket.
					Map<String, Integer> range = activeService.getRange(); 
				
					Map<Integer, InstanceInfo> instanceInfoMap = InstanceCacheManager.instanceInfoMap.get(sid);
					// The window in minutes is turned into milliseconds in long arithmetic, since
					// the 60L factor promotes the product, e.g. 5 minutes gives 5*60*1000 =
					// 300000.
					TLIST instanceList = topologyService.search(sid, (mapConfigTimeMin*60L*1000L));
			        JSONArray json = new JSONArray();

					for (int i = 0; i < instanceList.size(); ++i)
			    	{
						// Each instanceOid returned by the search is looked up in the cached
						// instance map for the same sid.
						TMAP instanceData = (TMAP)instanceList.get(i);
						JSONObject unit = new JSONObject();
						
						int instanceOid = instanceData.intValue("instanceOid");
						unit.put("instanceOid", instanceOid);
				        unit.put("shortName", instanceInfoMap.get(instanceOid).getShortName());
				        unit.put("longName", instanceInfoMap.get(instanceOid).getLongName());
				        unit.put("status", instanceInfoMap.get(instanceOid).getStatus());
				        unit.put("licenseStatus", instanceInfoMap.get(instanceOid).getLicenseStatus());
				        unit.put("eventLevel", eventLevelMap.get(instanceOid));
				        
						if (locationInfo != null)
						{
							setLocationInfo(locationInfo, sid, instanceOid, unit);
						}
				        
				        // When the entry has no nonInstanceOutgoings, the unit gets no such key at
				        // all.
				        if (instanceData.get("nonInstanceOutgoings") != null)
				        {
							TLIST nonInstanceOutgoings = (TLIST)instanceData.get("nonInstanceOutgoings");
							
				        	JSONArray nonInstanceList = new JSONArray();
				        	
				        	for (int j = 0 ; j < nonInstanceOutgoings.size() ; ++j)
				        	{
								JSONObject nonInstanceOutgoingsJson = null;
				        		String jsonString = ((TMAP)nonInstanceOutgoings.get(j)).toJSONString();
				        		
								try
								{
									// Each backslash is doubled before parsing, so backslashes in
									// the TMAP text reach the JSONObject as literal characters
									// rather than starting escape sequences.
									jsonString = jsonString.replace("\\", "\\\\");
									nonInstanceOutgoingsJson = new JSONObject(jsonString);
								}
								catch (JSONException e)
								{
									Logger.error("can not parse message => " + jsonString);
									Logger.error(e);
								}
				        		
								// Narrowed from int to byte; this value drives the location
								// lookup, the two type flags and the method-name branch below.
								byte remoteCallType = (byte)nonInstanceOutgoingsJson.getInt("remoteCallType");
								
								if (locationInfo != null)
								{
									setLocationInfo(locationInfo, 
											        remoteCallType, 
											        nonInstanceOutgoingsJson.getString("ipAddressOrEmpty"), 
											        nonInstanceOutgoingsJson.getInt("portOrZero"), 
											        nonInstanceOutgoingsJson);
								}
								
				        		boolean isDB = TopologyRemoteCallType.isDBType(remoteCallType);
								boolean isRemoteCallKeyConnectible = RemoteCallTypeProperty.isRemoteCallKeyConnectible(remoteCallType);
								
								ActiveServiceViewData[] activeServiceArray;
								
								// Fetch active services for this sid on first use in this message,
								// then reuse the cached array.
								if (activeServiceArrayBySid.containsKey(sid))
								{
									activeServiceArray = activeServiceArrayBySid.get(sid);
								}
								else
								{
									activeServiceArray = activeService.getActiveService(sid, false, false, new CommandCallTimeout());
									activeServiceArrayBySid.put(sid, activeServiceArray);
								}

				        		// Counts active services on this source instance whose outgoing
				        		// call matches this edge's type and target, in four time buckets.
				        		int[] activeServiceInfo = resultActiveServiceForNonInstance(activeServiceArray,
								        															range,
								        															instanceOid,
								        															(byte)nonInstanceOutgoingsJson.getInt("remoteCallType"),
								        															nonInstanceOutgoingsJson.getInt("customMethodDescHashOrZero"),
								        															nonInstanceOutgoingsJson.getString("ipAddressOrEmpty"),
								        															nonInstanceOutgoingsJson.getInt("portOrZero"));
				        		
								// Parsed from a string field; a value that is not a byte-sized
								// number throws and aborts the message through the outer catch.
								byte languageType = Byte.valueOf(nonInstanceOutgoingsJson.getString("customMethodLanguageTypeOrZero"));
								
				        		// custom method call
				        		if (remoteCallType == 11)
								{
									// The parser is chosen by language type and splits the full
									// method description into a simple class name and a method
									// name for display.
									FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
									String className = parser.getSimpleClassName(nonInstanceOutgoingsJson.getString("customMethodDescOrEmpty"), "");
									String methodName = parser.getMethodName(nonInstanceOutgoingsJson.getString("customMethodDescOrEmpty"));
									nonInstanceOutgoingsJson.put("simpleClassName", className);
									nonInstanceOutgoingsJson.put("methodName", methodName);
								}
				        		
				        		nonInstanceOutgoingsJson.put("isDB", isDB);
				        		nonInstanceOutgoingsJson.put("isRemoteCallKeyConnectible", isRemoteCallKeyConnectible);
				        		// Four counts, one per time bucket, as returned by
				        		// calculateActiveServiceIndex.
				        		nonInstanceOutgoingsJson.put("activeService", activeServiceInfo);
				        		
				        		nonInstanceList.put(nonInstanceOutgoingsJson);
				        	}
				        	
				        	unit.put("nonInstanceOutgoings", nonInstanceList);
				        }
				        
				        if (instanceData.get("instanceOutgoings") != null)
				        {
							TLIST instanceOutgoings = (TLIST)instanceData.get("instanceOutgoings");
				        	
				        	JSONArray instanceOutgoingJSONList = new JSONArray();
				        	
				        	for (int j = 0 ; j < instanceOutgoings.size() ; ++j)
				        	{
				        		JSONObject instanceOutgoingJson = new JSONObject(((TMAP)instanceOutgoings.get(j)).toJSONString());
				        		
				        		short targetSid = (short)instanceOutgoingJson.getInt("sid");
				        		int targetOid = instanceOutgoingJson.getInt("oid");
				        		
								// Stays all zeros when domainService has no entry for the target
								// sid, so no active service query is made for an unknown domain.
								int[] activeServiceInfo = {0, 0, 0, 0};
								
								if ( domainService.get(targetSid) != null )
								{
									ActiveServiceViewData[] activeServiceArray;
									
									if (activeServiceArrayBySid.containsKey(targetSid))
									{
										activeServiceArray = activeServiceArrayBySid.get(targetSid);
									}
									else
									{
										activeServiceArray = activeService.getActiveService(targetSid, false, false, new CommandCallTimeout());
										activeServiceArrayBySid.put(targetSid, activeServiceArray);
									}

				        			// The array belongs to the target sid, so matches are services
				        			// on the target instance whose incoming call came from this
				        			// source sid and oid.
				        			activeServiceInfo = resultActiveServiceForInstance(activeServiceArray,
																					range,
																					sid,
																					instanceOid,
																					targetSid,
																					targetOid);
								}
				        		
				        		instanceOutgoingJson.put("activeService", activeServiceInfo);
				        		
				        		instanceOutgoingJSONList.put(instanceOutgoingJson);
				        	}
				        	
				        	unit.put("instanceOutgoings", instanceOutgoingJSONList);
				        }
						
						json.put(unit);
			    	}
					
					resultObj.put("list", json);
					resultObj.put("sid", sid);
		        	
					topologyDataArray.put(resultObj);
				}
				
				result.put("topology", topologyDataArray);
				// The legend is built from a fresh getRange call, not from the per-sid range used
				// for counting.
				result.put("range", MetricsDataConvertor.getLegendForActiveServiceRange(activeService.getRange()));

				// Only the real pass sends; a pass with real false still builds the result and may
				// populate caches through the service calls.
				if (real)
				{
					connectionWithDataCheck.sendStringByFuture(result.toString());
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}
	
	/**
	 * Running mode 0 yields elapsed time; any other mode yields running time; this value is what
	 * gets bucketed.
	 */
	private int ifNotRunningModeGiveElapsedTimeOrRunningTime(ActiveServiceViewData activeService)
	{
		return activeService.getRunningMode() == 0 ?
			   					 activeService.getElapsedTime() :
			   					 activeService.getRunningTime();
	}
	
	/**
	 * Scans the target sid's services and counts each one whose incoming caller domain and oid
	 * equal the source and whose own oid is targetOid; services with no incoming call info are
	 * skipped.
	 */
	private int[] resultActiveServiceForInstance(ActiveServiceViewData[] activeServiceArray,
											     Map<String, Integer> range,
											     int sourceSid,
											     int sourceOid,
											     int targetSid,
											     int targetOid)
	{
		int[] activeServiceInfo = {0, 0, 0, 0};
		
		for ( ActiveServiceViewData activeService : activeServiceArray )
		{
			if (activeService.getIncomingRemoteCallInfo() != null)
			{
				if ( ( activeService.getIncomingRemoteCallInfo().callerDomainId == sourceSid ) &&
					 ( activeService.getIncomingRemoteCallInfo().callerOid == sourceOid ) &&
					 ( activeService.getOid() == targetOid ) )
				{
					int index = calculateActiveServiceIndex(ifNotRunningModeGiveElapsedTimeOrRunningTime(activeService), range);
					activeServiceInfo[index]++;
				}
			}
		}
		
		return activeServiceInfo;
	}
	
	/**
	 * Counts only services running on sourceOid with outgoing call info of the same type. For the
	 * custom method type, the method description hash must match. For any other type, the remote
	 * ip and port must match, and a null ip/port never counts.
	 */
	private int[] resultActiveServiceForNonInstance(ActiveServiceViewData[] activeServiceArray,
													Map<String, Integer> range,
													int sourceOid,
													byte targetRemoteCallType,
													int customMethodDescHashOrZero,
													String targetIpAddress,
													int targetPort)
	{
		int[] activeServiceInfo = {0, 0, 0, 0};
		
		for ( ActiveServiceViewData activeService : activeServiceArray )
		{
			OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo = activeService.getOutgoingRemoteCallInfo();
			
			if ( activeService.getOid() == sourceOid )
			{
				if (outgoingRemoteCallInfo != null)
				{
					if (outgoingRemoteCallInfo.remoteCallType == targetRemoteCallType)
					{
						// custom method call
						if (outgoingRemoteCallInfo.remoteCallType == 11)
						{
							if ( outgoingRemoteCallInfo.fullMethodDescriptionHashKeyOrZero == customMethodDescHashOrZero )
							{
								int index = calculateActiveServiceIndex(ifNotRunningModeGiveElapsedTimeOrRunningTime(activeService), range);
								activeServiceInfo[index]++;
							}
						}
						else
						{
							IpPort ipport = activeService.getOutgoingRemoteCallInfo().remoteIpPortOrNull;
							
							if ( ipport != null )
							{
								if ( ( ipport.ipAddress.equals(targetIpAddress) ) &&
										( ipport.port == targetPort ) )
								{
									int index = calculateActiveServiceIndex(ifNotRunningModeGiveElapsedTimeOrRunningTime(activeService), range);
									activeServiceInfo[index]++;
								}
							}
						}
					}
				}
			}
		}
		
		return activeServiceInfo;
	}
	
	/**
	 * Returns the first bucket whose upper bound exceeds time, comparing against range1, range2
	 * and range3 in order. For example, with bounds 3, 8 and 15, a time of 5 returns 1 and a time
	 * of 15 returns 3, since each bound is exclusive.
	 */
	private int calculateActiveServiceIndex(int time, Map<String, Integer> range)
	{
		if (time < range.get("range1"))
		{	
			return 0;
		}
		else if (time < range.get("range2"))
		{	
			return 1;
		}
		else if (time < range.get("range3"))
		{	
			return 2;
		}
		else
		{	
			return 3;
		}
	}
	
	/**
	 * Walks locationInfo["0"][callType][ip][port]["0"] and copies ratiox and ratioy into unit as
	 * location. It returns quietly at the first missing key; JSON errors, such as a missing ratio,
	 * are logged and leave unit unchanged.
	 */
	private void setLocationInfo(JSONObject locationInfo, byte targetRemoteCallType, String targetIpAddress, int targetPort, JSONObject unit)
	{
		try
		{
			if (locationInfo.has("0") == false)
			{
				return;
			}
			
			JSONObject locationBySid = locationInfo.getJSONObject("0");
			
			if (locationBySid == null)
			{
				return;
			}
			
			if (locationBySid.has( String.valueOf(targetRemoteCallType) ) == false)
			{
				return;
			}
				
			JSONObject locationByRemoteCallTypeInfo = locationBySid.getJSONObject( String.valueOf(targetRemoteCallType) );
			
			if (locationByRemoteCallTypeInfo == null)
			{
				return;
			}
			
			if (locationByRemoteCallTypeInfo.has(targetIpAddress) == false)
			{
				return;
			}
			
			JSONObject ipAddressInfo = locationByRemoteCallTypeInfo.getJSONObject(targetIpAddress);
			
			if (ipAddressInfo == null)
			{
				return;
			}
			
			if (ipAddressInfo.has( String.valueOf(targetPort) ) == false)
			{
				return;
			}
				
			JSONObject targetPortInfo = ipAddressInfo.getJSONObject( String.valueOf(targetPort) );
				
			if (targetPortInfo == null)
			{
				return;
			}
			
			if (targetPortInfo.has("0") == false)
			{
				return;
			}
			
			JSONObject customMethodInfo = targetPortInfo.getJSONObject("0");
			
			if (customMethodInfo != null)
			{
				JSONObject location = new JSONObject();
				location.put("ratiox", customMethodInfo.getDouble("ratiox"));
				location.put("ratioy", customMethodInfo.getDouble("ratioy"));
				unit.put("location", location);
			}
		}
		catch (JSONException e)
		{
			Logger.error(e);
		}
	}

	/**
	 * Looks up locationInfo[sid][oid] and copies ratiox and ratioy into unit as location. A
	 * missing sid or oid key leaves unit unchanged, and JSON errors are only logged.
	 */
	private void setLocationInfo(JSONObject locationInfo, short sid, int oid, JSONObject unit)
	{
		try
		{
			if (locationInfo.has( String.valueOf(sid) ) == false)
			{
				return;
			}
			
			JSONObject locationBySid = locationInfo.getJSONObject( String.valueOf(sid) );
			
			if (locationBySid == null)
			{
				return;
			}
			
			if (locationBySid.has( String.valueOf(oid) ) == false)
			{
				return;
			}
			
			JSONObject locationByOid = locationBySid.getJSONObject( String.valueOf(oid) );
			
			if (locationByOid != null)
			{
				JSONObject location = new JSONObject();
				location.put("ratiox", locationByOid.getDouble("ratiox"));
				location.put("ratioy", locationByOid.getDouble("ratioy"));
				unit.put("location", location);
			}
		}
		catch (JSONException e)
		{
			Logger.error(e);
		}
	}
}
