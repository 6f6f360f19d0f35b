/*
 * Renders a transaction's profile, an array of PiDataFormat entries, either as a fixed-width text
 * table or as CSV. build derives the transaction start as end time minus elapsed time and has
 * addProfileTexts write the header, a START row and one row per entry, then adds the END row and
 * the TOTAL line. addProfileCsvTexts follows the same timing steps to produce CSV. Each entry's
 * sTime is an offset from the start, so gaps come from consecutive sTime values and row timestamps
 * from their running sum. buildHead separately lays out a map of summary fields in two columns.
 */
package com.aries.view.util;

import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.component.profile.PiSqlFetchAction;
import com.aries.view.config.ConfigValue;
import com.aries.view.wrapper.PiDataFormat;
import com.aries.view.wrapper.PiSqlFetchFormat;
import com.aries.view.wrapper.PiSqlFormat;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ProfileBuilder {

	/**
	 * Each line pads its left field to 65 characters with rightPad, which never truncates, so an
	 * overlong left value pushes the right label further along instead of being cut. A key missing
	 * from the map prints as the text null, because Map.get returns null and string concatenation
	 * prints it. The last two lines have only one column.
	 */
	public static String buildHead(Map<String, Object> point) {
		int padding = 65;

		StringBuilder sb = new StringBuilder();

		sb.append(StringUtils.rightPad("TXID : " + point.get("txid"), padding)
				+ "DOMAIN (ID) : " + point.get("domainName") + " ("
				+ point.get("domainId") + ")" + "\n");

		sb.append(StringUtils.rightPad("START_TIME : " + point.get("startTime"), padding)
				+ "INSTANCE (ID) : " + point.get("instanceName") + " ("
				+ point.get("instanceId") + ")" + "\n");

		sb.append(StringUtils.rightPad(
				"COLLECTION_TIME : " + point.get("collectionTime"), padding)
				+ "BUSINESS : " + point.get("businessNames") + "\n");

		sb.append(StringUtils.rightPad("END_TIME : " + point.get("endTime"), padding)
				+ "ERROR : " + point.get("errCode") + "\n");

		sb.append(StringUtils.rightPad(
				"RESPONSE_TIME : " + point.get("elapsedTime"), padding)
				+ "CLIENT_IP : " + point.get("ipaddr") + "\n");

		sb.append(StringUtils.rightPad("SQL_TIME : " + point.get("sqlTime"),
				padding) + "CLIENT_ID : " + point.get("wmonId") + "\n");

		sb.append(StringUtils.rightPad(
				"EXTERNALCALL_TIME : " + point.get("txcallTime"), padding)
				+ "USER_ID : " + point.get("userId") + "\n");

		sb.append(StringUtils.rightPad("FETCH_TIME : " + point.get("fetchTime"),
				padding) + "GUID : " + point.get("guid") + "\n");

		sb.append(StringUtils.rightPad("CPU_TIME : " + point.get("cpuTime"),
				padding) + "USER_AGENT : " + point.get("browserName") + "\n");

		sb.append(StringUtils.rightPad(
				"FRONT_APP_ID : " + point.get("frontAppId"), padding)
				+ "FRONT_PAGE_LOAD_ID : " + point.get("frontPageLoadId") + "\n");

		sb.append(StringUtils.rightPad(
				"CICS_GENERAL_CPU_TIME : " + point.get("cicsGeneralCpuTime"),
				padding) + "CICS_JAVA_CPU_TIME : " + point.get("cicsJavaCpuTime") + "\n");

		sb.append("ASYNC_CALLER_ID : " + point.get("asyncCallerId") + "\n");
		sb.append("APPLICATION : " + point.get("serviceName") + " ("
				+ point.get("serviceHash") + ")" + "\n");

		return sb.toString();
	}

	/**
	 * Returns a map with "text", the head and foot joined, and "limit", the given limit minus the
	 * foot's length.
	 */
	@SuppressWarnings("ConstantConditions")
	public static Map<String, Object> build(TransactionViewData point, PiDataFormat[] formats, int limit, boolean is_inline_params,
											boolean is_bound_params) {
		Map<String, Object> result = new HashMap<>();

		StringBuilder head = new StringBuilder();
		StringBuilder foot = new StringBuilder();

		// With agentEndTime 10000 and elapsedTime 300 the start is 9700, and every row time is
		// this start plus an offset.
		long startTime = point.agentEndTime - point.elapsedTime;
		limit -= head.toString().length();

		addProfileTexts(head, startTime, formats, limit, is_inline_params, is_bound_params);

		// FOOT
		if (formats.length > 0) {
			PiDataFormat lastFormat = formats[formats.length - 1];
			// An SCPU of -1 marks an absent CPU value, and the CPU column is left blank. The END
			// gap runs from the last entry's offset to the end, so start 9700, last sTime 250 and
			// end 10000 give 50.
			if (lastFormat.getSCPU() == -1L) {
				foot.append(String.format("[    ][%1$s][%2$,5d][     ] %3$s",
						new ExtendedDate(point.agentEndTime),
						(point.agentEndTime
								- (startTime + lastFormat.getSTime())), "END"));
			} else {
				foot.append(String.format("[    ][%1$s][%2$,5d][%3$,5d] %4$s",
						new ExtendedDate(point.agentEndTime),
						(point.agentEndTime
								- (startTime + lastFormat.getSTime())),
						(lastFormat.getSCPU()), "END"));
			}
		} else{
			// With no entries, the END row spans the whole transaction and shows the transaction's
			// own CPU time.
			foot.append(String.format("[    ][%1$s][%2$,5d][%3$,5d] %4$s",
					new ExtendedDate(point.agentEndTime),
					(point.agentEndTime - startTime), (point.cpuTime), "END"));
		}
		foot.append("\r\n"
				+ "---------------------------------------------------------------------------------------------------------------------");
		foot.append(String.format("\r\n               TOTAL[%1$,5d][%2$,5d]",
				point.elapsedTime, point.cpuTime));

		limit -= foot.toString().length();

		result.put("text", head.toString() + foot.toString());
		result.put("limit", limit);

		return result;
	}

	/**
	 * Appends the column header, a START row at startTime and one row per entry to head, keeping
	 * running totals of time and SQL fetch counts across the entries.
	 */
	public static void addProfileTexts(StringBuilder head, long startTime, PiDataFormat[] formats, int limit, boolean isInlineParams, boolean isBoundParams) {
		long previousTime = 0;
		long accumulationTime = 0;
		int accumulationFetchCount = 0;

		// HEADER
		head.append("\r\n"
				+ "---------------------------------------------------------------------------------------------------------------------");
		head.append("\r\n" + "[ No.][ START_TIME ][  GAP][CPU_T]");
		head.append("\r\n"
				+ "---------------------------------------------------------------------------------------------------------------------");
		head.append(String.format("\r\n[    ][%1$s][%2$,5d][%3$,5d] %4$s \r\n",
				new ExtendedDate(startTime), 0, 0, "START"));

		int max = formats.length;
		for (int i = 0; i < max; i++) {
			// The limit is checked before each entry and reduced only after a row is built. The
			// entry that drives it below zero is therefore still written, and the notice takes the
			// place of the entries after it.
			if (limit < 0) {
				// ALLOWED SIZE EXCEEDED
				head.append("\r\n------ Profile capacity exceeded. (Maximum size: ")
					.append(ConfigValue.profile_max_size).append("MB) ------\n");
				break;
			}

			StringBuilder row = new StringBuilder();

			if (i > 0) {
				previousTime = formats[i - 1].getSTime();
			}

			// NEXT LINE TIMERS
			long gapTime = formats[i].getSTime() == 0 ? 0 : (formats[i]
					.getSTime() - previousTime);
			// An entry with sTime 0 gets a gap of 0. Otherwise the gap is its offset minus the
			// previous entry's offset, and the running sum gives its timestamp: offsets 10, 25, 40
			// give gaps 10, 15, 15 and sums 10, 25, 40.
			accumulationTime += gapTime;

			//  MAKE PROFILE STRING
			switch (formats[i].getData().type) {
				// Type 48 entries are cast to PiSqlFormat, whose text depends on the inline and
				// bound parameter flags. This row gets an extra \n before the common \r\n.
				case 48: // SQL
					PiSqlFormat format = ((PiSqlFormat) formats[i]);
					row.append(format(formats[i],
							new ExtendedDate(startTime + accumulationTime),
							gapTime,
							format.getFormat(isInlineParams, isBoundParams)));
					row.append("\n");
					break;

				case 64: // SQL fetch
					PiSqlFetchFormat p = (PiSqlFetchFormat) formats[i];
					int fetchCount = p.getCount();
					// The count accumulates over every fetch entry, so fetches of 100 and then 50
					// rows show the totals 100 and 150.
					accumulationFetchCount += fetchCount;
					row.append(format(formats[i],
							new ExtendedDate(startTime + accumulationTime),
							gapTime,
							PiSqlFetchAction.constructText(p.getData(), accumulationFetchCount)));
					break;

				default:
					row.append(format(formats[i], new ExtendedDate(startTime + accumulationTime), gapTime));
					break;
			}

			row.append("\r\n");
			String rowStr = row.toString();
			limit -= rowStr.length();

			head.append(rowStr);
		}
	}

	/**
	 * The row text here comes from the entry's own profileText.
	 */
	private static String format(PiDataFormat profileDataFormat, ExtendedDate extendedDate, long gapTime) {
		return format(profileDataFormat, extendedDate, gapTime, profileDataFormat.profileText());
	}

	/**
	 * The index is zero-padded to four digits and the gap is grouped in a five-wide field, so
	 * index 7 and gap 1234 give [0007] and [1,234]. An SCPU of -1 becomes five blanks, which keeps
	 * the columns aligned.
	 */
	private static String format(PiDataFormat dataFormat, ExtendedDate extendedDate, long gapTime, String format) {
		if (dataFormat.getSCPU() == -1L) {
			return String.format("[%1$04d][%2$s][%3$,5d][     ] %4$s",
					dataFormat.getIdx(),
					extendedDate,
					gapTime,
					format);
		} else {
			return String.format("[%1$04d][%2$s][%3$,5d][%4$,5d] %5$s",
					dataFormat.getIdx(),
					extendedDate,
					gapTime,
					(dataFormat.getSCPU()),
					format);
		}
	}

	/**
	 * Writes CSV rows of index, parent index, timestamp, gap, CPU time and quoted text, using the
	 * same start, gap and fetch-count rules as the text table. The START, END and TOTAL rows leave
	 * the index columns empty.
	 */
	public static void addProfileCsvTexts(StringBuilder head, TransactionViewData point, PiDataFormat[] formats,	boolean is_inline_params, boolean is_bound_params) {
		long startTime = point.agentEndTime - point.elapsedTime;
		long previousTime = 0;
		long accumulationTime = 0;
		int accumulationFetchCount = 0;


		// START
		head.append(String.format("\"\",\"\",\"%1$s\",\"\",\"\",\"%2$s\"",
				new ExtendedDate(startTime + accumulationTime), "START"));
		head.append("\n");

		int max = formats.length;
		for (int i = 0; i < max; i++) {
			StringBuilder row = new StringBuilder();
			// An SCPU or PIdx of -1 becomes an empty field instead of the number.
			String scpuStr = formats[i].getSCPU() == -1 ? "" : ""
					+ formats[i].getSCPU();
			String pidxStr = (formats[i].getPIdx() == -1) ? "" : ""
					+ (formats[i].getPIdx());

			if (i > 0) {
				previousTime = formats[i - 1].getSTime();
			}

			// NEXT LINE TIMERS
			long elapsedTime = formats[i].getSTime() == 0 ? 0 : (formats[i]
					.getSTime() - previousTime);
			accumulationTime += elapsedTime;

			//  MAKE PROFILE STRING
			switch (formats[i].getData().type) {
				case 48: // SQL
					PiSqlFormat format = ((PiSqlFormat) formats[i]);
					row.append(String.format("%1$d,%2$s,\"%3$s\",%4$d,%5$s,\"%6$s\"",
							format.getIdx(),
							pidxStr,
							new ExtendedDate(startTime + accumulationTime),
										elapsedTime,
							scpuStr,
							format.getFormatCsv(is_inline_params, is_bound_params)));
					break;

				case 64: // SQL fetch
					PiSqlFetchFormat p = (PiSqlFetchFormat) formats[i];
					int fetchCount = p.getCount();
					accumulationFetchCount += fetchCount;
					String text = PiSqlFetchAction.constructText(p.getData(), accumulationFetchCount);
					row.append(String.format("%1$d,%2$s,\"%3$s\",%4$d,%5$s,\"%6$s\"",
							formats[i].getIdx(),
							pidxStr,
							new ExtendedDate(startTime + accumulationTime),
												   elapsedTime,
							scpuStr,
							text));
					break;

				default:
					row.append(String.format("%1$d,%2$s,\"%3$s\",%4$d,%5$s,\"%6$s\"",
							formats[i].getIdx(),
							pidxStr,
							new ExtendedDate(startTime + accumulationTime),
										  elapsedTime,
							scpuStr,
							formats[i].profileText()));
					break;
			}
			row.append("\n");

			head.append(row.toString());
		}

		// END
		if (formats.length > 0) {
			// The END gap runs from the last entry's offset to the agent end time. With no entries
			// it spans the whole elapsed time and the row uses the transaction CPU time.
			PiDataFormat lastFormat = formats[formats.length - 1];
			String scpuStr = lastFormat.getSCPU() == -1 ? "" : ""
					+ lastFormat.getSCPU();
			head.append(String.format(
					"\"\",\"\",\"%1$s\",%2$d,%3$s,\"%4$s\"", new ExtendedDate(
							point.agentEndTime),
					(point.agentEndTime - (startTime + lastFormat.getSTime())),
					scpuStr, "END"));
		} else {
			head.append(String.format(
					"\"\",\"\",\"%1$s\",%2$d,%3$d,\"%4$s\"", new ExtendedDate(
							point.agentEndTime),
					(point.agentEndTime - startTime), (point.cpuTime), "END"));
		}


		head.append("\n");

		// TOTAL
		head.append(String.format("\"\",\"\",\"\",%1$d,%2$d,%3$s",
				point.elapsedTime, point.cpuTime, "TOTAL"));

		head.append("\n");

	}

}
