/*
 * Keeps an in-memory remaining count and limit for each auth token key, loaded from
 * AuthTokenService when the singleton is first built. Changed counts are written back on demand.
 * The static methods read and change the counts, and each change sets a dirty flag that
 * updateTokenCount checks before writing. Each map value is a two-element int array: index 0 holds
 * the remaining count and index 1 the limit.
 */
package com.aries.view.cache;

import com.aries.view.service.AuthTokenService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.context.WebApplicationContext;

public class AuthenticationManager {
  private static AuthenticationManager authenticationManager;

  private static Map<String, int[]> tokenCountMap = new ConcurrentHashMap<>();
  /**
   * Volatile so that a change flagged by a request thread is seen by whichever thread calls
   * updateTokenCount.
   */
  private static volatile boolean isChangedTokenCountMap = false;

  private AuthTokenService authTokenService;

  private AuthenticationManager(WebApplicationContext webApplicationContext) {
    authTokenService = webApplicationContext.getBean(AuthTokenService.class);
    initializeTokenCountMap();
  }

  /**
   * Each row needs a String key and Integer remainCount and limitCount; a missing count throws
   * when it is unboxed.
   */
  private void initializeTokenCountMap() {
    List<Map<String, Object>> tokenList = authTokenService.getTokenList();
    for (Map<String, Object> row : tokenList) {
      String key = (String) row.get("key");
      int remainCount = (Integer) row.get("remainCount");
      int limitCount = (Integer) row.get("limitCount");

      int[] countList = {remainCount, limitCount};
      tokenCountMap.put(key, countList);
    }
  }

  /**
   * Writes the remaining count of every current key, not just the changed ones, and then clears
   * the flag.
   */
  public void updateTokenCount() {
    if (isChangedTokenCountMap) {
      Set<String> keySet = tokenCountMap.keySet();
      for (String key : keySet) {
        // Skips keys that were removed after the key set was read.
        if (tokenCountMap.containsKey(key)) {
          authTokenService.updateTokenRemainCount(key, tokenCountMap.get(key)[0]);
        }
      }
      isChangedTokenCountMap = false;
    }
  }

  /**
   * Unknown keys and keys with a remaining count of zero or less are both invalid.
   */
  public static boolean isValidTokenCount(String key) {
    if (tokenCountMap.containsKey(key)) {
      return tokenCountMap.get(key)[0] > 0;
    } else {
      return false;
    }
  }

  /**
   * Decrements in place and returns the new value, so a remaining count of 3 returns 2. The count
   * can go below zero, and an unknown key returns 0 with no change.
   */
  public static int decreaseTokenCount(String key) {
    if (tokenCountMap.containsKey(key)) {
      int[] countList = tokenCountMap.get(key);
      countList[0]--;
      tokenCountMap.put(key, countList);

      isChangedTokenCountMap = true;
      return countList[0];
    } else {
      return 0;
    }
  }

  /**
   * Existing keys are left untouched, so their current counts survive.
   */
  public static void putTokenCountMap(String key, int[] countList) {
    if (!tokenCountMap.containsKey(key)) {
      tokenCountMap.put(key, countList);
      isChangedTokenCountMap = true;
    }
  }

  /**
   * Restores the remaining count to the limit; for example, {0, 10} becomes {10, 10}.
   */
  public static void resetTokenCountMap(String key) {
    if (tokenCountMap.containsKey(key)) {
      int[] countList = tokenCountMap.get(key);
      countList[0] = countList[1];
      tokenCountMap.put(key, countList);

      isChangedTokenCountMap = true;
    }
  }

  public static void removeTokenCountMap(String key) {
    if (tokenCountMap.containsKey(key)) {
      tokenCountMap.remove(key);
      isChangedTokenCountMap = true;
    }
  }

  /**
   * The context is used only on the first call; later calls return the existing instance and
   * ignore the argument.
   */
  public static AuthenticationManager getInstance(WebApplicationContext webApplicationContext) {
    if (authenticationManager == null) {
      authenticationManager = new AuthenticationManager(webApplicationContext);
    }
    return authenticationManager;
  }
}
