/*
 * Collects new events from every connected domain and pushes them to browser websockets and to
 * external adapter handlers. For each domain, a snapshot id kept in SNAP_SHOT_IDS is sent with the
 * fetch. The reply carries the events and a new snapshot id, which replaces the stored one. The
 * merged list, sorted by time, first goes to the websocket path, filtered by the notify options
 * and each user's group target. It then goes to the adapter path, filtered by the global active
 * rule, the ignore-time windows and the event level. notifyOptions is refreshed at the start of
 * each call and is read only by the websocket path.
 */
package com.aries.view.cache;

import com.aries.view.AdapterLoader;
import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.domain.User;
import com.aries.view.push.PushUser;
import com.aries.view.service.DomainService;
import com.aries.view.service.GroupService;
import com.aries.view.service.UserService;
import com.aries.view.service.mng.EventExternalPushService;
import com.aries.view.service.mng.EventRuleService;
import com.aries.view.util.JSONUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.WebApplicationContext;

public class EventStreamTransfer {
  /**
   * Keyed by domain sid; static, so each domain's last snapshot id carries over from one call to
   * the next.
   */
  public static final Map<Short, String> SNAP_SHOT_IDS = new ConcurrentHashMap<>();
  private static EventStreamTransfer eventStreamTransfer;

  private Map<String, Object> notifyOptions = new HashMap<>();
  private EventExternalPushService eventExternalPushService;
  private EventRuleService eventRuleService;
  private DomainService domainService;
  private UserService userService;
  private GroupService groupService;

  private EventStreamTransfer(WebApplicationContext webApplicationContext) {
    this.eventRuleService = webApplicationContext.getBean(EventRuleService.class);
    this.domainService = webApplicationContext.getBean(DomainService.class);
    this.userService = webApplicationContext.getBean(UserService.class);
    this.groupService = webApplicationContext.getBean(GroupService.class);
    this.eventExternalPushService = webApplicationContext.getBean(EventExternalPushService.class);
  }

  /**
   * A context is required only while no instance exists; later calls accept null and return the
   * existing instance.
   */
  public static EventStreamTransfer getEventStreamTransfer(WebApplicationContext webApplicationContext) {
    if (eventStreamTransfer == null) {
      if (webApplicationContext == null) {
        throw new RuntimeException("EventStreamTransfer.getEventStreamTransfer() is null");
      } else {
        eventStreamTransfer = new EventStreamTransfer(webApplicationContext);
      }
    }
    return eventStreamTransfer;
  }

  public void sendBrowserNAdapterSMTPAfterGetEventData() throws DataServerException, JSONException, IOException, TimeoutException {
    notifyOptions = eventRuleService.getNotifyOptions();

    List<Map<String, Object>> allEventList = new ArrayList<>();
    DataServer[] connectedDomains = domainService.connectedList();
    for (DataServer connectedDomain : connectedDomains) {
      short domainId = connectedDomain.getSid();
      String snapShotId = SNAP_SHOT_IDS.get(domainId);
      // With no stored id for this domain, a snapshot id is requested from the service first.
      if (snapShotId == null) {
        snapShotId = eventRuleService.getEventListSnapshotId(domainId);
      }
      Map<String, Object> eventData = eventRuleService.eventPushNotifyList(domainId, snapShotId);
      List<Map<String, Object>> eventList = (List<Map<String, Object>>) eventData.get("list");
      // The reply's snapshotId replaces the stored one, so the next call starts from it.
      snapShotId = (String) eventData.get("snapshotId");

      allEventList.addAll(eventList);
      SNAP_SHOT_IDS.put(domainId, snapShotId);
    }

    // Sorts ascending by time, which must be a Long in every event; for example, events at 200 and
    // 100 are sent as 100, then 200.
    allEventList.sort((row1, row2) -> {
      long wt1 = (long) row1.get("time");
      long wt2 = (long) row2.get("time");
      return Long.compare(wt1, wt2);
    });

    // Nothing is sent, but the snapshot ids above have already been advanced.
    if (allEventList.isEmpty()) {
      return;
    }

    // The websocket path runs first; an exception thrown there propagates, and the adapters are
    // not called for this batch.
    sendBrowserEventListOnWebsocket(allEventList);
    sendAdapterAndSMTP(allEventList);
  }

