/* Stand-in for the data server, which is not in this repository: texts searched by session. */
package aries.stub.dataserver;

import com.aries.data.command.textdb.TextSearchRequest;
import com.aries.protocol.fbs.Text;
import com.aries.protocol.fbs.TextBySession;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts agents sent (722/1 TextRecord) searched by session: 570/90 finds the texts of the request's type and
 * keys (every one of the type when it names none) and gives the session (Long), 570/91 answers them in one complete
 * part (FlatBuffers TextBySession), 570/92 drops the session. The stand-in keeps texts without the time they were
 * sent, so the time range is not used.
 */
final class TextSessions {
	private final DataServerStub stub;
	private final SearchSessions sessions = new SearchSessions();

	TextSessions(DataServerStub stub) {
		this.stub = stub;
	}

	Long create(TextSearchRequest request) {
		FlatBufferBuilder builder = new FlatBufferBuilder();
		List<Integer> texts = new ArrayList<Integer>();
		for (int key : request.keys.isEmpty() ? stub.getTextKeys(request.type) : request.keys) {
			String text = stub.getText(request.type, key);
			if (text != null) {
				texts.add(Text.createText(builder, key, builder.createString(text)));
			}
		}
		int[] offsets = new int[texts.size()];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = texts.get(i);
		}
		TextBySession.finishTextBySessionBuffer(builder,
				TextBySession.createTextBySession(builder, TextBySession.createTextsVector(builder, offsets), true));
		return sessions.open(builder.sizedByteArray());
	}

	byte[] part(Long session) {
		FlatBufferBuilder none = new FlatBufferBuilder();
		TextBySession.finishTextBySessionBuffer(none, TextBySession.createTextBySession(none,
				TextBySession.createTextsVector(none, new int[0]), true));
		return sessions.take(session, none.sizedByteArray());
	}

	byte[] expire(Long session) {
		sessions.take(session, null);
		return ViewQueries.OK;
	}
}
