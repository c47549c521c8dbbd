/*
 * Empty event type with no fields or logic of its own.
 */
package com.obterel.yuerbao.tool.event;

public class VaccineChosenEvent {

    public VaccineChosenEvent() {
    }

}
