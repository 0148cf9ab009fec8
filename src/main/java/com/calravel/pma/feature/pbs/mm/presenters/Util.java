/*
 * Reads audience and show data from a video's parent tree and builds the ad-request URI for
 * underwriting before playback. formAdTagUrl runs a chain of gates: feature flag, station
 * callsign, a replay delay measured from the last recordAdsStart call, a known audience, and a
 * media id. Any failed gate returns null. The only state is one static timestamp shared by every
 * caller in the process, and only recordAdsStart updates it.
 */
package com.calravel.pma.feature.pbs.mm.presenters;

import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Exceptional;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.gson.traversing.Traversing;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Strings;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Attrs;

import java.util.Optional;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class Util {

  /**
   * Starts at 0, so the first delay check compares against the epoch and always lets the request
   * through.
   */
  private static final AtomicLong adTagRequestTime = new AtomicLong();
  private static final String TAG = "Open PBS Video";

  /**
   * Each audience entry contributes its "scope" string. When the show attributes have no audience
   * list, the failure is logged and an empty set is returned, not an exception.
   */
  public static Set<String> getAudience(Attrs.Asset.ParentTree parent) {
    Exceptional<List<Object>> auds = getShowAttrs(parent).get("audience").asList();
    Set<String> res = new HashSet<>();
    if (auds.isPresent())
      for (Object aud : auds.get())
        res.add(Traversing.of(aud).get("scope").asString().get());
    else
      Log.i(TAG, "can't find audience", auds.getException());
    return res;
  }

  private static Optional<Boolean> hasAppropriateAudience(Attrs.Asset.ParentTree parent) {
    Set<String> auds = getAudience(parent);
    // "national" wins over the other scopes. For example {"local","national"} gives true,
    // {"local"} gives false, and {"kids"} or an empty set gives empty, which makes formAdTagUrl
    // return null.
    return auds.contains("national") ? Optional.of(true) :
        (auds.contains("all-stations") || auds.contains("local")) ? Optional.of(false) :
            Optional.empty();
  }

  /**
   * Returns null rather than throwing for every skip case. Callers must call recordAdsStart
   * themselves when ads actually begin, because this method only reads the timestamp.
   */
  public static Uri formAdTagUrl(Attrs.Asset video, boolean userLogged) {
    if (!Res.bool(R.bool.pbs_mm_underwriting_enabled))
      return null;

    String cs = Ctx.str(R.string.pbs__callsign);
    if (LangUtils.isEmpty(cs))
      return null;

    final int delayMinutes = Res.intg(R.integer.pbs_mm_underwriting_replay_delay_minutes);
    // With a 30-minute setting the window is 1,800,000 ms, so if ads started 10 minutes ago the
    // request is skipped.
    if (checkAndSkip(adTagRequestTime, TimeUnit.MINUTES.toMillis(delayMinutes)))
      return null;

    Optional<Boolean> res = hasAppropriateAudience(video.parent_tree);
    if (!res.isPresent())
      return null;

    String tp = Strings.nullToEmpty(video.legacy_tp_media_id);

    if (LangUtils.isEmpty(tp))
      return null;

    String env = "vp";
    // A national audience selects the fixed national ad unit. A station-only audience appends the
    // callsign to select that station's unit.
    String iu = res.get() ? "22540141786%2Fn6735.pbs%2FPBS_Video_National" : "22540141786%2Fn6735.pbs%2FPBS_Video_" + cs;
    String tag = "https://pubads.g.doubleclick.net/gampad/ads?sz=400x300&ciu_szs=728x90&impl=s&gdfp_req=1&env=" + env +
        "&cmsid=2588203&output=vmap&unviewed_position_start=1&ad_rule=1&iu=" + iu;

    tag += "&vid=" + tp;
    tag += "&correlator=";
    // The session uid from the app's uid provider is sent as the publisher id. The custom params
    // carry the callsign and whether the user is signed in.
    tag += "&ppid=" + App.ctx().getAppUidProvider().getSessionUid();
    String user = userLogged ? "yes" : "no";
    tag += "&cust_params=AppType%3DStationApp%26Station%3D" + cs + "%26pbsuser%3D" + user;
    return Uri.parse(tag);
  }

  public static Traversing getShowAttrs(Attrs.Asset.ParentTree parent) {
    return getShowStruct(parent).get("attributes");
  }

  private static Traversing getShowId(Attrs.Asset.ParentTree parent) {
    return getShowStruct(parent).get("id");
  }

  /**
   * Walks from the parent node up to its show: a season or special goes through "attributes.show",
   * and a show is returned as is. Any other type throws.
   */
  public static Traversing getShowStruct(Attrs.Asset.ParentTree parent) {
    Traversing res = Traversing.of(parent.asMap());
    switch (parent.type) {
      case episode:
        res = res.get("attributes").get("season");
        // an episode's season then resolves to its show
      case season:
      case special:
        res = res.get("attributes").get("show");
        break;
      case show:
        break;
      default:
        throw LangUtils.error("Unknown" + parent.type);
    }
    return res;
  }

  /**
   * True while less than millis has passed since the stored time, meaning the request falls inside
   * the replay delay and is skipped.
   */
  private static boolean checkAndSkip(AtomicLong time, long millis) {
    return (System.currentTimeMillis() - time.get()) < millis;
  }

  /**
   * Starts the replay delay window that formAdTagUrl checks.
   */
  public static void recordAdsStart() {
    adTagRequestTime.set(System.currentTimeMillis());
  }
}
