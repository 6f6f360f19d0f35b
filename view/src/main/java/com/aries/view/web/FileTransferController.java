/*
 * Handles file transfer for the web UI under /file. Two endpoints send chart data back as a CSV
 * download with a dated file name. A third endpoint accepts a bundle zip from the settings page:
 * it checks the declared size, builds the server directory tree, then scans the outer zip for
 * nested .zip entries. A nested archive whose name contains -data-server- is sent as raw bytes to
 * each distinct connected data server. Any other nested archive is extracted into the lib, war and
 * ext folders of the server path. The result maps each data server sid to its returned flag, with
 * key 0 for the local extraction.
 */
package com.aries.view.web;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.DataServerService;
import com.aries.view.util.DownloadUtils;
import com.aries.view.util.FileUtil;
import com.aries.view.util.ServerPathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 파일 upload download 처리를 위해 구현 함
 */

@Controller
@RequestMapping(value = "/file")
public class FileTransferController extends BaseController
{
    /**
     * CSV rows are joined with the host platform's separator, so the downloaded file uses CRLF or
     * LF depending on the server OS.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final int ZIP_BUFFER_SIZE = 1024;

    private final DataServerService dsService;
    private final DomainService domainService;

    @Autowired
    public FileTransferController(DataServerService dsService, DomainService domainService)
    {
        this.dsService = dsService;
        this.domainService = domainService;
    }

    /**
     * scatter, pie, bar, line, boxplot, history, performance, table 차트의 csv 파일을 다운로드한다.
     *
     * @param request HttpServletRequest Object
     * @param response HttpServletResponse Object
     * @throws IOException IOException
     * @deprecated
     */
    @Deprecated
    @RequestMapping(value = "/download/csv", method = RequestMethod.POST)
    public void downloadCsvFile(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // The csv text is passed through unchanged, so any escaping must already be in it; the
        // JSON variant below escapes each cell itself.
        String name = request.getParameter("name");
        String csv = request.getParameter("csv");

        DownloadUtils.downloadCsv(this.createCsvFileName(name), csv, request, response);
    }

    /**
     * scatter, pie, bar, line, boxplot, history, performance, table 차트의 csv 파일을 다운로드한다.
     *
     * @param request HttpServletRequest Object
     * @param response HttpServletResponse Object
     * @throws IOException IOException
     */
    @RequestMapping(value = "/download/json/csv", method = RequestMethod.POST)
    public void downloadCsvFileForJSON(HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException
    {
        String name = request.getParameter("name");
        String json = request.getParameter("json");
        // Expects a body like {"rows":[["a","b"],["1","x,y"]]}; a missing rows array makes
        // getJSONArray throw JSONException, which reaches the caller.
        JSONObject jsonObj = new JSONObject(json);
        JSONArray jsonArr = jsonObj.getJSONArray("rows");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            List<String> values = new ArrayList<>();
            JSONArray row = jsonArr.getJSONArray(i);
            for (int j = 0; j < row.length(); j++) {
                // escapeCsv quotes a value only when it contains a comma, quote or line break,
                // doubling inner quotes, so x,y becomes "x,y" and the column count is kept.
                values.add(StringEscapeUtils.escapeCsv(row.getString(j)));
            }
            rows.add(String.join(",", values));
        }

        DownloadUtils.downloadCsv(this.createCsvFileName(name), String.join(LINE_SEPARATOR, rows), request, response);
    }

    /**
     * 설정 페이지에서 파일을 upload
     *
     * @param file MultipartFile Object
     * @param request HttpServletRequest Object
     * @param response HttpServletResponse Object
     * @throws DataServerException Error
     */
    @RequestMapping(value = "/upload/server", method = RequestMethod.POST)
    @ResponseBody
    public Map<Short, Boolean> uploadServer(@RequestParam("mng_file") MultipartFile file, HttpServletRequest request, HttpServletResponse response)
            throws DataServerException
    {
        Map<Short, Boolean> list = new HashMap<>();
        // A missing or non-numeric mng_file_size makes parseLong throw NumberFormatException; if
        // the declared size differs from the received size, nothing is created and an empty map is
        // returned.
        long fileSize = Long.parseLong(request.getParameter("mng_file_size"));
        if (fileSize == file.getSize()) {
            // The folders are created before extraction so that entries written under lib, war and
            // ext have existing parent directories.
            FileUtil.ensureDirectory(new File(this.getServerPath()));
            FileUtil.ensureDirectory(new File(this.getServerPath() + "/lib"));
            FileUtil.ensureDirectory(new File(this.getServerPath() + "/war"));
            FileUtil.ensureDirectory(new File(this.getServerPath() + "/bin"));
            FileUtil.ensureDirectory(new File(this.getServerPath() + "/ext"));
            FileUtil.ensureDirectory(new File(this.getServerPath() + "/ext/adapter"));
            FileUtil.ensureDirectory(new File(this.getServerPath() + "/ext/plugin"));
            FileUtil.ensureDirectory(new File(this.getServerPath() + "/ext/batch"));

            try {
                // An IOException is only logged, and the assignment never happens, so the caller
                // gets an empty map even if some archives were already applied; a
                // DataServerException is not caught and reaches the caller.
                list = this.unzipCommonFile(file.getInputStream(), this.getServerPath());
            }
            catch (IOException e) {
                Logger.warn(e);
            }
        }

        return list;
    }

