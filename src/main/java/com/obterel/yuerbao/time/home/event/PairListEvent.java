/*
 * Event object that carries a list of string-to-long pairs in a public field named moments.
 */
package com.obterel.yuerbao.time.home.event;

import com.obterel.yuerbao.time.home.model.StringLongPair;

import java.util.List;

public class PairListEvent {

    public List<StringLongPair> moments;

    public PairListEvent(List<StringLongPair> moments) {
        this.moments = moments;
    }
}
