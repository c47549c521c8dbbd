/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.model.STFaceAttribute:
 * the attributes (category -> label) found for one face. */
package com.sensetime.stmobile.model;

public class STFaceAttribute {
    public int attribute_count;
    public Attribute[] arrayAttribute = new Attribute[0];

    public static class Attribute {
        public String category;
        public String label;
    }
}
