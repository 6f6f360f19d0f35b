/*
 * Reads and writes the front-end monitoring settings of one domain, with the domain id taken from
 * the path. Both handlers pass straight through to the service and answer 200 whenever the service
 * call returns. The POST body binds to the same type the GET returns, so a client can read, edit
 * and post the object back.
 */
package com.aries.view.web.mng

import com.aries.view.service.mng.FrontMonitorService
import com.aries.view.service.mng.FrontMonitorService.JenniferFrontConfigParam
import com.aries.view.web.BaseController
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping

@Controller
@RequestMapping("/mng/frontMonitor")
class FrontMonitorController @Autowired constructor(private var frontMonitorService: FrontMonitorService) : BaseController() {

    @GetMapping("/{domainId}")
    fun getFrontMonitorSettings(@PathVariable domainId: Short): ResponseEntity<JenniferFrontConfigParam> {
        return ResponseEntity(frontMonitorService.get(domainId), HttpStatus.OK)
    }

    @PostMapping("/{domainId}")
    fun setFrontMonitorSettings(@PathVariable domainId: Short, @RequestBody param: JenniferFrontConfigParam): ResponseEntity<Unit> {
        // set yields Unit here, so the response carries no data, only the status.
        return ResponseEntity(frontMonitorService.set(domainId, param), HttpStatus.OK)
    }

}
