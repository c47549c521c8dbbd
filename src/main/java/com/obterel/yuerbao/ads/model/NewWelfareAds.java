/*
 * Empty holder type for the new_welfare_ads field of UserAds; it has no members to read.
 */
package com.obterel.yuerbao.ads.model;

public class NewWelfareAds {
}
