package stubs.backend;

import com.cymetro.mondeerscale.wankahessian.RService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's record service (Hessian RService at .../spsservice/rservice): keeps the
 * wristband data the app uploads (type 0 sport rows, 1 sleep items, 2 GPS sections) per user in
 * memory, stamped with the upload time, and hands it back by time range.
 */
public class RecordService implements RService {
    /** Rows by user id and upload type. */
    private final Map<String, Map<Integer, List<JsonObject>>> rows = new HashMap<>();

    private List<JsonObject> rowsOf(String user, int type) {
        return rows.computeIfAbsent(user, u -> new HashMap<>()).computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static long millis(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(dateTime);
        }
    }

    /**
     * fileData: for sleep {"removeTime":[{startTime,endTime} in ms], "data":[{type,startTime}]},
     * whose ranges are replaced; otherwise a JSON array of rows. imei carries the user id.
     * Answers {"uploadTime"}.
     */
    @Override
    public synchronized String addLoadData(int uploadType, String fileData, String msg, String imei) {
        long uploadTime = System.currentTimeMillis();
        List<JsonObject> list = rowsOf(imei, uploadType);
        JsonElement data = JsonParser.parseString(fileData);
        if (data.isJsonObject()) {
            for (JsonElement range : data.getAsJsonObject().getAsJsonArray("removeTime")) {
                long a = range.getAsJsonObject().get("startTime").getAsLong();
                long b = range.getAsJsonObject().get("endTime").getAsLong();
                list.removeIf(row -> {
                    long t = millis(row.get("startTime").getAsString());
                    return t >= Math.min(a, b) && t < Math.max(a, b);
                });
            }
            data = data.getAsJsonObject().get("data");
        }
        for (JsonElement row : data.getAsJsonArray()) {
            JsonObject o = row.getAsJsonObject().deepCopy();
            o.addProperty("username", imei);
            o.addProperty("uploadTime", uploadTime);
            // A row replaces the earlier one of the same time (GPS sections: of the same id).
            String key = o.has("startTime") ? "startTime" : "sportID";
            list.removeIf(old -> String.valueOf(old.get(key)).equals(String.valueOf(o.get(key))));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("uploadTime", uploadTime);
        return reply.toString();
    }

    /**
     * {uploadType, username, startTime, endTime, uploadTime, count}: up to count rows in the range
     * uploaded after uploadTime. Answers {uploadType, data:[rows]}.
     */
    @Override
    public synchronized String getData(String msg) {
        JsonObject request = JsonParser.parseString(msg).getAsJsonObject();
        int type = request.get("uploadType").getAsInt();
        long from = millis(request.get("startTime").getAsString());
        long to = millis(request.get("endTime").getAsString());
        long after = request.get("uploadTime").getAsLong();
        int count = request.get("count").getAsInt();
        JsonArray data = new JsonArray();
        for (JsonObject row : rowsOf(request.get("username").getAsString(), type)) {
            long t = millis(row.get("startTime").getAsString());
            if (t >= from && t < to && row.get("uploadTime").getAsLong() > after && data.size() < count) {
                data.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("uploadType", type);
        reply.add("data", data);
        return reply.toString();
    }

    /**
     * msg: comma-joined datetimes taken as consecutive start/end pairs; imei: the user id. Answers
     * {"data": "[{startTime, endTime (s), uploadTime}]"} for the ranges holding rows.
     */
    @Override
    public synchronized String getDataMaxUploadTime(int uploadType, String msg, String imei) {
        String[] times = msg.split(",");
        JsonArray data = new JsonArray();
        for (int i = 0; i + 1 < times.length; i += 2) {
            long from = millis(times[i].trim());
            long to = millis(times[i + 1].trim());
            long max = 0;
            for (JsonObject row : rowsOf(imei, uploadType)) {
                long t = millis(row.get("startTime").getAsString());
                if (t >= from && t < to) {
                    max = Math.max(max, row.get("uploadTime").getAsLong());
                }
            }
            if (max > 0) {
                JsonObject range = new JsonObject();
                range.addProperty("startTime", from / 1000);
                range.addProperty("endTime", to / 1000);
                range.addProperty("uploadTime", max);
                data.add(range);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("data", data.toString());
        return reply.toString();
    }

    /**
     * The user's latest day of sport rows, as getFriendInfo's summary: daytime, distance, calories
     * and sleeplen "" (sleep items carry no length). Null without sport rows.
     */
    synchronized JsonObject latestDay(String user) {
        List<JsonObject> sport = rowsOf(user, 0);
        String last = null;
        for (JsonObject row : sport) {
            String t = row.get("startTime").getAsString();
            last = last == null || t.compareTo(last) > 0 ? t : last;
        }
        if (last == null) {
            return null;
        }
        String day = last.substring(0, 10);
        int distance = 0, calories = 0;
        for (JsonObject row : sport) {
            if (row.get("startTime").getAsString().startsWith(day)) {
                distance += row.get("distance").getAsInt();
                calories += row.get("calories").getAsInt();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("daytime", last);
        o.addProperty("distance", distance);
        o.addProperty("calories", calories);
        o.addProperty("sleeplen", "");
        return o;
    }
}
