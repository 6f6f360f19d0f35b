/*
 * Maps /delta/pointList by GET or POST, where a format=json parameter selects the variant with a
 * JSON body and otherwise the variant returning a view name. Both variants throw a
 * RuntimeException as soon as they are called.
 */
package com.aries.view.web;

import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/delta")
public class DeltaViewController extends BaseController {

	@RequestMapping(value = "/pointList", method = {RequestMethod.GET, RequestMethod.POST})
    public String pointList(@RequestParam short sid, @RequestParam long[] txids,
			@RequestParam long stime, @RequestParam long etime, ModelMap model) {
		// As this class extends BaseController, its exception handler turns this into a 500
		// response with a JSON map.
		throw new RuntimeException("Not implemented");
	}

	@RequestMapping(value = "/pointList", method = {RequestMethod.GET, RequestMethod.POST}, params = "format=json")
	@ResponseBody
	public Map<String, Object> pointList(@RequestParam short sid, @RequestParam long[] txids,
			@RequestParam long stime, @RequestParam long etime) {
		throw new RuntimeException("Not implemented");
	}
}
