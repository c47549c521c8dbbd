/*
 * Turns a post body given as a JSON array string into a list of PostContent elements, dropping
 * entries it cannot read instead of failing. parse walks the top-level array and hands each object
 * to parseElement, which builds section, list, image, video, divider or product elements. The
 * nested content array of a section or list goes through parseTextElements, which keeps only text,
 * link and gif items. getStringOrNull turns missing keys into null. The result is never null and
 * keeps the input order.
 */
package com.valsaro.minebex.forum.post;

import java.util.ArrayList;
import java.util.List;

import com.valsaro.minebex.forum.post.PostContent.DividerElement;
import com.valsaro.minebex.forum.post.PostContent.GifElement;
import com.valsaro.minebex.forum.post.PostContent.ImageElement;
import com.valsaro.minebex.forum.post.PostContent.LinkElement;
import com.valsaro.minebex.forum.post.PostContent.ListElement;
import com.valsaro.minebex.forum.post.PostContent.PostElement;
import com.valsaro.minebex.forum.post.PostContent.ProductElement;
import com.valsaro.minebex.forum.post.PostContent.SectionElement;
import com.valsaro.minebex.forum.post.PostContent.TextElement;
import com.valsaro.minebex.forum.post.PostContent.VideoElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostContentParser {
    /**
     * If the string is not a JSON array, the exception is caught and an empty list is returned.
     * Entries that are not objects, or that parse to null, are skipped. Example:
     * [{"type":"text"},{"type":"image","content":"a"}] yields just one ImageElement, because text
     * is accepted only inside sections and lists.
     */
    public static List<PostElement> parse(String postData) {
        List<PostElement> postElements = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(postData);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject entity = array.optJSONObject(i);
                if (entity == null) {
                    continue;
                }
                PostElement element = parseElement(entity);
                if (element != null) {
                    postElements.add(element);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postElements;
    }

    /**
     * Returns null for an unknown or missing type. It also returns null when a section or list has
     * no content array, because getJSONArray throws and the catch falls through.
     */
    private static PostElement parseElement(JSONObject entity) {
        try {
            PostElement postElement;
            String type = getStringOrNull(entity, "type");
            if("section".equals(type)){
                SectionElement sectionElement = new SectionElement();
                postElement = sectionElement;
                // Children that are not objects are skipped one by one inside parseTextElements
                // rather than failing the whole section.
                JSONArray items = entity.getJSONArray("content");
                sectionElement.children = parseTextElements(items);
            }else if("list".equals(type)){
                ListElement listElement = new ListElement();
                postElement = listElement;
                JSONArray items = entity.getJSONArray("content");
                listElement.items = parseTextElements(items);
            }else if("image".equals(type)){
                ImageElement imageElement = new ImageElement();
                postElement = imageElement;
                String title = getStringOrNull(entity, "title");
                String width = getStringOrNull(entity, "width");
                String height = getStringOrNull(entity, "height");
                imageElement.title = title;
                imageElement.width = width;
                imageElement.height = height;
                imageElement.content = getStringOrNull(entity, "content");
            }else if("video".equals(type)){
                VideoElement videoElement = new VideoElement();
                postElement = videoElement;
                videoElement.previewUrl = getStringOrNull(entity, "preview_url");
                videoElement.autoPlay = getStringOrNull(entity, "auto_play");
                videoElement.width = getStringOrNull(entity, "width");
                videoElement.height = getStringOrNull(entity, "height");
                videoElement.fullScreen = getStringOrNull(entity, "full_screen");
                // The video id comes from the id key, and content is left null.
                videoElement.videoId = getStringOrNull(entity, "id");
            }else if("devision".equals(type)){
                DividerElement dividerElement = new DividerElement();
                postElement = dividerElement;
                dividerElement.content = getStringOrNull(entity, "content");
            }else if("product".equals(type)){
                ProductElement productElement = new ProductElement();
                postElement = productElement;
                productElement.content = getStringOrNull(entity, "content");
                productElement.title = getStringOrNull(entity, "title");
                productElement.price = getStringOrNull(entity, "price");
                // The product image URL comes from the imgurl key.
                productElement.imageUrl = getStringOrNull(entity, "imgurl");
            }else{
                // unknown type
                return null;
            }
            return postElement;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An absent key gives null. A present key is read with getString, and any failure propagates
     * to the caller as JSONException.
     */
    public static String getStringOrNull(JSONObject entity, String param) throws JSONException {
        if(entity.has(param)){
            return entity.getString(param);
        }
        return null;
    }

    /**
     * Each child is tried on its own, so a bad child is skipped while the rest are kept. Children
     * of any other type are dropped without notice.
     */
    private static List<PostElement> parseTextElements(JSONArray items) {
        List<PostElement> postElements = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                String type = getStringOrNull(item, "type");
                if("text".equals(type)){
                    TextElement element = new TextElement();
                    element.content = getStringOrNull(item, "content");
                    postElements.add(element);
                }else if("link".equals(type)){
                    LinkElement element = new LinkElement();
                    element.text = getStringOrNull(item, "text");
                    element.content = getStringOrNull(item, "content");
                    postElements.add(element);
                }else if("gif".equals(type)){
                    GifElement element = new GifElement();
                    element.gifId = getStringOrNull(item, "id");
                    element.content = getStringOrNull(item, "content");
                    postElements.add(element);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return postElements;
    }
}
