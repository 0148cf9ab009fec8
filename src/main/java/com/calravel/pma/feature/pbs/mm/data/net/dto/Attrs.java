/*
 * Holds plain classes that Gson fills by field name, which is why the fields keep the service's
 * snake_case names. Because Gson uses the no-argument constructor, the lists that Show initializes
 * stay empty when a field is absent from the JSON, but become null if the JSON holds an explicit
 * null. Asset's collections have no initializers, so they are null whenever the JSON omits them.
 * ParentTree's attributes are typed as Object, so Gson leaves them as generic maps, lists, strings
 * and numbers.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.calravel.pma.feature.pbs.mm.data.net.Api;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The attributes of each Media Manager object type. */
public final class Attrs {
    private Attrs() {
    }

    public static class Show {
        public String title;
        public String description_long;
        public List<Image> images = new ArrayList<>();
        public List<Link> links = new ArrayList<>();
        public List<Scope> audience = new ArrayList<>();
    }

    public static class Season {
        public String title;
        public int ordinal;
    }

    public static class Episode {
        public String title;
        public int ordinal;
        public Response.Array<Asset> assets;
    }

    public static class Asset {
        public String title;
        public String slug;
        public String description_long;
        public Api.AssetType object_type;
        public int duration;
        public List<Chapter> chapters;
        public List<Image> images;
        public EnumMap<Availability, List<Video>> videos;
        public String player_code;
        public String legacy_tp_media_id;
        public ParentTree parent_tree;
        public Availability availability_window;
        public EnumMap<Availability, Availability.Window> availabilities;

        public static class Chapter {
            public double start;
        }

        /**
         * The object an asset belongs to (episode, season, special or show), with its own parents
         * nested in its attributes as plain maps.
         */
        public static class ParentTree {
            public String id;
            public Api.DataType type;
            /**
             * Gson turns untyped JSON objects into maps and every JSON number into a Double, so
             * nested ordinals arrive as values such as 3.0.
             */
            public Object attributes;

            public Map<String, Object> asMap() {
                // A LinkedHashMap keeps the keys in the order id, type, attributes. A missing type
                // is stored as null rather than left out.
                final Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", id);
                map.put("type", type == null ? null : type.name());
                map.put("attributes", attributes);
                return map;
            }
        }
    }
}
