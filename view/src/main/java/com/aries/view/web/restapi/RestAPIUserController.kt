/*
 * Provides REST endpoints to create, modify, delete and read users. Before writing, handlers check
 * that the user exists in the user service and that the group exists in the group service.
 * Handlers copy fields one by one between the API-side User type and the stored domain user.
 * Validation failures return 400 with a message wrapped in Response. Success codes differ by
 * operation: 201 for create, 202 for modify and 200 for delete and reads. Read endpoints blank the
 * password before returning users.
 */
package com.aries.view.web.restapi

import com.aries.view.service.GroupService
import com.aries.view.service.UserService
import com.aries.view.web.restapi.data.Response
import com.aries.view.web.restapi.data.User
import io.swagger.annotations.ApiOperation
import io.swagger.annotations.ApiResponse
import io.swagger.annotations.ApiResponses
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/restapi")
class RestAPIUserController @Autowired constructor(
    private var userService: UserService,
    private var groupService: GroupService
) {

    @ApiOperation(value = "Creating a JENNIFER User")
    @ApiResponses(value = [
        ApiResponse(code = 201, message = "JENNIFER user creation succeeded"),
        ApiResponse(code = 500, response = Response::class, message = "A server error or an unexpected exception has occurred"),
        ApiResponse(code = 400, response = Response::class, message = "Invalid API request parameter value. " +
                "If you already have a JENNIFER user, or you do not have a group, or you have not entered all the required data.")])
    @PostMapping("/user/")
    fun createUser(@RequestBody user: User): ResponseEntity<Any> {
        // The stored user is created up front, but it is filled and saved only after every check
        // passes.
        val dbUser = com.aries.view.domain.User()

        // Duplicate ids are rejected before the group lookup, so a request with an existing id and
        // an unknown group reports only the duplicate.
        if (userService.exist(user.id)) return ResponseEntity(Response(Response.Message("User already exist")), HttpStatus.BAD_REQUEST)
        if (groupService.find(user.group) == null) return ResponseEntity(Response(Response.Message("Group does not exist")), HttpStatus.BAD_REQUEST)

        // Only exact empty strings count as missing, so an id of a single space passes. This check
        // runs after the group lookup, so an empty group has already been passed to
        // groupService.find by this point.
        if (user.id != "" && user.password != "" && user.name != "" && user.group !="") {
            dbUser.id = user.id
            dbUser.password = user.password
            dbUser.name = user.name
            dbUser.groupId= user.group
            userService.save(dbUser)
        } else {
            return ResponseEntity(Response(Response.Message("Not all data is entered")), HttpStatus.BAD_REQUEST)
        }
        return ResponseEntity<Any>(Unit, HttpStatus.CREATED)
    }

    @ApiOperation(value = "Modifying a JENNIFER User")
    @ApiResponses(value = [
        ApiResponse(code = 201, message = "JENNIFER user modification was successful"),
        ApiResponse(code = 500, response = Response::class, message = "A server error or an unexpected exception has occurred"),
        ApiResponse(code = 400, response = Response::class, message = "Invalid API request parameter value. " +
                "You do not have a group, or you have not entered all the required data.")])
    @PutMapping("/user/{id}")
    fun modifyUser(@PathVariable id: String, @RequestBody user: User): ResponseEntity<Any> {
        // Fields sent as empty strings keep their stored values, which gives a partial update. For
        // example, a body with only a name set changes only the name.
        val dbUser = userService.find(id)
        dbUser?.let {
            if (user.password != "") it.password = user.password
            if (user.name != "") it.name = user.name
            if (user.group != "") {
                // This return leaves modifyUser from inside the inline let block, so modify is
                // never called when the group is unknown, even if password or name were already
                // set on the loaded object.
                if (groupService.find(user.group) == null) return ResponseEntity(Response(Response.Message("Group does not exist")), HttpStatus.BAD_REQUEST)
                it.groupId = user.group
            }
            userService.modify(it)
        } ?: return ResponseEntity(Response(Response.Message("User does not exist")), HttpStatus.BAD_REQUEST)
        return ResponseEntity<Any>(Unit, HttpStatus.ACCEPTED)
    }

    @ApiOperation(value = "Deleting a JENNIFER User")
    @ApiResponses(value = [
        ApiResponse(code = 200, message = "JENNIFER user deletion succeeded"),
        ApiResponse(code = 500, response = Response::class, message = "A server error or an unexpected exception has occurred"),
        ApiResponse(code = 400, response = Response::class, message = "Invalid API request parameter value. " +
                "JENNIFER user does not exist.")])
    @DeleteMapping("/user/{id}")
    fun deleteUser(@PathVariable id: String): ResponseEntity<Any> {
        // Existence is checked first, so a missing id gets a 400 message instead of reaching
        // remove.
        if (!userService.exist(id)) return ResponseEntity(Response(Response.Message("User does not exist")), HttpStatus.BAD_REQUEST)
        userService.remove(id)
        return ResponseEntity<Any>(Unit, HttpStatus.OK)
    }

    @ApiOperation(value = "Getting a JENNIFER User")
    @ApiResponses(value = [
        ApiResponse(code = 200, message = "JENNIFER user query succeeded")])
    @GetMapping("/user/{id}")
    fun getUser(@PathVariable id: String): ResponseEntity<User?> {
        val user = userService.find(id)
        // An unknown id yields a null body with status 200. Known users are copied with an empty
        // password.
        val responseUser = user?.let { User(id = it.id, password = "", name = it.name, group = it.groupId) }
        return ResponseEntity(responseUser,HttpStatus.OK)
    }

    @ApiOperation(value = "Getting a JENNIFER Users")
    @ApiResponses(value = [
        ApiResponse(code = 200, message = "JENNIFER users query succeeded")])
    @GetMapping("/users")
    fun getUsers(): ResponseEntity<List<User?>> {
        // Each stored user is copied with an empty password, keeping the order returned by list.
        val userList = userService.list()
        val responseUsers = mutableListOf<User>()
        userList.forEach {
            responseUsers.add(User(id = it.id, password = "", name = it.name, group = it.groupId))
        }
        return ResponseEntity(responseUsers,HttpStatus.OK)
    }
}
