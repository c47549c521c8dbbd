/*
 * Turns fixed SVG path strings into face outlines with the support library PathParser, one
 * EmotionAvatar per string, in array order.
 */
package com.obterel.yuerbao.time.emotion.utils;

import android.support.v4.graphics.PathParser;

import com.obterel.yuerbao.time.emotion.model.EmotionAvatar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情头像的脸型模板，轮廓用 SVG 路径数据描述，坐标宽 316、高 442 个单位。
 */
public class EmotionUtils {

    /**
     * Every shape here is symmetric about x = 158, half the 316-unit width.
     */
    private static final String[] AVATAR_PATHS = new String[]{
            // 椭圆脸
            "M158,31 C230,31 288,116 288,221 C288,326 230,411 158,411 C86,411 28,326 28,221 C28,116 86,31 158,31 Z",
            // 圆脸
            "M158,71 C241,71 308,138 308,221 C308,304 241,371 158,371 C75,371 8,304 8,221 C8,138 75,71 158,71 Z",
            // 胖脸
            "M158,61 C241,61 308,137 308,231 C308,325 241,401 158,401 C75,401 8,325 8,231 C8,137 75,61 158,61 Z",
            // 尖下巴
            "M158,30 C235,30 298,106 298,200 C298,327 235,430 158,430 C81,430 18,327 18,200 C18,106 81,30 158,30 Z",
            // 方脸
            "M60,60 L256,60 Q296,60 296,100 L296,340 Q296,400 236,400 L80,400 Q20,400 20,340 L20,100 Q20,60 60,60 Z",
    };

    /**
     * 解析全部脸型模板，顺序固定；路径数据有误时抛出 ParseException。
     */
    public static List<EmotionAvatar> getAvatarTemplates() throws ParseException {
        // Paths are parsed anew on each call, so every caller gets its own Path objects.
        List<EmotionAvatar> templates = new ArrayList<>(AVATAR_PATHS.length);
        for (int i = 0; i < AVATAR_PATHS.length; i++) {
            try {
                templates.add(new EmotionAvatar(PathParser.createPathFromPathData(AVATAR_PATHS[i])));
            } catch (RuntimeException e) {
                // A RuntimeException from the parser is rethrown as a checked ParseException
                // carrying the bad string, with its index as the error offset, for example 2 for
                // the third shape.
                throw new ParseException(AVATAR_PATHS[i], i);
            }
        }
        return templates;
    }
}
