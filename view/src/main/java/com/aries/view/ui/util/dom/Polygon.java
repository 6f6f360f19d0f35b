/*
 * Builds a polygon element: each point call adds one "x,y" pair, and rendering stores all pairs as
 * its "points" value, passed through join with a single-space separator, before Transform renders
 * the rest.
 */
package com.aries.view.ui.util.dom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Polygon extends Transform {

  private JSONArray orders = new JSONArray();
  public Polygon(JSONObject attr) throws JSONException {
    super("polygon", attr);
  }

  public Polygon() throws JSONException {
    super("polygon");
  }

  /**
   * Pairs use Java's double text, so point(1, 2) adds "1.0,2.0"; returns this for chaining.
   */
  public Polygon point(double x, double y) {
    orders.put(x + "," + y);
    return this;
  }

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
