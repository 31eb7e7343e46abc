// Part of the local stand-in for the app's API server (DiggApiClient's {host}/v3/... endpoints):
// the catalog of categories, sources and stories that the server reads from the JSON data file
// given at start. The file looks like
//   {"categories": [{"name": "Technology", "sources": [{"title": "...", "feedUrl": "...",
//     "htmlUrl": "...", "domain": "...", "icon": "...", "stories": [{"id": "...", "title": "...",
//     "url": "...", "date": 1765870000 | "age": 90, "description": "...", "image": "...",
//     "diggs": 120, "tweets": 3, "author": "...", "kicker": "...", "body": "..."}]}]}]}
// "date" is in epoch seconds; "age" instead gives the minutes before the server started.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServerData {

    static final class Source {
        String category;
        String title;
        String feedUrl;
        String htmlUrl;
        String domain;
        String icon;
        final List<StoryRecord> stories = new ArrayList<>();
    }

    static final class StoryRecord {
        String id;
        String title;
        String url;
        long date;
        String description;
        String image;
        int diggs;
        int tweets;
        String author;
        String kicker;
        String body;
        Source source;
    }

    /** Category name to its sources, in file order. */
    final Map<String, List<Source>> categories = new LinkedHashMap<>();
    final List<Source> sources = new ArrayList<>();
    final Map<String, StoryRecord> storiesById = new LinkedHashMap<>();

    static ServerData parse(String json, long nowSeconds) {
        ServerData data = new ServerData();
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        for (JsonElement c : array(root, "categories")) {
            JsonObject category = c.getAsJsonObject();
            String name = string(category, "name");
            List<Source> list = new ArrayList<>();
            data.categories.put(name, list);
            for (JsonElement s : array(category, "sources")) {
                JsonObject so = s.getAsJsonObject();
                Source source = new Source();
                source.category = name;
                source.title = string(so, "title");
                source.feedUrl = string(so, "feedUrl");
                source.htmlUrl = string(so, "htmlUrl");
                source.domain = string(so, "domain");
                source.icon = string(so, "icon");
                for (JsonElement st : array(so, "stories")) {
                    JsonObject sto = st.getAsJsonObject();
                    StoryRecord story = new StoryRecord();
                    story.id = string(sto, "id");
                    story.title = string(sto, "title");
                    story.url = string(sto, "url");
                    story.date = sto.has("date") ? sto.get("date").getAsLong()
                            : nowSeconds - 60L * (sto.has("age") ? sto.get("age").getAsLong() : 0L);
                    story.description = string(sto, "description");
                    story.image = string(sto, "image");
                    story.diggs = sto.has("diggs") ? sto.get("diggs").getAsInt() : 0;
                    story.tweets = sto.has("tweets") ? sto.get("tweets").getAsInt() : 0;
                    story.author = string(sto, "author");
                    story.kicker = string(sto, "kicker");
                    story.body = string(sto, "body");
                    story.source = source;
                    if (story.id == null || data.storiesById.containsKey(story.id)) {
                        throw new IllegalArgumentException("Each story needs its own id: " + story.id);
                    }
                    source.stories.add(story);
                    data.storiesById.put(story.id, story);
                }
                list.add(source);
                data.sources.add(source);
            }
        }
        return data;
    }

    /** The source whose feed url matches, ignoring scheme, "www." and a trailing slash. */
    Source sourceByFeedUrl(String feedUrl) {
        String key = normalize(feedUrl);
        for (Source source : sources) {
            if (normalize(source.feedUrl).equals(key)) {
                return source;
            }
        }
        return null;
    }

    /** Lower case, without scheme, "www." or trailing slash; "" for null. */
    static String normalize(String url) {
        if (url == null) {
            return "";
        }
        String s = url.trim().toLowerCase();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        if (s.startsWith("www.")) {
            s = s.substring(4);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
