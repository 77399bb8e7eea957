/*
 * Holds a list of DownloadData records and converts it to and from JSON of the form
 * {"queue":[...]}. Each entry is an object with type, URLs, directory, priority and preview flags.
 * The string constructor parses, toJson builds JSONObjects, and toString builds similar text by
 * concatenation.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Downloads {

    /**
     * Null after the no-argument constructor until setQueue is called; toJson then throws
     * NullPointerException, while toString prints a null queue.
     */
    private List<DownloadData> queue;

    public Downloads() {
    }

    public Downloads(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // A missing or non-array queue key throws JSONException, and one malformed entry aborts
        // the whole parse.
        JSONArray queueArray = jsonObject.getJSONArray("queue");
        queue = new ArrayList<>();
        for (int index = 0; index < queueArray.length(); index++) {
            queue.add(new DownloadData(queueArray.getJSONObject(index)));
        }
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it affect this object.
     */
    public List<DownloadData> getQueue() {
        return queue;
    }

    public void setQueue(List<DownloadData> queue) {
        this.queue = queue;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray queueArray = new JSONArray();
        for (DownloadData data : queue) {
            queueArray.put(data.toJson());
        }

        return new JSONObject().put("queue", queueArray);
    }

    @Override
    public String toString() {
        if (queue == null) {
            return "{\"queue\":null}";
        }
        // Entries are joined with commas, each taken from DownloadData.toString, giving a single
        // line of JSON-like text.
        StringBuilder jsonBuilder = new StringBuilder("{\"queue\":[");
        for (int index = 0; index < queue.size(); index++) {
            if (index > 0) {
                jsonBuilder.append(",");
            }
            jsonBuilder.append(queue.get(index).toString());
        }
        jsonBuilder.append("]}");
        return jsonBuilder.toString();
    }

    public static class DownloadData {
        /**
         * These match DownloadNotifier.TYPE_METADATA and TYPE_VERTICAL; the issue type has no
         * constant here.
         */
        public static final int TYPE_METADATA = 0;
        public static final int TYPE_VERTICAL = 1;
        public long priority;
        public boolean preview_enabled;
        public boolean product_preview_enabled;
        public boolean is_product_entitled;
        public int product_preview_index;
        public int type;
        public String download_directory;
        public String url;
        public String user_agent;
        public String vertical;

        public DownloadData() {
        }

        public DownloadData(JSONObject jsonObject) throws JSONException {
            this.type = jsonObject.getInt("type");
            this.url = jsonObject.getString("url");
            // Only user_agent and vertical are optional: optString gives an empty string when
            // either is absent. Every other key must be present, or a JSONException is thrown.
            this.user_agent = jsonObject.optString("user_agent");
            this.download_directory = jsonObject.getString("download_directory");
            this.vertical = jsonObject.optString("vertical");
            this.priority = jsonObject.getLong("priority");
            this.preview_enabled = jsonObject.getBoolean("preview_enabled");
            this.product_preview_enabled = jsonObject.getBoolean("product_preview_enabled");
            this.is_product_entitled = jsonObject.getBoolean("is_product_entitled");
            this.product_preview_index = jsonObject.getInt("product_preview_index");
        }

        public JSONObject toJson() throws JSONException {
            // org.json drops a key whose value is null, so a null user_agent or vertical is left
            // out and reads back as an empty string through the parsing constructor.
            return new JSONObject()
                    .put("type", this.type)
                    .put("url", this.url)
                    .put("user_agent", this.user_agent)
                    .put("download_directory", this.download_directory)
                    .put("vertical", this.vertical)
                    .put("priority", this.priority)
                    .put("preview_enabled", this.preview_enabled)
                    .put("product_preview_enabled", this.product_preview_enabled)
                    .put("is_product_entitled", this.is_product_entitled)
                    .put("product_preview_index", this.product_preview_index);
        }

        @Override
        public String toString() {
            return "{\"type\":" + type + ",\"url\":\"" + url + "\",\"user_agent\":\"" + user_agent + "\",\"download_directory\":\"" + download_directory + "\",\"vertical\":\"" + vertical + "\",\"priority\":" + priority + ",\"preview_enabled\":" + preview_enabled + ",\"product_preview_enabled\":" + product_preview_enabled + ",\"is_product_entitled\":" + is_product_entitled + ",\"product_preview_index\":" + product_preview_index + "}";
        }
    }
}
