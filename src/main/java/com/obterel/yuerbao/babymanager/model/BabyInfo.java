package com.obterel.yuerbao.babymanager.model;

/**
 * One baby as fetched on its own (yuerbao.time.baby.get).
 */
public class BabyInfo extends BabyInfo2 {
}
