// Part of the AMap SDK stand-in (no such class in the SDK): the small list of places that the stand-in
// PoiSearch, GeocodeSearch and AMapLocationClient answer from instead of AMap's servers, around the default
// location set in amap_stub_location (Hangzhou), and the reading of that setting, shared by the map and
// the location client.
package com.amap.api.services.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInPlaces {
    /** title, latitude, longitude, district; then a row "-", province, city, city code for the rows below. */
    private static final String[][] PLACES = {
            {"-", "浙江省", "杭州市", "0571"},
            {"杭州市人民政府", "30.2741", "120.1551", "拱墅区"},
            {"环城北路公交站", "30.2746", "120.1570", "拱墅区"},
            {"体育场路小学", "30.2700", "120.1560", "拱墅区"},
            {"朝晖公园", "30.2790", "120.1540", "拱墅区"},
            {"武林门码头", "30.2770", "120.1600", "拱墅区"},
            {"红石板社区", "30.2710", "120.1500", "拱墅区"},
            {"中北桥", "30.2780", "120.1500", "拱墅区"},
            {"浙江展览馆", "30.2735", "120.1625", "拱墅区"},
            {"潮鸣寺巷", "30.2760", "120.1480", "上城区"},
            {"杭州剧院", "30.2748", "120.1638", "拱墅区"},
            {"武林广场", "30.2720", "120.1640", "拱墅区"},
            {"西湖文化广场", "30.2800", "120.1620", "拱墅区"},
            {"西湖音乐喷泉", "30.2590", "120.1640", "上城区"},
            {"河坊街", "30.2420", "120.1690", "上城区"},
            {"杭州东站", "30.2907", "120.2130", "上城区"},
            {"西溪湿地", "30.2700", "120.0650", "西湖区"},
            {"-", "浙江省", "宁波市", "0574"},
            {"天一广场", "29.8700", "121.5530", "海曙区"},
            {"宁波站", "29.8640", "121.5400", "海曙区"},
    };

    private StandInPlaces() {
    }

    /**
     * The places whose title holds the keyword and whose city (code or name) is the given one ("" for
     * any), within radius metres of the centre (radius 0 or no centre: any distance), nearest first.
     */
    public static List<PoiItem> search(LatLonPoint center, int radius, String keyword, String city) {
        List<PoiItem> found = new ArrayList<>();
        String[] region = PLACES[0];
        for (String[] p : PLACES) {
            if (p[0].equals("-")) {
                region = p;
                continue;
            }
            LatLonPoint point = new LatLonPoint(Double.parseDouble(p[1]), Double.parseDouble(p[2]));
            int distance = center == null ? -1 : distance(center, point);
            if (!p[0].contains(keyword) || !(city.isEmpty() || city.equals(region[3]) || city.equals(region[2]))
                    || (radius > 0 && distance > radius)) continue;
            found.add(new PoiItem(p[0], point, region[1], region[2], region[3], p[3], distance));
        }
        Collections.sort(found, (a, b) -> Integer.compare(a.getDistance(), b.getDistance()));
        return found;
    }

    /** The nearest place to the point. */
    public static PoiItem nearest(LatLonPoint point) {
        return search(point, 0, "", "").get(0);
    }

    /** The location set in the string resource amap_stub_location ("latitude,longitude"). */
    public static LatLonPoint configuredLocation(Context context) {
        String[] v = context.getString(context.getResources()
                .getIdentifier("amap_stub_location", "string", context.getPackageName())).split(",");
        return new LatLonPoint(Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()));
    }

    private static int distance(LatLonPoint a, LatLonPoint b) {
        double la = Math.toRadians(a.getLatitude()), lb = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((lb - la) / 2), 2)
                + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
