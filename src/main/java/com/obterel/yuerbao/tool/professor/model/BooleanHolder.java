/*
 * Mutable box for one boolean; the public field can be reassigned after construction.
 */
package com.obterel.yuerbao.tool.professor.model;

public class BooleanHolder {

    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

}
