/*
 * Declares a second empty event type that carries no data and no behavior.
 */
package com.obterel.yuerbao.main.mine.event;

public class MineEventSignal {
}
