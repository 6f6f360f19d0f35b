/*
 * Manages files produced by the mustget background job under the configured work path. It lists
 * them, deletes them, starts a new run for the session user, and downloads one result directory as
 * an archive that is removed afterwards. getRootPath gives the reset and compress endpoints the
 * same root directory.
 */
package com.aries.view.web;

import com.aries.view.config.ConfigValue;
import com.aries.view.domain.LoginUser;
import com.aries.view.mybackgroundjob.MustgetParameter;
import com.aries.view.mybackgroundjob.MyBackgroundJobManager;
import com.aries.view.mybackgroundjob.MyBackgroundJobType;
import com.aries.view.util.FileUtil;
import com.aries.view.util.RequestUtils;
import com.aries.view.util.ServerPathUtil;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/mustget")
public class MustgetController extends BaseController {

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    private List<Map<String, Object>> getMustgetFiles() {
        return FileUtil.getWorkFiles("mustget", -1L, -1L, true);
    }

    @RequestMapping(value = "/reset", method = RequestMethod.GET)
    @ResponseBody
    private boolean resetMusgetFiles() {
        File dir = new File(getRootPath());
        // 디렉토리가 존재하는 경우에만 내부 파일을 삭제
        if (dir.exists() && dir.isDirectory() ) {
            File[] files = dir.listFiles();
            // Only plain files directly in the root are removed; subdirectories and their contents
            // stay. Delete results are ignored, so true is returned even when nothing was deleted.
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        return true;
    }

    @RequestMapping(value = "/run", method = RequestMethod.GET)
    @ResponseBody
    public void runMustget(WebRequest request) {
        LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
        // The start time in milliseconds and the session user id form the job parameter, and the
        // processor is invoked with the current local time.
        long batchTime = System.currentTimeMillis();
        MustgetParameter param = new MustgetParameter(batchTime, loginUser.getId());
        MyBackgroundJobManager.getProcessor(MyBackgroundJobType.MUST_GET).process(LocalDateTime.now(), param);
    }

    /**
     * name 에 해당하는 디렉토리를 압축해서 다운로드 한다.
     * name 이 blank 혹은 존재하지 않는 디렉토리의 경우 @false 를 반환한다.
     * 다운로드가 완료되면 디렉토리를 삭제한다.
     *
     * @param name
     *            디렉토리 명
     */
    @RequestMapping(value = "/compress", method = RequestMethod.GET)
    @ResponseBody
    public boolean compressMusgetDirectory(@RequestParam String name) throws IOException {
        File file = new File(getRootPath() + File.separator + name);
        // mustget 디렉토리 바로 아래의 하위 디렉토리만 허용
        if (name.trim().isEmpty()
                || !new File(getRootPath()).getCanonicalPath().equals(file.getCanonicalFile().getParent())) {
            return false;
        }
        // 디렉토리가 존재하고 디렉토리인 경우
        if (file.exists() && file.isDirectory()) {
            // The directory is deleted only after downloadLocalDirectory returns, and an
            // IOException from either step propagates to the caller.
            FileUtil.downloadLocalDirectory(file.getAbsolutePath());
            FileUtils.deleteDirectory(file);
            return true;
        }
        return false;
    }

    private String getRootPath() {
        // The root is the mustget folder inside the absolute form of the configured work path.
        return ServerPathUtil.getRootAbsPath(ConfigValue.work_path) + File.separator + "mustget";
    }
}
