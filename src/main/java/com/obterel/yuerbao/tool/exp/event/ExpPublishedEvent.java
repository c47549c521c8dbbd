package com.obterel.yuerbao.tool.exp.event;

/**
 * 经验发布成功后发出，经验编辑页收到后清草稿并关闭
 */
public class ExpPublishedEvent {
}
