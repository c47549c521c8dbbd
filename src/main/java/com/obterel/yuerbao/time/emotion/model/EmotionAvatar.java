/*
 * Wraps a single parsed outline Path, exposed as a public field.
 */
package com.obterel.yuerbao.time.emotion.model;

import android.graphics.Path;

/**
 * 表情头像的脸型模板：轮廓路径，坐标宽 316 个单位。
 */
public class EmotionAvatar {
    public Path avatarPath;

    public EmotionAvatar(Path avatarPath) {
        this.avatarPath = avatarPath;
    }
}
