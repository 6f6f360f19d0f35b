/*
 * Empty Spring MVC controller mapped under /plugin, with no handler methods.
 */
package com.aries.extension.starter;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/plugin")
public class PluginController {
}
