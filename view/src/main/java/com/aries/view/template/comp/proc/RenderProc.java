/*
 * Common contract for template components: each implementation turns a Model and its Component
 * parameters into a JSON render result.
 */
package com.aries.view.template.comp.proc;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.json.Model;
import com.aries.view.template.param.Component;

import org.json.JSONException;
import org.json.JSONObject;

public interface RenderProc {
    JSONObject render(Model m, Component c) throws JSONException, DataServerException;
}