    /**
     * In a development environment files go to the absolute upload folder; otherwise lib, war and
     * ext are created directly under the root path.
     */
    private String getServerPath()
    {
        if (ServerPathUtil.checkDevEnv()) {
            return ServerPathUtil.getRootAbsPath("upload");
        }
        else {
            return ServerPathUtil.getRootPath("");
        }
    }

    /**
     * 사용자가 업로드한 zip파일 내의 정상적인 zip파일에 대하여 압축을 해제하여 서버에 적용 한다.
     *
     * @param zipFile upload 한 파일
     * @param serverPath 업로드할 서버 경로
     * @return Data server upload 여부
     * @throws IOException IOException
     * @throws DataServerException Error
     */
    private Map<Short, Boolean> unzipCommonFile(InputStream zipFile, String serverPath) throws IOException, DataServerException
    {
        Map<Short, Boolean> result = new HashMap<>();

        try (ZipInputStream in = new ZipInputStream(zipFile)) {
            ZipEntry entry;

            while ((entry = in.getNextEntry()) != null) {
                String[] tokens = entry.getName().split("/");
                String fileName = tokens[tokens.length - 1];

                // Only the last path segment is tested, as a substring match, so dir/app.zip and
                // any name containing .zip anywhere both qualify.
                if (!fileName.contains(".zip")) {
                    continue;
                }

                // The nested archive is buffered whole in memory because it is either reread by a
                // second ZipInputStream or sent as bytes; in.read returns -1 at the end of the
                // current entry, which ends the copy.
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                byte[] buf = new byte[ZIP_BUFFER_SIZE];
                int len;

                while ((len = in.read(buf)) > 0) {
                    byteArray.write(buf, 0, len);
                }

                // Other archives are extracted into serverPath and their outcome is stored under
                // key 0, so with several such archives only the last outcome remains.
                ByteArrayInputStream bis = new ByteArrayInputStream(byteArray.toByteArray());

                // dataServer pattern
                if (fileName.contains("-data-server-")) {
                    // Data server results are merged by sid; a later archive for the same sid
                    // overwrites the earlier flag.
                    result.putAll(this.uploadDataServer(fileName, byteArray.toByteArray()));
                    continue;
                }

                // server pattern
                result.put((short) 0, this.unzipServerFile(bis, serverPath));
            }
        }

        return result;
    }

    /**
     * Writes only entries under server.view/lib/, war/ or ext/, with the server.view/ prefix
     * removed, so server.view/lib/a.jar lands at serverPath/lib/a.jar; returns true once the
     * stream ends, and read failures throw IOException instead.
     */
    private boolean unzipServerFile(InputStream zipFile, String serverPath) throws IOException
    {
        try (ZipInputStream in = new ZipInputStream(zipFile)) {
            ZipEntry entry;

            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                File file = new File(serverPath + "/" + name.replaceAll("server.view/", ""));

                // isDirectory checks the destination on disk, so an entry whose target is an
                // existing folder is skipped.
                if ((name.contains("server.view/lib/") || name.contains("server.view/war/") || name.contains("server.view/ext/")) && !file.isDirectory()) {
                    // 서버 경로 밖을 가리키는 항목은 건너뜀
                    if (!file.getCanonicalPath().startsWith(new File(serverPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }

                    if (entry.isDirectory()) {
                        FileUtil.ensureDirectory(file);
                        continue;
                    }
                    FileUtil.ensureDirectory(file.getParentFile());

                    // An existing file is rewritten only when its length differs from the entry
                    // size; getSize returns -1 when the header does not record a size, which
                    // forces a rewrite, while a changed file of equal length is left as is.
                    if (!file.exists()) {
                        this.createServerFile(in, file.getAbsolutePath());
                    }
                    else {
                        if (entry.getSize() != file.length()) {
                            this.createServerFile(in, file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Copies only the current entry, since the zip stream reports end of data at each entry
     * boundary, and truncates any existing file at fullPath.
     */
    private void createServerFile(ZipInputStream in, String fullPath) throws IOException
    {
        try (OutputStream out = new FileOutputStream(fullPath)) {
            byte[] buf = new byte[ZIP_BUFFER_SIZE];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Keeps the first sid seen for each ip:port among connected data servers, then sends the same
     * archive to each of those sids and records its flag; a DataServerException stops the loop
     * after earlier servers were already upgraded.
     */
    private Map<Short, Boolean> uploadDataServer(String fileName, byte[] fileData) throws DataServerException
    {
        Map<String, Short> dataServers = new HashMap<>();

        // data server sid 찾기
        for (DataServer dataServer : this.domainService.connectedList()) {
            String key = dataServer.getIp() + ":" + dataServer.getPort();

            if (!dataServers.containsKey(key)) {
                dataServers.put(key, dataServer.getSid());
            }
        }

        // data server upload file
        Map<Short, Boolean> result = new HashMap<>();

        for (String key : dataServers.keySet()) {
            short sid = dataServers.get(key);
            result.put(sid, this.dsService.upgradeServer(sid, fileName, fileData));
        }

        return result;
    }

    /**
     * For example chart.csv becomes chart_, then the current date as yyyyMMdd, then .csv; only the
     * first two dot-separated parts are used, and a name without a dot throws
     * ArrayIndexOutOfBoundsException.
     */
    private String createCsvFileName(String name)
    {
        String[] tokens = name.split("\\.");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return tokens[0] + "_" + sdf.format(new Date()) + "." + tokens[1];
    }
}
