package app.json;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import pooling.MeasureGroup;
import pooling.MeasureGroupList;
import pooling.MeasureItem;
import pooling.MeasureResponse;

/**
 * Reads the body measures that Withings answers to "getmeas": {"status": 0, "body": {"measuregrps":
 * [{"grpid", "date" (seconds), "category", "measures": [{"value", "type", "unit"}]}]}}. Other keys
 * are skipped.
 */
public final class JsonParser {

    private JsonParser() {
    }

    public static MeasureResponse parseMeasureResponse(JsonReader reader) throws IOException {
        MeasureResponse response = new MeasureResponse();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if ("status".equals(name)) {
                response.status = reader.nextInt();
            } else if ("body".equals(name)) {
                response.body = parseGroupList(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return response;
    }

    public static MeasureGroupList parseGroupList(JsonReader reader) throws IOException {
        MeasureGroupList list = new MeasureGroupList();
        ArrayList groups = new ArrayList();
        list.groups = groups;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("measuregrps".equals(name) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    groups.add(parseGroup(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return list;
    }

    public static MeasureGroup parseGroup(JsonReader reader) throws IOException {
        MeasureGroup group = new MeasureGroup();
        ArrayList measures = new ArrayList();
        group.measures = measures;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if ("grpid".equals(name)) {
                group.groupId = reader.nextLong();
            } else if ("date".equals(name)) {
                group.date = reader.nextLong();
            } else if ("category".equals(name)) {
                group.category = reader.nextInt();
            } else if ("measures".equals(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    measures.add(parseItem(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return group;
    }

    public static MeasureItem parseItem(JsonReader reader) throws IOException {
        MeasureItem item = new MeasureItem();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if ("value".equals(name)) {
                item.value = reader.nextLong();
            } else if ("type".equals(name)) {
                item.type = reader.nextInt();
            } else if ("unit".equals(name)) {
                item.unit = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return item;
    }
}
