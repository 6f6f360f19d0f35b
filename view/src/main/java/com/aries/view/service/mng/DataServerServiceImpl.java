/*
 * Wraps data-server management operations as numbered command requests sent through
 * DataServerCommandCaller to the server picked by the short id, each with a 30000 timeout.
 * Payloads are built with ViewDataSerializer or a TMAP, and replies are unmarshalled and often
 * repacked into maps with fixed string keys for the view layer. Some reads come in pairs: one call
 * returns a String key and a second call takes a key and returns a partial result with hasNext and
 * progress. Backup settings share DataManagingSetting through the two public static helpers.
 */
package com.aries.view.service.mng;

import aries.core.DailyDataProcessingStatusDef;
import aries.lang.LONG_BYTES;
import aries.lang.LONG_STRING;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.util.Assertion;
import aries.util.Function;

import com.aries.data.command.DataManagingSetting;
import com.aries.data.mng.DatabaseJobStatus;
import com.aries.data.viewdata.DailyDataStatusViewData;
import com.aries.data.viewdata.DataServerEnvironmentVariableViewData;
import com.aries.data.viewdata.DataServerLogContentsViewData;
import com.aries.data.viewdata.DataServerLogExcludeContentsViewData;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.TimeRangeViewData;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.data.warning.JenniferWarningStatus;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.util.I18nManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DataServerServiceImpl implements DataServerService {

	@Override
	public Map<String, Object> getTotalSize(short sid, String key) throws DataServerException {
		Map<String, Object> result = new HashMap<>();
		// The reply is one PartialResponseBySession chunk; hasNext and progress are copied
		// unchanged so the caller can tell whether more data is pending for this key.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 124,
				ViewDataSerializer.marshall(key));
		CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
		PartialResponseBySession<Long> data = (PartialResponseBySession<Long>) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("size", data.partialData);
		return result;
	}

	@Override
	public String getKeyForTotalSize(short sid) throws DataServerException {
		// The sid is both the routing target and the marshalled payload; the reply is a plain
		// String key.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 123,
				ViewDataSerializer.marshall(sid));
		CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));
	}

	@Override
	public Map<String, Object> getDataBackupList(short sid, String key) throws DataServerException {
		Map<String, Object> result = new HashMap<>();
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 122,
				ViewDataSerializer.marshall(key));
		CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
		PartialResponseBySession<List<DailyDataStatusViewData>> data = (PartialResponseBySession<List<DailyDataStatusViewData>>) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));

		// Each status object becomes a map whose keys are what callers read; note the key
		// "realtimeDataSizeOrZero" differs in case from the field realTimeDataSizeOrZero, so
		// renaming either side changes what the view sees.
		List<Map<String, Object>> newList = new ArrayList<>();
		for (DailyDataStatusViewData obj : data.partialData) {
			Map<String, Object> row = new HashMap<>();
			row.put("backupSizeOrZero", obj.backupSizeOrZero);
			row.put("status", obj.status);
			row.put("statisticDataSizeOrZero", obj.statisticDataSizeOrZero);
			row.put("date", obj.date);
			row.put("restored", obj.restored);
			row.put("realtimeDataSizeOrZero", obj.realTimeDataSizeOrZero);
			row.put("xviewDataSizeOrZero", obj.xviewDataSizeOrZero);

			newList.add(row);
		}
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("list", newList);
		return result;
	}

	@Override
	public String getKeyForDataBackupList(short sid, long stime, long etime) throws DataServerException {
		// Both bounds travel in one TimeRangeViewData, and the reply is a String key, not the list
		// itself.
		TimeRangeViewData params = new TimeRangeViewData(stime, etime);
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 121,
				ViewDataSerializer.marshall(params));
		CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));

	}

	@Override
	public boolean setDataBackupOptions(short sid, int rDayCount, int sDayCount, int tDayCount, boolean isAutoBackup,
			long afterTime, int backupDayOffset) throws DataServerException {
		// The argument order differs from this method's signature: DataManagingSetting takes
		// sDayCount first and rDayCount second, so swapping them here would store the statistic
		// and realtime retention in the wrong fields.
		callSetDataManagingSetting(sid, new DataManagingSetting(sDayCount, rDayCount, tDayCount, isAutoBackup,
				afterTime, backupDayOffset));

		// The helper discards the reply, so true is returned whenever the call does not throw.
		return true;
	}

	public static void callSetDataManagingSetting(short domainId, DataManagingSetting setting)
			throws DataServerException {
		// Shared by the setter above; it sends the whole setting object and ignores the response
		// body.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 48,
				ViewDataSerializer.marshall(setting));
		DataServerCommandCaller.call(domainId, commandRequest, 30000);
	}

	@Override
	public Map<String, Object> getDataBackupOptions(short sid) throws DataServerException {
		Map<String, Object> result = new HashMap<>();

		// A stored 0 cannot be told apart from an unset value, so the defaults below also replace
		// a deliberate 0; for example sDayCount 0 is shown as 365 while 90 stays 90.
		DataManagingSetting s = callGetDataManagingSetting(sid);
		int tDayCount = s.keepingDayCountForXViewData;
		int rDayCount = s.keepingDayCountForRealtimeData;
		int sDayCount = s.keepingDayCountForStatisticData;
		int backupDayOffset = s.autoBackupTargetDayOffSetFromToday;
		long afterTime = s.autoBackupTimeOffsetFromDayStart;
		// zero means not configured; fall back to defaults
		result.put("tDayCount", tDayCount == 0 ? 30 : tDayCount);
		result.put("rDayCount", rDayCount == 0 ? 30 : rDayCount);
		result.put("sDayCount", sDayCount == 0 ? 365 : sDayCount);
		result.put("isAutoBackup", s.autoBackup);
		// default time = 10 minutes
		result.put("afterTime", (afterTime == 0) ? 10 * 60 * 1000L : afterTime);
		// default day offset = 1
		result.put("backupDayOffset", (backupDayOffset == 0) ? 1 : backupDayOffset);

		return result;
	}

	public static DataManagingSetting callGetDataManagingSetting(short domainId) throws DataServerException {
		// A null payload is marshalled, and the reply body is unmarshalled directly from
		// nullableBody rather than through CommandResponseUtil.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 47,
				ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(domainId, commandRequest, 30000);
		return (DataManagingSetting) ViewDataSerializer.unmarshall(res.nullableBody);
	}

	@Override
	public boolean deleteTransactionData(short sid, String date) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 56,
				ViewDataSerializer.marshall(date));
		CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
		// Success here means only that the reply carried a body, unlike the three delete methods
		// below, which use CommandResponseUtil.ok and send the date inside a TMAP rather than a
		// marshalled String.
		return commandResponse.nullableBody != null;
	}

	@Override
	public boolean deleteRealtimeData(short sid, String date) throws DataServerException {
		TMAP params = new TMAP();
		params.put("date", TypeConverter.toSTRING(date));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 54, params.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	@Override
	public boolean deleteStatisticData(short sid, String date) throws DataServerException {
		TMAP params = new TMAP();
		params.put("date", TypeConverter.toSTRING(date));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 53, params.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	@Override
	public boolean deleteBackupFile(short sid, String date) throws DataServerException {
		TMAP params = new TMAP();
		params.put("date", TypeConverter.toSTRING(date));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 55, params.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	@Override
	public boolean requestBackup(short sid, String date) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) -1,
				ViewDataSerializer.marshall(date));
		// The reply is unmarshalled and cast to Boolean, then unboxed as the result.
		return (Boolean) ViewDataSerializer.unmarshall(DataServerCommandCaller.call(sid, commandRequest, 30000).nullableBody);
	}

	@Override
	public boolean cancelBackup(short sid, String date) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) -3,
				ViewDataSerializer.marshall(date));
		// The unmarshalled reply is discarded; true is returned whenever the call and
		// unmarshalling do not throw.
		ViewDataSerializer.unmarshall(DataServerCommandCaller.call(sid, commandRequest, 30000).nullableBody);
		return true;
	}

	@Override
	public boolean requestRestore(short sid, String date) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) -4,
				ViewDataSerializer.marshall(date));
		return (Boolean) ViewDataSerializer.unmarshall(DataServerCommandCaller.call(sid, commandRequest, 30000).nullableBody);
	}

	@Override
	public boolean cancelRestore(short sid, String date) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) -6,
				ViewDataSerializer.marshall(date));
		// Same pattern as cancelBackup: the reply is read but not inspected, and true is returned.
		ViewDataSerializer.unmarshall(DataServerCommandCaller.call(sid, commandRequest, 30000).nullableBody);
		return true;
	}

	@Override
	public Map<String, Map<String, Object>> getBackupAndRestoreStatus(short sid, String sdate, String edate)
			throws DataServerException, ParseException {
		Map<String, Map<String, Object>> result = new HashMap<>();
		// The full list of day strings is sent, and the reply list is read by the same index, so
		// the server's list must hold at least one entry per date in the same order.
		List<String> dates = getDaysBetweenDates(sdate, edate);
		CommandRequest req = new CommandRequest((short) 630, (byte) -14,
				ViewDataSerializer.marshall(dates));
		List<DatabaseJobStatus> list = (List<DatabaseJobStatus>) ViewDataSerializer
				.unmarshall(DataServerCommandCaller.call(sid, req, 30000).nullableBody);
		for (int i = 0; i < dates.size(); i++) {
			Map<String, Object> row = new HashMap<>();
			DatabaseJobStatus data = list.get(i);
			row.put("type", data.typeOrZero);
			row.put("progress", data.progress);
			// Both the readable name from DailyDataProcessingStatusDef and the raw status value
			// are kept so the view can show and compare them.
			row.put("statusName", DailyDataProcessingStatusDef.names.getName(data.status));
			row.put("statusType", data.status);
			// Rows are keyed by the yyyyMMdd day string, so a repeated day would overwrite the
			// earlier row.
			result.put(dates.get(i), row);
		}
		return result;
	}

	/**
	 * Returns every yyyyMMdd day from sdate up to edate inclusive; for a start D and end D+2 the
	 * loop adds D and D+1, stops when the calendar reaches the end, then edate is appended to give
	 * three entries.
	 */
	private static List<String> getDaysBetweenDates(String sdate, String edate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date startDate = sdf.parse(sdate);
		Date endDate = sdf.parse(edate);

		List<String> result = new ArrayList<>();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(startDate);

		// before() is strict, so the end day itself is never added inside the loop; it is appended
		// once below.
		while (calendar.getTime().before(endDate)) {
			Date r = calendar.getTime();
			result.add(sdf.format(r));
			calendar.add(Calendar.DATE, 1);
		}
		// edate is added as passed in, so when sdate equals or is after edate the result is just
		// the single edate string.
		result.add(edate);

		return result;
	}

	@Override
	public boolean upgradeServer(short sid, String fileName, byte[] fileData) throws DataServerException {
		TMAP tmap = new TMAP();
		tmap.put("fileName", TypeConverter.toSTRING(fileName));
		// The file bytes go in a LONG_BYTES entry next to the name, and the whole TMAP is the
		// payload of command 711.
		tmap.put("data", new LONG_BYTES(fileData));

		CommandRequest commandRequest = new CommandRequest((short) 711, (byte) 10, tmap.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	@Override
	public String getDataServerDump(short sid) throws DataServerException {
		TMAP param = new TMAP();
		// An empty TMAP is the payload; the reply body is decoded as a LONG_STRING and its value
		// returned.
		CommandRequest commandRequest = new CommandRequest((short) 725, (byte) 1,
				param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		LONG_STRING s = (LONG_STRING) CommandResponseUtil.getDataAsTYPE(res.nullableBody);
		return s.value;
	}

	@Override
	public boolean gcDataServer(short sid) throws DataServerException {
		TMAP param = new TMAP();
		CommandRequest commandRequest = new CommandRequest((short) 725, (byte) 2,
				param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		// Only a non-null response is checked; the reply body is not read.
		return res != null;
	}

	@Override
	public List<String> getDataServerStatusMessages(short sid, String language) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 725,
				(byte) 8, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		// Fetches the same warning list as getDataServerStatusI18nKey and turns each entry into
		// text in the requested language via I18nManager.
		return generateDataServerStatusMessage(
				(List<JenniferWarningStatus>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res)),
				(Function<String, String>) i18nKey -> {
					return I18nManager.get(language, (String) i18nKey);
				});

	}

	@Override
	public List<JenniferWarningStatus> getDataServerStatusI18nKey(short sid) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 725,
				(byte) 8, ViewDataSerializer.marshall(null));
		return (List<JenniferWarningStatus>) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, commandRequest, 30000)));
	}

	/**
	 * Each status must have useI18n set, or Assertion.check fails. Its key is looked up through
	 * the supplier, and the stored arguments are applied with String.format; for example, a
	 * looked-up format with one %s and argument list ["a"] yields the format with "a" in place.
	 */
	List<String> generateDataServerStatusMessage(List<JenniferWarningStatus> result,
			Function<String, String> i18nMessageSupplier) {
		List<String> messages = new ArrayList<>();
		for (JenniferWarningStatus status : result) {
			Assertion.check(status.useI18n == true, "this warning status for logging to dataserver log file");
			List<?> arguments = status.arguments.list();
			String messageFormat = i18nMessageSupplier.get(status.i18nMessageKeyOrFixedFormat);
			messages.add(
					status.arguments.list().size() > 0 ? String.format(messageFormat, arguments.toArray()) : messageFormat);
		}
		return messages;
	}

	@Override
	public List<DataServerEnvironmentVariableViewData> getDataServerEnvList(short sid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 725, (byte) 6,
				ViewDataSerializer.marshall(null));
		return (List<DataServerEnvironmentVariableViewData>) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}

	@Override
	public List<DataServerLogExcludeContentsViewData> getDataServerLogList(short sid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 725, (byte) 4,
				ViewDataSerializer.marshall(null));
		return (List<DataServerLogExcludeContentsViewData>) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}

	@Override
	public DataServerLogContentsViewData getDataServerLogContents(short sid, String fileName)
			throws DataServerException {
		CommandRequest req = new CommandRequest((short) 725, (byte) 5,
				ViewDataSerializer.marshall(fileName));
		return (DataServerLogContentsViewData) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}

	@Override
	public String getBackupDBPath(short sid) throws DataServerException {
		// These two path reads use command 175 with sub-codes 11 and 12 and return the
		// unmarshalled String.
		CommandRequest req = new CommandRequest((short) 175, (byte) 11,
				ViewDataSerializer.marshall(null));
		return (String) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}

	@Override
	public String getDBPath(short sid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 175, (byte) 12,
				ViewDataSerializer.marshall(null));
		return (String) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}

}