  private JSONObject wrapJSONObjectForWebsocket(List<Map<String, Object>> resultFilteredEventList, User user) throws JSONException {
    JSONObject result = new JSONObject();
    result.put("list", resultFilteredEventList);
    result.put("options", notifyOptions);
    if (user == null) {
      return result;
    }
    result.put("browser", user.isBrowserPush());
    result.put("desktop", user.isDesktopPush());
    result.put("sound", user.isSoundPush());
    return result;
  }

  private void sendAdapterAndSMTP(List<Map<String, Object>> allEventList) {
    Map<String, Boolean> globalActiveRule = eventExternalPushService.getGlobalActiveRule();
    boolean allActive = globalActiveRule.get("all");
    boolean normalActive = globalActiveRule.get("normal");
    boolean warningActive = globalActiveRule.get("warning");
    boolean fatalActive = globalActiveRule.get("fatal");

    // "all" acts as a master switch, and with every level switched off there is nothing to send
    // either.
    if (!allActive || (!normalActive && !warningActive && !fatalActive)) {
      return;
    }

    if (isCurrentTimeInIgnoreTimeRange()) {
      return;
    }

    // event levels: 1 = normal, 3 = warning, 5 = fatal
    List<Map<String, Object>> filteredEventList = new ArrayList<>();
    for (Map<String, Object> eventData : allEventList) {
      // Here eventLevel must be a Byte, while the websocket path parses it from its string form.
      // Levels other than 1, 3 and 5 never reach the adapters.
      if ((byte) eventData.get("eventLevel") == 1) {
        if (normalActive) {
          filteredEventList.add(eventData);
        }
      } else if ((byte) eventData.get("eventLevel") == 3) {
        if (warningActive) {
          filteredEventList.add(eventData);
        }
      } else if ((byte) eventData.get("eventLevel") == 5) {
        if (fatalActive) {
          filteredEventList.add(eventData);
        }
      }
    }

    if (filteredEventList.isEmpty()) {
      return;
    }

		// Each non-null handler class must have a static sendEventData(List) method, because it is
		// invoked with a null target. A missing method or a failure inside it is logged, and the
		// next handler still runs.
		Class[] handlers = AdapterLoader.getAdapterHandlers();
		for(Class handler : handlers) {
			if (handler != null) {
				try {
					Method m = handler.getMethod("sendEventData", List.class);
					m.invoke(null, filteredEventList);
				} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
					Logger.error(e);
				}
			}
		}
  }

  private void sendBrowserEventListOnWebsocket(List<Map<String, Object>> allEventList) throws JSONException, IOException, TimeoutException {
    List<Map<String, Object>> filteredEventList = new ArrayList<>();
    // The options must hold all three booleans. A level whose status is false is skipped, and
    // levels other than 1, 3 and 5 always pass this filter.
    boolean normalStatus = (boolean) notifyOptions.get("normalStatus");
    boolean warningStatus = (boolean) notifyOptions.get("warningStatus");
    boolean fatalStatus = (boolean) notifyOptions.get("fatalStatus");

    for (Map<String, Object> eventData : allEventList) {
      short eventLevel = Short.parseShort(eventData.get("eventLevel").toString());
      if ((!normalStatus && eventLevel == 1) ||
              (!warningStatus && eventLevel == 3) ||
              (!fatalStatus && eventLevel == 5)) {
        continue;
      }
      filteredEventList.add(eventData);
    }

    if (filteredEventList.isEmpty()) {
      return;
    }

    // Each registered websocket user gets its own copy, filtered by that user's group.
    for (PushUser pushUser : PushUser.pushWebSocketMap.values()) {
      sendBrowserEventListOnWebsocket(pushUser, filteredEventList);
    }
  }

  /**
   * An event reaches the user only if the user exists, the user's group has a non-empty target,
   * and that target has an entry for the event's sid.
   */
  private void sendBrowserEventListOnWebsocket(PushUser pushUser, List<Map<String, Object>> filteredEventList) throws JSONException, IOException, TimeoutException {
    List<Map<String, Object>> resultFilteredEventList = new ArrayList<>();
    String userId = pushUser.getUser().getId();
    User user = userService.find(userId);
    if (user != null) {
      String groupId = user.getGroupId();
      Group group = groupService.find(groupId);

      if (!group.getTarget().equals("")) {
        // target maps each sid, written as a string, to an array of oids, for example
        // {"3":[10,11]}. An event with sid 3, otype 1 and oid 12 is dropped, while oid 10, or any
        // event with another otype, passes.
        JSONObject target = new JSONObject(group.getTarget());
        for (Map<String, Object> eventData : filteredEventList) {
          short sid = (short) eventData.get("sid");
          byte otype = (byte) eventData.get("otype");
          int oid = (int) eventData.get("oid");
          if (target.has(String.valueOf(sid))) {
            JSONArray targetInDomain = (JSONArray) target.getJSONArray(String.valueOf(sid));
            List<Integer> oidList = JSONUtil.toList(targetInDomain);
            // otype 1: instance events are limited to the group's target oids
            if (otype == 1) {
              // An empty oid array lets every instance event of that domain through.
              if (!oidList.isEmpty()) {
                if (!oidList.contains(oid)) {
                  continue;
                }
              }
            }
            resultFilteredEventList.add(eventData);
          }
        }
      }
    }

    if (resultFilteredEventList.isEmpty()) {
      return;
    }

    JSONObject result = new JSONObject();
    result.put("key", "eventRuleNotifyAll");
    result.put("data", wrapJSONObjectForWebsocket(resultFilteredEventList, user));
    // Users whose socket has closed are skipped without error.
    if (pushUser.getSocket().isOpen()) {
      pushUser.getSocket().sendStringByFuture(result.toString());
    }
  }

  /**
   * Today's timestamp in local time for the given hour and minute, with seconds and milliseconds
   * zeroed.
   */
  private long getTodayTimeStamp(short hour, short minute) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    return calendar.getTimeInMillis();
  }

  private boolean isCurrentTimeInIgnoreTimeRange() {
    long currentTimeStamp = System.currentTimeMillis();

    // The one-off window is checked first, inclusive at both ends; if it does not match, the daily
    // window decides.
    Map<String, Long> ignoreTimeAtOnce = eventExternalPushService.getIgnoreTimeAtOnce();
    if (ignoreTimeAtOnce != null) {
      long startTime = ignoreTimeAtOnce.get("startTime");
      long endTime = ignoreTimeAtOnce.get("endTime");
      if (startTime <= currentTimeStamp && currentTimeStamp <= endTime) {
        return true;
      }
    }

    Map<String, Short> ignoreTimeEveryDay = eventExternalPushService.getIgnoreTimeEveryDay();
    if (ignoreTimeEveryDay != null) {
      short startHour = ignoreTimeEveryDay.get("startHour");
      short startMinute = ignoreTimeEveryDay.get("startMinute");
      short endHour = ignoreTimeEveryDay.get("endHour");
      short endMinute = ignoreTimeEveryDay.get("endMinute");

      long startTimeEveryDay = getTodayTimeStamp(startHour, startMinute);
      long endTimeEveryDay = getTodayTimeStamp(endHour, endMinute);
      // range crosses midnight
      if (startTimeEveryDay > endTimeEveryDay) {
        return currentTimeStamp >= startTimeEveryDay || currentTimeStamp <= endTimeEveryDay;
      }

      // Same-day window, inclusive at both ends; for example, 12:00 to 13:00 includes both 12:00
      // and 13:00.
      return startTimeEveryDay <= currentTimeStamp && currentTimeStamp <= endTimeEveryDay;
    }

    // With neither window configured, sending is never suppressed.
    return false;
  }
}
