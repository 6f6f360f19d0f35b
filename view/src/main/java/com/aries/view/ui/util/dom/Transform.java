/*
 * Lets an element carry translate, rotate and scale functions. Each call records one value per
 * function name, and rendering turns the recorded values into a "transform" attribute of
 * "name(args)" terms before the element itself is rendered.
 */
package com.aries.view.ui.util.dom;

import com.aries.view.ui.util.DomUtil;
import com.aries.view.ui.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transform extends DomUtil {

  /**
   * Keyed by function name, so a second translate, rotate or scale call replaces the first rather
   * than adding another term.
   */
  private JSONObject orders = new JSONObject();

  public Transform(String tagName, JSONObject attr) throws JSONException {
    super(tagName, attr);
  }

  public Transform(String tagName) throws JSONException {
    super(tagName);
  }

  public Transform translate(double x) throws JSONException {
    orders.put("translate", x);
    return this;
  }

  public Transform rotate(double angle) throws JSONException {
    orders.put("rotate", angle);
    return this;
  }

  public Transform translate(double x, double y) throws JSONException {
    orders.put("translate", x + " " + y);
    return this;
  }

  /**
   * Widens to doubles, so translate(3, 4) stores "3.0 4.0".
   */
  public Transform translate(int x, int y) throws JSONException {
    return translate((double)x, (double)y);
  }

  public Transform scale(double xScale, double yScale) throws JSONException {
    orders.put("scale", xScale + " " + yScale);
    return this;
  }

  public Transform rotate(double angle, double x, double y) throws JSONException {
    orders.put("rotate", angle + " " + x + " " + y);
    return this;
  }

  @Override
  public String render() throws JSONException {
    return render(0, 4);
  }

  @Override
  public String render(int tabIndex, int tabSize) throws JSONException {
    JSONArray list = new JSONArray();
    // names() is null when nothing was recorded, and then no transform attribute is written;
    // otherwise term order follows the keys JSONObject returns, not call order.
    JSONArray names = orders.names();

    if (names != null) {
      String key;

      for (int i = 0, len = names.length(); i < len; i++)
        if (orders.has(key = names.getString(i)))
          list.put(key + "(" + orders.getString(key) + ")");

      put("transform", JSONUtil.join(list, " "));
    }

    return super.render(tabIndex, tabSize);
  }

}
