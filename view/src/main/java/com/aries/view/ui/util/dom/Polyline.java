/*
 * Builds a polyline element: point calls collect "x,y" pairs, and both render methods store them
 * under "points", passed through join with a space separator, before Transform adds its transform
 * value and renders.
 */
package com.aries.view.ui.util.dom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Polyline extends Transform {

  private JSONArray orders = new JSONArray();

  public Polyline(JSONObject attr) throws JSONException {
    super("polyline", attr);
  }

  public Polyline() throws JSONException {
    super("polyline");
  }

  public Polyline point(double x, double y) {
    orders.put(x + "," + y);
    return this;
  }

  /**
   * Transform.render() forwards to render(0, 4), which dispatches to the override below, so
   * "points" is put a second time with the same value.
   */
  @Override
  public String render() throws JSONException {
    put("points", join(orders, " "));
    return super.render();
  }

  @Override
  public String render(int tabIndex, int tabSize) throws JSONException {
    put("points", join(orders, " "));
    return super.render(tabIndex, tabSize);
  }
}
