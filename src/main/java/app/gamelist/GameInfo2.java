/*
 * Parses a game's detail config into its version, its line ids and its option descriptions.
 * deserializeFromJson adds to the existing collections rather than replacing them, and it returns
 * a status code instead of throwing. optionKeys keeps the server's order, which the HashMap
 * options does not. Both are filled from the same entries.
 */
package app.gamelist;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A game's detail config as the server sends it and saveGameConfig stores it, for example
 * {"update_time":"3","lines":"l1,l2","options":[{"key":"k","name":"n","type":"t","desc":"d",
 * "default":"0"}]}. Numbers are strings.
 */
public class GameInfo2 {
    public int updateTime = 0;
    public Vector<String> lineIds = new Vector<>();
    /** Option keys in the order the server lists them. */
    public Vector<String> optionKeys = new Vector<>();
    public Map<String, GameOption> options = new HashMap<>();

    /**
     * Returns 0 on success, -1 for empty input, -2 when the text is not a JSON object, and -3 when
     * a key is missing or update_time is not a number.
     */
    public int deserializeFromJson(String json) {
        if (json == null || json.length() == 0) {
            return -1;
        }

        JSONObject root;
        try {
            root = (JSONObject) new JSONTokener(json).nextValue();
        } catch (JSONException | ClassCastException e) {
            Logger.logError("DRARERIX.GameInfo2", "deserializeFromJson: parse json exception:" + e.toString());
            return -2;
        }

        try {
            this.updateTime = Integer.parseInt(root.getString("update_time"));

            // "lines" is a comma-joined id list; an empty string gives no lines.
            String lines = root.getString("lines");
            // Without this check, "".split(",") would return a one-element array holding "", and
            // that empty id would be added.
            if (lines.length() > 0) {
                // split drops trailing empty strings, so "l1,l2," gives two ids. An empty id in
                // the middle is kept: "l1,,l2" gives three ids.
                String[] ids = lines.split(",");
                for (int i = 0; i < ids.length; i++) {
                    this.lineIds.add(ids[i]);
                }
            }

            JSONArray list = root.getJSONArray("options");
            // An option missing any of its five keys throws. The entries added before it stay in
            // optionKeys and options, and -3 is returned.
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                GameOption option = new GameOption();
                option.key = entry.getString("key");
                option.name = entry.getString("name");
                option.type = entry.getString("type");
                option.description = entry.getString("desc");
                option.defaultValue = entry.getString("default");
                this.optionKeys.add(option.key);
                // A key listed twice appears twice in optionKeys, but options keeps only the later
                // entry.
                this.options.put(option.key, option);
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.logError("DRARERIX.GameInfo2", "deserializeFromJson: get fields exception:" + e.toString());
            return -3;
        }

        return 0;
    }
}
