/*
 * Holds one game's line choice and option values and turns the stored part to and from a JSON
 * string. serializeToJson writes the four saved keys and returns "" when building fails.
 * deserializeFromJson reads them back and returns a status code instead of throwing. The remaining
 * fields are never written out, so a reloaded config starts with them at their defaults.
 */
package app.gamelist;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A game's local settings. Only update_time, line_id, line_name and options are saved, for
 * example {"update_time":"0","line_id":"l1","line_name":"Line 1","options":{"k":"1"}}; the other
 * fields live only while the app runs.
 */
public class GameConfig {
    public String gameId = "";
    /** The line picked by the server (opt_line_id). */
    public String optLineId = "";
    /** The server's in-line ids (opt_line_in_id). */
    public String optLineInId = "";
    public String lineId = "";
    public String lineName = "";
    /** The config template version of the last config received. */
    public int templateUpdateTime = 0;
    /** The last line delay in ms. */
    public int lineDelay = 0;
    /** True while a line test for this game runs. */
    public boolean loaded = false;
    /** Set at the first connection of this run, when the connected-time clock starts. */
    public boolean enabled = false;
    /** Option values the user saved, by option key. */
    public Map<String, String> options = new HashMap<>();

    /**
     * Builds the object key by key. Any JSONException gives "" rather than partial JSON, so a
     * caller must treat "" as a failed save.
     */
    public String serializeToJson() {
        JSONObject root = new JSONObject();
        try {
            // update_time is written as a string, so 3 becomes "3". This is the form
            // deserializeFromJson parses back with Integer.parseInt.
            root.put("update_time", "" + this.templateUpdateTime);
            root.put("line_id", this.lineId);
            root.put("line_name", this.lineName);
            JSONObject values = new JSONObject();
            // Each option becomes a string member of the nested object, e.g. {"k":"1"}. An empty
            // map writes {}.
            for (String key : this.options.keySet()) {
                values.put(key, this.options.get(key));
            }
            root.put("options", values);
        } catch (JSONException e) {
            Logger.logError("DRARERIX.GameConfig", "serializeToJson: json exception:" + e.toString());
            return "";
        }
        return root.toString();
    }

    /**
     * Returns 0 on success, -1 for empty input, -2 when the text is not a JSON object, and -3 when
     * a key is missing or update_time is not a number; fields read before the failure keep their
     * new values.
     */
    public int deserializeFromJson(String json) {
        if (json == null || json.length() == 0) {
            return -1;
        }

        JSONObject root;
        try {
            // nextValue returns whatever value the text starts with. A JSON array or a bare string
            // fails the cast and gives -2, the same as text that does not parse.
            root = (JSONObject) new JSONTokener(json).nextValue();
        } catch (JSONException | ClassCastException e) {
            Logger.logError("DRARERIX.GameConfig", "deserializeFromJson: parse json exception:" + e.toString());
            return -2;
        }

        try {
            // Fields are read in a fixed order. If line_name is missing, templateUpdateTime and
            // lineId are already changed when -3 is returned.
            this.templateUpdateTime = Integer.parseInt(root.getString("update_time"));
            this.lineId = root.getString("line_id");
            this.lineName = root.getString("line_name");
            JSONObject values = root.getJSONObject("options");
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys are merged into the existing map. A key already present is overwritten, and
                // a key not in the JSON stays as it was.
                this.options.put(key, values.getString(key));
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.logError("DRARERIX.GameConfig", "deserializeFromJson: get fields exception:" + e.toString());
            return -3;
        }

        return 0;
    }
}
