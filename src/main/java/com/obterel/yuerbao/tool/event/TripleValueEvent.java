/*
 * Mutable event object that carries three integers; the constructor sets all three together, and
 * they stay open to change afterwards.
 */
package com.obterel.yuerbao.tool.event;

public class TripleValueEvent {

    public int first;
    public int second;
    public int third;

    public TripleValueEvent(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
