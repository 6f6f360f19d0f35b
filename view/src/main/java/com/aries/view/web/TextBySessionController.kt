/*
 * Exposes a two-step text search over HTTP. A client first calls create with domain ids, a text
 * type and a time range to get a session key. It then polls read with that key and receives
 * batches of hash-and-text pairs until the response reports completion. The search service keeps
 * the session between calls, while this controller only maps request parameters and reshapes each
 * partial result.
 */
package com.aries.view.web

import com.aries.data.command.textdb.TextSearchRequest
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.view.service.JenniferTextSearchService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam

@Controller
@RequestMapping("/textBySession")
class TextBySessionController @Autowired constructor(private val jenniferTextSearchService: JenniferTextSearchService) : BaseController() {
    @GetMapping("/create")
    fun createSearchSession(@RequestParam("domainIds[]") domainIds: Array<Short>, @RequestParam textType: Byte,
                            @RequestParam startTime: Long, @RequestParam endTime: Long): ResponseEntity<String> {
        // The request passes an empty list as its third argument, and the session key is returned
        // to the client as a plain string body.
        val sessionKey = jenniferTextSearchService.createSession(domainIds.toList(),
                TextSearchRequest(startTime, endTime, emptyList(), textType))
        return ResponseEntity(sessionKey.toString(), HttpStatus.OK)
    }

    data class TextData(val hash: Int, val text: String)
    data class TextResult(val completed: Boolean, val texts: MutableList<TextData> = ArrayList())
    @GetMapping("/read")
    fun searchBySession(@RequestParam sessionKey: String): ResponseEntity<TextResult> {
        val result: PartialResponseBySession<Map<Int, String>> = jenniferTextSearchService.get(sessionKey)
        val texts : MutableList<TextData> = ArrayList()
        result.partialData.forEach { (t, u) -> texts.add(TextData(t.toInt(), u)) }
        /**
         * completed is the inverse of hasNext, so a client keeps calling read while it is false.
         */
        return ResponseEntity(TextResult(!result.hasNext, texts), HttpStatus.OK)
    }
}
