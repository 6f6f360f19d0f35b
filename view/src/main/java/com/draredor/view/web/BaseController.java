/*
 * Registers the inherited base controller under its own Spring bean name.
 */
package com.draredor.view.web;

import org.springframework.stereotype.Controller;

@Controller("baseControllerLegacy")
public class BaseController extends com.aries.view.web.BaseController {

}
