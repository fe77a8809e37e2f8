/*
 * Turns one server message object into a MessageItem. Top-level fields give the type, time and
 * index. The nested message_content object gives the display fields, and its user_info JSON string
 * is parsed into a GameProfile. timeLabel is left for MessageModel to fill.
 */
package com.elverix.gluon.feature.messages;

import android.text.TextUtils;

import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.GameProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {

  public String avatar;
  public String message;
  public int status;
  public int type; // 1 friend, 2 farm,3:level up
  public String userId;
  public String username;
  public long time;
  public GameProfile userInfo;
  String timeLabel, thumbnail, messageIdx;
  int userLevel;
  private String goodsInfoId, userInfoJson;
  private int landId;

  public static MessageItem parse(JSONObject o) {
    MessageItem m = null;
    // Null input yields null rather than an empty item.
    if (o == null) {
      return m;
    }
    m = new MessageItem();
    try {
      m.type = o.optInt("message_type");
      m.time = o.optLong("message_time");
      m.messageIdx = o.optString("message_idx");
      // getJSONObject throws when message_content is missing. The caught exception then leaves an
      // item with only type, time and messageIdx set.
      JSONObject info = o.getJSONObject("message_content");
      m.thumbnail = info.optString("product_thumbnail");
      m.message = info.optString("message");
      m.userId = info.optString("user_id");
      m.username = info.optString("username");
      m.avatar = info.optString("avatar");
      m.status = info.optInt("status");
      m.userLevel = info.optInt("user_level");
      m.userInfoJson = info.optString("user_info");
      m.goodsInfoId = info.optString("goods_info_id");
      m.landId = info.optInt("land_id");
      // An empty user_info leaves userInfo null, and missing opt fields fall back to "" or 0.
      if (!TextUtils.isEmpty(m.userInfoJson)) {
        m.userInfo = GameJsonParser.parseUser(m.userInfoJson);
      } else {
        FileLogger.error("DBMessage", "DBMessage user is null");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return m;
  }
}
