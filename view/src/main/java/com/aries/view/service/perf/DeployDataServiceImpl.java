/*
 * Implements the deploy-data operations by marshalling a view-data object into a CommandRequest,
 * calling the data server for the given server id, and unmarshalling the reply bytes. Deploy
 * requests use command kind 727 and directory-monitoring settings use kind 732. When results are
 * joined with instance details, only records whose instance appears in the agent map are kept.
 * Some steps run through DeployDataServiceImplHelper and RunBlocking.run, while public static
 * builders do the pure parts.
 */
package com.aries.view.service.perf;

import aries.fernflower.AriesDecompiler;
import aries.net.CommandRequest;

import com.aries.data.viewdata.DeployEventSearchViewData;
import com.aries.data.viewdata.DeployEventViewData;
import com.aries.data.viewdata.DeployResource;
import com.aries.data.viewdata.DeployResourceSearchRequest;
import com.aries.data.viewdata.MonthlyDeployEventSearchViewData;
import com.aries.data.viewdata.ResourceModificationByDirectorySettingItemViewData;
import com.aries.data.viewdata.ResourceModificationByDirectorySettingViewData;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.Agent;
import com.aries.view.service.mng.AgentService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kotlin.coroutines.Continuation;

import lombok.val;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeployDataServiceImpl implements DeployDataService {
    /**
     * Used only by getResourceModifiedDirectories, to fetch the agent rows that the settings are
     * merged into.
     */
    private final AgentService agentService;
    @Autowired
    public DeployDataServiceImpl(AgentService agentService) {
        this.agentService = agentService;
    }

    @Override
    public Map<Date, Integer> searchMonthlyDeployCount(short sid, int year, int month, List<Integer> instanceOids) throws DataServerException {
        // Kind 727 id 4 takes the year, the month and the instance oids, and the reply is
        // unmarshalled straight into a map from date to count. The cast is unchecked, so a reply
        // of another shape fails only where its entries are read.
        val param = new MonthlyDeployEventSearchViewData(year, month, instanceOids);
        val req = new CommandRequest(
                (short) 727,
                (byte) 4,
                ViewDataSerializer.marshall(param)
        );
        val res = DataServerCommandCaller.call(sid, req, 30000);
        //noinspection unchecked
        return (Map<Date, Integer>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    @Override
    @Deprecated
    public List<Map<String, Object>> searchRangeDeployList(short sid, long stime, long etime, List<Long> keys, String filename, List<Integer> instanceOids) throws DataServerException {
        // Runs the helper's Continuation-based searchRangeDeployList through RunBlocking.run with
        // a fixed 30000 timeout and returns its result. The raw Continuation cast lets the
        // lambda's typed parameter pass to the helper. The lambda has the shape of
        // FunctionFromSuspend.invoke.
        return RunBlocking.run(
                (Continuation<? super List<Map<String, Object>>> cont) -> DeployDataServiceImplHelper.INSTANCE.searchRangeDeployList(sid, stime, etime, keys, filename, instanceOids, 30000, (Continuation) cont)
        );
    }

    public static @NotNull CommandRequest searchRangeDeployListRequestOf(
            long stime,
            long etime,
            List<Long> keys,
            String filename,
            List<Integer> instanceOids
    ) {
        // Builds the kind 727 id 1 request without sending it; keys and filename are serialized as
        // given.
        val param = new DeployEventSearchViewData(stime, etime, keys, filename, instanceOids);
        val req = new CommandRequest(
                (short) 727,
                (byte) 1,
                ViewDataSerializer.marshall(param)
        );
        return req;
    }

    @Override
    public List<Map<String, Object>> searchModifiedResource(short sid, long collectTime, long key) throws DataServerException {
        // Reuses the object search and then joins each resource with instance data. The maps
        // therefore carry the same records, minus those whose instance is unknown.
        val list = searchModifiedResourceAsJavaObject(sid, collectTime, key);
        return convertToMapForDeployResource(sid, list);
    }

    @Override
    public List<DeployResource> searchModifiedResourceAsJavaObject(short sid, long collectTime, long key) throws DataServerException {
        // Kind 727 id 3 looks up changed resources by collect time and deploy event key. It uses
        // the same fixed 30000 timeout as every other data-server call in this class.
        val param = new DeployResourceSearchRequest(collectTime, key);
        val req = new CommandRequest(
                (short) 727,
                (byte) 3,
                ViewDataSerializer.marshall(param)
        );
        val res = DataServerCommandCaller.call(sid, req, 30000);
        //noinspection unchecked
        return (List<DeployResource>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    private Map<Short, Agent> getInstanceMap(short sid) throws DataServerException {
        // Obtains the instance map from the helper through RunBlocking.run.
        // convertToMapForDeployResource calls this once per conversion, not once per resource.
        return RunBlocking.run(
                (Continuation<? super Map<Short, Agent>> cont) -> DeployDataServiceImplHelper.INSTANCE.getInstanceMap(sid, (Continuation) cont)
        );
    }

    public static @NotNull Map<Short, Agent> instanceMapFrom(List<Agent> agents) {
        // Keys each agent by getInstId; if two agents share an instance id, the later one in the
        // list replaces the earlier one.
        Map<Short, Agent> instanceMap = new HashMap<>();
        for (Agent agent : agents) {
            instanceMap.put(agent.getInstId(), agent);
        }
        return instanceMap;
    }

    private List<Map<String, Object>> convertToMapForDeployEvent(short sid, List<DeployEventViewData> list) throws DataServerException {
        return RunBlocking.run(
                (Continuation<? super List<Map<String, Object>>> cont) -> DeployDataServiceImplHelper.INSTANCE.convertToMapForDeployEvent(sid, list, (Continuation) cont)
        );
    }
    /**
     * Turns deploy events into response maps and skips any event whose instanceId has no agent in
     * instanceMap, so the output can be shorter than the input. The key is stored as a string
     * built by concatenation, so key 42 becomes "42".
     */
    public static @NotNull List<Map<String, Object>> deployEventResponseFrom(short sid, List<DeployEventViewData> list, Map<Short, Agent> instanceMap) {
        List<Map<String, Object>> temp = new ArrayList<>();
        for (DeployEventViewData data : list) {
            Agent inst = instanceMap.get(data.instanceId);
            if (inst != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("sid", sid);
                map.put("instanceId", data.instanceId);
                map.put("instanceName", inst.getShortName());
                map.put("instanceOid", inst.getOid());
                map.put("collectTime", data.collectTime);
                map.put("key", "" + data.key);
                map.put("startTime", data.startTime);
                map.put("endTime", data.endTime);
                map.put("fileName", data.fileName);
                map.put("fileSize", data.fileSize);
                temp.add(map);
            }
        }
        return temp;
    }
    private List<Map<String, Object>> convertToMapForDeployResource(short sid, List<DeployResource> list) throws DataServerException {
        List<Map<String, Object>> temp = new ArrayList<>();
        // Fetched before the loop so that one agent lookup serves every resource.
        val instanceMap = getInstanceMap(sid);

        for (DeployResource deployResource : list) { // リソースの変更において
            val data = deployResource.partExcludingContentsAndBinaryResource;
            Agent inst = instanceMap.get(data.instanceId); // 本当にインスタンスが存在するか否か
            if (inst != null) { // インスタンスが存在する
                // An empty Optional becomes the fixed text "No source contents", so the contents
                // entry is never null.
                String contents = getDeployResourceContents(deployResource).orElse("No source contents");
                // The regex matches one backslash and the replacement writes two, so every
                // backslash is doubled; for example C:\dir becomes C:\\dir.
                contents = contents.replaceAll("\\\\", "\\\\\\\\");
                Map<String, Object> map = new HashMap<>();
                map.put("sid", sid);
                map.put("instanceId", data.instanceId);
                map.put("instanceOid", inst.getOid());
                map.put("collectTime", data.collectTime);
                map.put("deployEventKey", data.deployEventKey);
                map.put("lastModified", data.lastModified);
                map.put("resourceName", data.resourceName);
                map.put("contents", contents);
                map.put("resourceType", data.resourceType);
                map.put("resourceStatus", data.resourceStatus);
                temp.add(map);
            }
        }
        return temp;
    }

    @Override
    public Optional<String> getDeployResourceContents(DeployResource data) {
        // Resource type 1 takes the binary branch: binary bytes, when present, are converted to
        // text with the imported library call, and otherwise the plain contents field is used.
        // Every other type uses the plain contents. A null from either source becomes an empty
        // Optional.
        if (data.partExcludingContentsAndBinaryResource.resourceType == 1) {
            // Classfileの時はdecompileしつつ、外側のnull許容を分離
            return Optional.ofNullable(
                    data.binaryResourceTypeOfClassOrNull == null ?
                            data.contentsExceptTypeOfClass :
                            AriesDecompiler.decompile(data.binaryResourceTypeOfClassOrNull)
            );
        } else {
            return Optional.ofNullable(data.contentsExceptTypeOfClass);
        }
    }

    @Override
    public List<Map<String, Object>> getResourceModifiedDirectories(short sid) throws DataServerException {
        // Kind 732 id 1 reads all directory-monitoring settings and takes no argument, so null is
        // marshalled as the payload.
        val req = new CommandRequest(
                (short) 732,
                (byte) 1,
                ViewDataSerializer.marshall(null)
        );
        val res = DataServerCommandCaller.call(sid, req, 30000);

        val result = agentService.getOrderedAgentList(sid, (short) 48,
                new CommandCallTimeout());
        // DataServerから取ってくる
        //noinspection unchecked
        val list = (List<ResourceModificationByDirectorySettingViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        // Each row is compared with every setting, so the work grows as rows times settings. A row
        // with no matching instanceOid keeps only its agent fields. If several settings share an
        // oid, the last one in the list wins. The unboxing cast requires each row's oid to be a
        // non-null Integer.
        for (Map<String, Object> row : result) {
            for (ResourceModificationByDirectorySettingViewData data : list) {
                int oid = (int) row.get("oid");
                int targetOid = data.setting.instanceOid;
                if (oid == targetOid) {
                    row.put("configuredDirList", data.setting.configuredDirectories);
                    row.put("configuredDirCount", data.setting.configuredDirectoryCount);
                    row.put("allowedExtList", data.setting.allowedFileExtentions);
                    row.put("excludeDirList", data.setting.excludeDirectories);
                    row.put("checkDepth", data.setting.checkDepth);
                    row.put("checkInterval", data.setting.checkIntervalMillis);
                    row.put("enableHotDeploy", data.setting.enableHotDeployMonitoring);
                    row.put("invalidDirList", data.configuredInvalidDirectories);
                    row.put("appliedDirCount", data.appliedDirectoryCount);
                    row.put("isRunning", data.running);
                }
            }
        }

        return result;
    }

    @Override
    public boolean saveResourceModifiedDirectory(short sid, int oid, int checkDepth, long checkInterval, boolean enableHotDeploy, List<String> configuredDirs, List<String> allowedExts, List<String> excludeDirs) throws DataServerException {
        // The constructor order differs from this method's parameter order: the directory lists
        // come before checkDepth, checkInterval and enableHotDeploy. Reordering the parameters
        // here must keep that mapping.
        val params = new ResourceModificationByDirectorySettingItemViewData(oid, configuredDirs, allowedExts, excludeDirs, checkDepth, checkInterval, enableHotDeploy);
        val req = new CommandRequest(
                (short) 732,
                (byte) 2,
                ViewDataSerializer.marshall(params)
        );
        val res = DataServerCommandCaller.call(sid, req, 30000);
        return (boolean) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    @Override
    public boolean removeResourceModifiedDirectory(short sid, int oid) throws DataServerException {
        // Kind 732 id 3 removes the setting for one instance; the oid is boxed and marshalled
        // alone as the payload.
        val req = new CommandRequest(
                (short) 732,
                (byte) 3,
                ViewDataSerializer.marshall(oid)
        );
        val res = DataServerCommandCaller.call(sid, req, 30000);
        return (boolean) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }
}
