/*
 * Holds one feed post, including its pictures, comments and like state, and builds it from a
 * server JSON object through the static fromJson factory. fromJson reads each scalar field with
 * opt lookups, so absent keys yield empty strings, zero or false instead of exceptions. Comments
 * and pictures are parsed into fresh lists, and these replace the empty defaults only when the
 * matching JSON array is non-empty.
 */
package com.elverix.gluon.feature.moments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentPost implements Serializable {
    String userId;
    String username;
    String text;
    String postId;
    public String ownUserId;
    public String avatar;
    long modifyTime;
    /**
     * Both lists start empty and stay so unless fromJson finds a non-empty array, so code that
     * appends a comment later never meets a null list.
     */
    List<MomentPicture> picList = new ArrayList<>();
    List<MomentComment> comments = new ArrayList<>();
    boolean liked;
    int likeNum;
    int commentNum;

    public static MomentPost fromJson(JSONObject json) {

        MomentPost post = new MomentPost();

        post.postId = json.optString("post_id");
        post.avatar = json.optString("avatar");
        // Scaled from seconds to milliseconds, the unit the view holder's date formatting
        // receives; for example 1500 becomes 1500000.
        post.modifyTime = 1000 * json.optLong("modify_time");
        post.userId = json.optString("post_user_id");
        post.username = json.optString("post_username");
        post.text = json.optString("text");
        post.likeNum = json.optInt("like_num");
        post.commentNum = json.optInt("comment_num");
        post.ownUserId = json.optString("own_user_id");

        // Only the exact value 1 counts as liked; a missing key reads as 0 and so gives false.
        post.liked = json.optInt("is_liked") == 1;
        // getJSONObject throws if an element is not an object, and post.comments is assigned only
        // after the loop, so one bad element leaves the whole comment list at its empty default.
        try {
            JSONArray commentArray = json.optJSONArray("comments");

            if (commentArray != null && commentArray.length() > 0) {
                List<MomentComment> commentList = new ArrayList<>();
                for (int j = 0; j < commentArray.length(); j++) {
                    MomentComment comment = new MomentComment();
                    JSONObject commentJson = commentArray.getJSONObject(j);
                    comment.postId = commentJson.optString("post_id");
                    comment.modifyTime = 1000 * commentJson.optLong("modify_time");
                    comment.username = commentJson.optString("username");
                    comment.text = commentJson.optString("text");
                    comment.userId = commentJson.optString("user_id");
                    comment.commentId = commentJson.optInt("comment_id");
                    comment.uid = commentJson.optString("uid");
                    comment.uidUsername = commentJson.optString("uid_username");
                    commentList.add(comment);

                }

                post.comments = commentList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray picJsonArray = json.optJSONArray("pic_list");

        if (picJsonArray != null && picJsonArray.length() > 0) {
            List<MomentPicture> picList = new ArrayList<>();

            for (int j = 0; j < picJsonArray.length(); j++) {
                // optJSONObject returns null for entries that are not objects, so those entries
                // are skipped one by one instead of abandoning the whole list as the comment loop
                // does.
                JSONObject picJson = picJsonArray.optJSONObject(j);
                if (picJson != null) {
                    MomentPicture pic = new MomentPicture();
                    pic.picUrl = picJson.optString("pic_url");
                    pic.imgIndex = picJson.optInt("img_index");
                    picList.add(pic);
                }
            }
            post.picList = picList;
        }

        return post;
    }
}
