/*
 * Manages user groups under /group: listing, checking for an id, saving and deleting. Save loads
 * the group by id or starts a new one, copies the menu access arrays and flags onto it, and turns
 * the comma-separated target string into a JSON object mapping keys to agent lists. It then stores
 * the group, and when it is the logged-in user's own group, puts the new object into the session
 * user. Remove refuses any group that is still assigned to a user.
 */
package com.aries.view.web;

import com.aries.data.util.Assertion;
import com.aries.view.dao.file.InitialData;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.domain.User;
import com.aries.view.service.GroupService;
import com.aries.view.service.UserService;
import com.aries.view.util.RequestUtils;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping(value = "/group")
public class GroupController extends BaseController
{
    private final GroupService groupService;
    private final UserService userService;

    @Autowired
    public GroupController(GroupService groupService, UserService userService)
    {
        this.groupService = groupService;
        this.userService = userService;
    }

    @RequestMapping(value = "/list")
    @ResponseBody
    public List<Group> list()
    {
        return this.groupService.list();
    }

    /**
     * 그룹 정보를 저장 한다.
     *
     * @param id 그룹 아이디
     * @param name 그룹 이름
     * @param target 그룹 대상, 쉼표로 구분
     * @param dashboard 대시보드 접근 권한
     * @param realtime 실시간 접근 권한
     * @param analysis 분석 접근 권한
     * @param statistics 통계 접근 권한
     * @param management 관리 접근 권한
     * @param permission 패키지 접근 권한
     * @param request WebRequest param
     * @throws JSONException Error
     */
    @RequestMapping(value = "/save")
    @ResponseBody
    public void save(String id, String name, String target, @RequestParam(required = false) String[] dashboard,
                     @RequestParam(required = false) String[] realtime, @RequestParam(required = false) String[] analysis,
                     @RequestParam(required = false) String[] statistics, @RequestParam(required = false) String[] management,
                     @RequestParam(required = false) String[] report, @RequestParam(required = false) String userdefine,
                     @RequestParam(required = false) short[] permission, WebRequest request) throws JSONException
    {
        boolean isNew = false;
        Group group = this.groupService.find(id);

        if (group == null) {
            isNew = true;
            group = new Group();
        }

        group.setId(id);
        group.setName(name);

        group.setDashboard(dashboard);
        group.setRealtime(realtime);
        group.setAnalysis(analysis);
        group.setStatistics(statistics);
        // Management access of a group that AdminGroupJudge treats as admin is never overwritten
        // here, so an existing admin group keeps its stored value.
        if (!AdminGroupJudge.isAdmin(id)) {
            group.setManagement(management);
        }
        group.setReport(report);

        // Without a permission parameter, a new group gets the default functional authorities from
        // InitialData and keeps whatever permission Group starts with, while an existing group has
        // its permissions cleared to an empty array.
        if (permission == null) {
            if (isNew) {
                for (InitialData.DefaultFunctionalAuthority authority : InitialData.DefaultFunctionalAuthority.values()) {
                    group.getFunctionalAuthority().put(authority.getKey(), authority.isAuthority());
                }
            }
            else {
                group.setPermission(new short[]{});
            }
        }
        else {
            group.setPermission(permission);
        }

        // Only the presence of userdefine matters; any value, even an empty one, sets the flag to
        // true.
        if(userdefine == null){
            group.setUserDefine(false);
        }else{
            group.setUserDefine(true);
        }

        if (target != null) {
            String[] targetList = target.split(",");
            JSONObject jsonObj = new JSONObject();

            // A dashed item adds its second part to the list under its first part, and a plain
            // item maps to an empty list; for example a-1,a-2,b yields {"a":["1","2"],"b":[]}.
            for (String aTargetList : targetList) {
                if (aTargetList.contains("-")) {
                    String[] authStr = aTargetList.split("-");

                    if (jsonObj.isNull(authStr[0])) {
                        JSONArray agents = new JSONArray();
                        agents.put(authStr[1]);
                        jsonObj.put(authStr[0], agents);
                    }
                    else {
                        JSONArray agents = jsonObj.getJSONArray(authStr[0]);

                        // Once a key holds an empty list from a plain item, later dashed items for
                        // it are dropped, so b,b-1 keeps b as []; a plain item after dashed ones
                        // replaces their list, so a-1,a gives a:[].
                        if (agents.length() > 0) {
                            jsonObj.getJSONArray(authStr[0]).put(authStr[1]);
                        }
                    }
                }
                else {
                    jsonObj.put(aTargetList, new JSONArray());
                }
            }

            group.setTarget(jsonObj.toString());
        }
        else {
            group.setTarget(new JSONObject().toString());
        }

        this.groupService.save(group);
        // Requires a LoginUser in the session under ariesuser; the attribute is set again after
        // the change so the session holds the updated group.
        HttpSession loginSession = RequestUtils.getSession(request);
        LoginUser loginUser = (LoginUser) loginSession.getAttribute("ariesuser");
        Group loginGroup = loginUser.getGroup();

        if (loginGroup != null && id.equals(loginGroup.getId())) {
            loginUser.setGroup(group);
            loginSession.setAttribute("ariesuser", loginUser);
        }
    }

    /**
     * group id 중복 체크
     *
     * @param id group id
     */
    @RequestMapping(value = "/exist")
    @ResponseBody
    public boolean exist(String id)
    {
        return this.groupService.find(id) != null;
    }

    /**
     * group 삭제 처리
     *
     * @param key group id
     * @return group 삭제유무
     */
    @RequestMapping(value = "/remove")
    @ResponseBody
    public boolean remove(String key)
    {
        // Every user is checked, and the group is removed only if none has it as its group id;
        // otherwise false is returned and nothing changes.
        List<User> users = this.userService.list();
        boolean isExist = false;

        for (User user : users) {
            if (key.equals(user.getGroupId())) {
                isExist = true;
            }
        }

        if (!isExist) {
            // Admin groups and the guest group are passed to Assertion.check with the message This
            // group can not be deleted before remove is called.
            Assertion.check(!AdminGroupJudge.isAdmin(key) && !key.equals("guest"), "This group can not be deleted");
            this.groupService.remove(key);
            return true;
        }

        return false;
    }
}
